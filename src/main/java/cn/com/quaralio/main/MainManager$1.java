package cn.com.quaralio.main;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class MainManager$1 extends StoredProcedure {
    final MainManager mainManager;

    MainManager$1(MainManager mainManager, JdbcTemplate template, String name) {
        super(template, name);
        this.mainManager = mainManager;
    }
}
