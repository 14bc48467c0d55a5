/*
 * Makes Spring's StoredProcedure concrete for a given JdbcTemplate and procedure name, declaring
 * no parameters itself.
 */
package cn.com.quaralio.util;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

final class SqlUtils$7 extends StoredProcedure {
    SqlUtils$7(final JdbcTemplate jdbcTemplate, final String sqlName) {
        super(jdbcTemplate, sqlName);
    }
}
