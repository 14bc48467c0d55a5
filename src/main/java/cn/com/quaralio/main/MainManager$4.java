package cn.com.quaralio.main;

import com.aspose.cells.Cells;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class MainManager$4 implements BatchPreparedStatementSetter {
    final int maxColumn;
    final Cells cells;
    final int sheetIndex;
    final int maxRow;
    final MainManager mainManager;

    MainManager$4(MainManager mainManager, int maxColumn, Cells cells, int sheetIndex, int maxRow) {
        this.mainManager = mainManager;
        this.maxColumn = maxColumn;
        this.cells = cells;
        this.sheetIndex = sheetIndex;
        this.maxRow = maxRow;
    }

    public void setValues(PreparedStatement ps, int i) throws SQLException {
        int row = i / this.maxColumn;
        int column = i % this.maxColumn;
        String value = this.cells.get(row, column).getDisplayStringValue();
        ps.setInt(1, this.sheetIndex);
        ps.setInt(2, row);
        ps.setInt(3, column);
        ps.setString(4, value);
    }

    public int getBatchSize() {
        return this.maxRow * this.maxColumn;
    }
}
