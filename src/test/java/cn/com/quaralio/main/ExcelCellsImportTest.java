/*
 * Writes a two-sheet workbook with Apache POI and reopens it through Aspose Cells. It then
 * batch-inserts the second sheet into an in-memory H2 table through
 * MainManager.WorksheetCellsSetter and checks one stored row per cell with its sheet index,
 * position and shown text.
 */
package cn.com.quaralio.main;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

/**
 * Excel导入：工作表的每个单元格存为一行（表序号、行、列、显示值），见MainManager.WorksheetCellsSetter
 */
public class ExcelCellsImportTest {

	@Test
	public void storesEveryCellOfTheSheetWithItsPosition() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook xlsx = new XSSFWorkbook()) {
			// An empty first sheet makes the data sheet's index 1, so a setter that always wrote 0
			// would be caught.
			xlsx.createSheet("first");
			XSSFSheet sheet = xlsx.createSheet("second");
			sheet.createRow(0).createCell(0).setCellValue("name");
			sheet.getRow(0).createCell(1).setCellValue("count");
			sheet.createRow(1).createCell(0).setCellValue("apples");
			// A numeric cell; its stored text is expected to be "3", not "3.0".
			sheet.getRow(1).createCell(1).setCellValue(3);
			xlsx.write(out);
		}
		Worksheet worksheet = new Workbook(new ByteArrayInputStream(out.toByteArray())).getWorksheets().get(1);
		Cells cells = worksheet.getCells();
		// getMaxDataRow and getMaxDataColumn give the last used index, 1 here, so adding one gives
		// counts of 2 rows and 2 columns.
		int maxRow = cells.getMaxDataRow() + 1;
		int maxColumn = cells.getMaxDataColumn() + 1;

		// suppressClose=true keeps the single connection open across JdbcTemplate calls, and the
		// in-memory database lives as long as it does; destroy closes both.
		SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:excelcells", true);
		JdbcTemplate jt = new JdbcTemplate(ds);
		jt.execute("CREATE TABLE CELLS (SHEET INT, R INT, C INT, V VARCHAR(100))");
		// The two-argument batchUpdate with a setter object takes a BatchPreparedStatementSetter,
		// which supplies the batch size and the four parameters of each row.
		jt.batchUpdate("INSERT INTO CELLS (SHEET, R, C, V) VALUES (?, ?, ?, ?)",
				new MainManager.WorksheetCellsSetter(null, maxColumn, cells, worksheet.getIndex(), maxRow));
		List<Map<String, Object>> rows = jt.queryForList("SELECT * FROM CELLS ORDER BY R, C");
		assertEquals(4, rows.size());
		String[][] expected = { { "0", "0", "name" }, { "0", "1", "count" }, { "1", "0", "apples" }, { "1", "1", "3" } };
		for (int i = 0; i < expected.length; i++) {
			Map<String, Object> row = rows.get(i);
			assertEquals(1, row.get("SHEET"));
			// Positions are compared as text so the check does not depend on the Java type H2
			// returns.
			assertEquals(expected[i][0], String.valueOf(row.get("R")));
			assertEquals(expected[i][1], String.valueOf(row.get("C")));
			assertEquals(expected[i][2], row.get("V"));
		}
		ds.destroy();
	}
}
