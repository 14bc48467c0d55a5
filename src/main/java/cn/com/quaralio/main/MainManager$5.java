package cn.com.quaralio.main;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

class MainManager$5 extends StoredProcedure {
    final MainManager mainManager;

    MainManager$5(MainManager mainManager, JdbcTemplate template, String name) {
        super(template, name);
        this.mainManager = mainManager;
    }
}
