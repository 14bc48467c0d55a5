/*
 * Streams the BLOB in column 1 of the first result row into the given OutputStream and always
 * returns null.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.util.FileCopyUtils;

class AdminManager$20 implements ResultSetExtractor<String> {
	AdminManager$20(AdminManager jdbcdao, OutputStream ops) {
		this.adminManager = jdbcdao;
		this.output = ops;
	}

	public String extractData(ResultSet resultset) throws SQLException,
			DataAccessException {
		// Only the first row is used, and with no row nothing is written.
		if (resultset.next()) {
			InputStream lobInput = AdminManager.lobHandlerOf(adminManager)
					.getBlobAsBinaryStream(resultset, 1);
			try {
				if (lobInput != null) {
					// A SQL NULL BLOB yields a null stream and writes nothing. FileCopyUtils.copy
					// closes both streams when it is done.
					FileCopyUtils.copy(lobInput, output);
				}
			} catch (IOException e) {
				// Copy failures are logged, not rethrown.
				Log.error(e);
			}
		}
		return null;
	}

	final OutputStream output;
	final AdminManager adminManager;
}
