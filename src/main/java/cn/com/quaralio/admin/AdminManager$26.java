/*
 * Binds an uploaded file as a BLOB stream to parameter 1 and a name to parameter 2, using the LOB
 * creator from the outer manager's handler.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.web.multipart.MultipartFile;

class AdminManager$26 implements PreparedStatementSetter {

	public void setValues(PreparedStatement preparedstatement)
			throws SQLException {
		try {
			AdminManager.lobHandlerOf(adminManager).getLobCreator().setBlobAsBinaryStream(
					preparedstatement, 1, upLoadFile.getInputStream(),
					(int) upLoadFile.getSize());
			preparedstatement.setString(2, name);
		} catch (IOException e) {
			// An IOException is logged and swallowed, and the name is then left unbound.
			Log.error(e);
		}
	}

	final MultipartFile upLoadFile;
	final String name;
	final AdminManager adminManager;

	AdminManager$26(AdminManager jdbcdao, MultipartFile file, String _name) {
		this.adminManager = jdbcdao;
		this.upLoadFile = file;
		this.name = _name;
	}
}
