/*
 * Row mapper that copies the BLOB in column 1 to the given stream. It returns 1 for a null column
 * and 0 otherwise.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.FileCopyUtils;

class AdminManager$3 implements RowMapper<Integer> {
	AdminManager$3(AdminManager admindao, OutputStream outputstream) {
		this.adminManager = admindao;
		this.output = outputstream;
	}

	public Integer mapRow(ResultSet resultset, int i) throws SQLException {
		try {
			InputStream lobInput = AdminManager.lobHandlerOf(adminManager)
					.getBlobAsBinaryStream(resultset, 1);
			// A null stream means SQL NULL, reported as 1 with nothing written.
			if (lobInput == null) {
				return Integer.valueOf(1);
			} else {
				// FileCopyUtils.copy closes the input and the output after copying.
				FileCopyUtils.copy(lobInput, output);
				return Integer.valueOf(0);
			}
		} catch (IOException ioe) {
			// IOExceptions are logged and also yield 0, the same as a successful copy.
			Log.error(ioe);
			return Integer.valueOf(0);
		}
	}

	final OutputStream output;
	final AdminManager adminManager;
}
