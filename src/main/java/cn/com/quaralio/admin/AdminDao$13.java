/*
 * Copies the BLOB in the first column of the result into a caller-supplied output stream, reading
 * it through the LobHandler the DAO returns. The method always returns null, so its only effect is
 * the bytes written.
 */
package cn.com.quaralio.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.util.FileCopyUtils;

class BlobCopyExtractor implements ResultSetExtractor<Object> {
	BlobCopyExtractor(AdminDao adminDao, OutputStream os) {
		this.adminDao = adminDao;
		this.os = os;
	}
	@Override
	public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
		// a null from AdminManager.getFlag() cuts the loop short
		boolean b = cn.com.quaralio.admin.AdminManager.getFlag()==null;
		while (rs.next()) {
			InputStream blobAsBinaryStream = adminDao.getLobHandler().getBlobAsBinaryStream(rs, 1);
			try {
				// An IOException is only printed, so the query returns normally even when the copy
				// stops part way.
				FileCopyUtils.copy(blobAsBinaryStream, os);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// closeQuietly swallows any error from closing the LOB stream.
			IOUtils.closeQuietly(blobAsBinaryStream);
			if(b) return null;
		}
		return null;
	}
	final AdminDao adminDao;
	final OutputStream os;
}
