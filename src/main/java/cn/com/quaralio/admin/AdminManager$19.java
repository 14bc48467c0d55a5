/*
 * Binds an uploaded image and its details to a statement. Parameter 1 is the file content as a
 * BLOB stream from the manager's LOB creator, 2 and 3 are width and height, and 4 is the render
 * id.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.web.multipart.MultipartFile;

class AdminManager$19 implements PreparedStatementSetter {

	public void setValues(PreparedStatement preparedstatement)
			throws SQLException {
		try {
			AdminManager.lobHandlerOf(adminManager).getLobCreator().setBlobAsBinaryStream(
					preparedstatement, 1, file.getInputStream(),
					(int) file.getSize());
			preparedstatement.setInt(2, width);
			preparedstatement.setInt(3, height);
			preparedstatement.setString(4, uploadStatRenderID);
		} catch (IOException e) {
			// If opening the upload stream throws, the error is only logged, and because
			// parameters 2 to 4 are bound after the BLOB they stay unset.
			Log.error(e);
		}
	}

	AdminManager$19(AdminManager admindao, MultipartFile file, int width,
			int height, String renderID) {
		this.adminManager = admindao;
		this.file = file;
		this.width = width;
		this.height = height;
		this.uploadStatRenderID = renderID;
	}

	final MultipartFile file;
	final int width;
	final int height;
	final String uploadStatRenderID;
	final AdminManager adminManager;
}
