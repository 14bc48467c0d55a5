/*
 * Binds an uploaded file to a statement. Parameter 1 is its content as a BLOB stream through the
 * manager's LOB creator, 2 is the report type text and 3 is the id.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.web.multipart.MultipartFile;

class AdminManager$2 implements PreparedStatementSetter {

	public void setValues(PreparedStatement ps) throws SQLException {
		try {
			AdminManager.lobHandlerOf(adminManager).getLobCreator().setBlobAsBinaryStream(ps,
					1, upLoadFile.getInputStream(), (int) upLoadFile.getSize());
			ps.setString(2, reportTypeInfo);
			ps.setInt(3, id);
		} catch (IOException e) {
			// An IOException from the upload is logged, not rethrown, and parameters 2 and 3 are
			// then left unbound.
			Log.error(e);
		}
	}

	final MultipartFile upLoadFile;
	final String reportTypeInfo;
	final int id;
	final AdminManager adminManager;

	AdminManager$2(AdminManager admindao, MultipartFile upLoadFile,
			String reportTypeInfo, int id) {
		this.adminManager = admindao;
		this.upLoadFile = upLoadFile;
		this.reportTypeInfo = reportTypeInfo;
		this.id = id;
	}
}
