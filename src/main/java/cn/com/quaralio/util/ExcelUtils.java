/*
 * Turns tabular data, given as lists of maps keyed by field name, into HTML table markup and into
 * Excel sheets; it also reads the first worksheet of a workbook stream into rows of display
 * strings, and fills the XML-mapped cells of an .xlsx template. For HSSF sheets, makeSheet calls
 * makeSheetHeader, which writes the header rows (some of them merged) and returns the data columns
 * and the first free row in one map. fillSheetData reads that map, writes one row per record and
 * records each column's widest value, which makeSheet then turns into column widths. Markup
 * fragments, map keys and the date pattern all come from the strings table, which the static
 * initializer fills before it builds datetimeFormat.
 */
package cn.com.quaralio.util;

import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFRegionUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFMap;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.helpers.XSSFSingleXmlCell;

/**
 * Excel文件处理工具
 */
public class ExcelUtils {

  /**
   * Formats Timestamp values for the HTML table. It is assigned last in the static initializer,
   * because its pattern is an entry of the strings table.
   */
  private static FastDateFormat datetimeFormat;

  /**
   * 返回html格式表格
   *
   * @param data
   * @return
   */
  @SuppressWarnings("unchecked")
public static String getHtmlTable(List<Map<String, Object>> data, String fieldNames, String fieldTitles) {
    // The titles and the field names are processed independently, so their counts need not match.
    // Each record yields one row with one cell per field, in the order of fieldNames.
    StringBuilder table = new StringBuilder(strings[18]);
    table.append(strings[16]).append(fieldTitles.replaceAll("", strings[12])).append(strings[11]);
    String[] fields = fieldNames.split("");
    for (Map<String, Object> indata : data) {
      table.append(strings[3]);
      for (String field : fields) {
        Object indataobj = indata.get(field);
        String str;
        // A missing key or a null value gives an empty cell rather than the text of null.
        if (indataobj == null) {
          str = "";
        } else if (indataobj instanceof Timestamp) {
          str = datetimeFormat.format((Timestamp) indataobj);
        } else {
          str = indataobj.toString();
        }
        table.append(strings[5]).append(str).append(strings[15]);
      }
      table.append(strings[10]);
    }
    table.append(strings[22]);
    return table.toString();
  }

  /**
   * 返回html格式表格
   *
   * @param data
   * @return
   */
  public static String getHtmlTable(List<Map<String, Object>> data) {
      // The empty case returns a fixed fragment before data.get(0) is reached, because that call
      // would throw on an empty list.
      if(data.isEmpty()) {
          return strings[2];
      }
    // The keys of the first row serve as both fields and titles, so headers show raw field names
    // in that map's iteration order; keys that appear only in later rows are never output.
    String fields = StringUtils.join(data.get(0).keySet(), "");
    return getHtmlTable(data, fields, fields);
  }

  /**
   * 在HSSFWorkbook中创建sheet
   *
   * @param workbook
   * @param title
   * @param columns
   * @param rows
   * @param mergeInfo
   */
  @SuppressWarnings("unchecked")
public static void makeSheet(HSSFWorkbook workbook
      , String title
      , List<List<Map<String, Object>>> columns
      , List<Map<String, Object>> rows
      , Map<String, List<String>> mergeInfo) {
    HSSFSheet sheet = workbook.createSheet(title);
    sheet.setDisplayGridlines(false);//隐藏网格线
    Map<String, Object> sheetInfos = makeSheetHeader(sheet, columns);
    // The merge info is put into the same map that fillSheetData reads, under the key it looks up.
    sheetInfos.put(strings[17], mergeInfo);
    // With no rows, column widths come from title lengths alone.
    if (rows != null && !rows.isEmpty()) {
      fillSheetData(sheet, rows, sheetInfos);
    }

    //让列宽随着导出的列长自动适应
    for (Column column : (Column[]) sheetInfos.get(strings[6])) {
      // Tracing the width: a width of 10 gives colWidth 24, which is set as 24*256, since POI
      // widths are in 1/256 of a character. A width of 40 gives 84, which becomes 60; a width of
      // 80 gives 164, which becomes 150.
      int colWidth = column.width * 2 + 4;
      sheet.setColumnWidth(column.columnNum, (colWidth > 150 ? 150 : Math.min(colWidth, 60)) * 256);
    }
  }

  /**
   * 生成excel的头部,并获取每一列的field与对应的cellNum
   *
   * @param sheet
   * @param columnsArray
   * @return
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
public static Map<String, Object> makeSheetHeader(
      HSSFSheet sheet,
      List<List<Map<String, Object>>> columnsArray) {
    // Counts the header lists processed so far; a null list is skipped without using up a row.
    int headerrow = 0;
    List<Column> columns = new ArrayList<Column>();
    HSSFWorkbook workbook = sheet.getWorkbook();
    HSSFCellStyle style = workbook.createCellStyle();
    HSSFFont font = workbook.createFont();
    font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
    font.setFontHeightInPoints((short) 12);
    style.setFont(font);
    style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
    style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    style.setBorderTop(HSSFCellStyle.BORDER_THIN);
    style.setBorderRight(HSSFCellStyle.BORDER_THIN);
    style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    for (List<Map<String, Object>> headerrows : columnsArray) {
      if (headerrows == null) continue;
      HSSFRow row = sheet.getRow(headerrow);
      if (row == null) {
        row = sheet.createRow(headerrow);
      }
      for (Map<String, Object> headerinfo : headerrows) {
        // Finds the first column not yet taken in this row. Placeholders from earlier rowspans
        // occupy slots, so if row 0 holds A (rowspan 2) at column 0, the first header of row 1
        // lands at column 1.
        int cellindex = 0;
        while (row.getCell(cellindex) != null) {
          cellindex++;
        }
        String title = (String) headerinfo.get(strings[19]);
        String field = (String) headerinfo.get(strings[13]);
        // rowspan, colspan and hidden are unboxed below, so every header map must supply them or a
        // NullPointerException follows.
        Integer rowspan = (Integer) headerinfo.get(strings[9]);
        Integer colspan = (Integer) headerinfo.get(strings[0]);
        Boolean hidden = (Boolean) headerinfo.get(strings[21]);
        String format = (String) headerinfo.get(strings[7]);
        HSSFCell cell = row.createCell(cellindex);
        cell.setCellValue(title);
        cell.setCellStyle(style);
        // 占住合并区域内的单元格
        for (int i = 0; i < rowspan; i++) {
          HSSFRow row1 = sheet.getRow(headerrow + i);
          if (row1 == null) {
            row1 = sheet.createRow(headerrow + i);
          }
          for (int j = 0; j < colspan; j++) {
            if (row1.getCell(cellindex + j) == null) {
              row1.createCell(cellindex + j);
              if (hidden) {
                sheet.setColumnHidden(cellindex + j, hidden);
              }
            }
          }
        }

        if (rowspan > 1 || colspan > 1) {
          // Example: headerrow 0 with rowspan 1 and colspan 3 at column 2 merges row 0, columns 2
          // to 4. Borders are applied across the region because the style only borders its own
          // top-left cell.
          CellRangeAddress range = new CellRangeAddress(headerrow, headerrow + rowspan - 1, cellindex, cellindex + colspan - 1);
          sheet.addMergedRegion(range);
          HSSFRegionUtil.setBorderTop(HSSFCellStyle.BORDER_THIN, range, sheet, workbook);
          HSSFRegionUtil.setBorderBottom(HSSFCellStyle.BORDER_THIN, range, sheet, workbook);
          HSSFRegionUtil.setBorderLeft(HSSFCellStyle.BORDER_THIN, range, sheet, workbook);
          HSSFRegionUtil.setBorderRight(HSSFCellStyle.BORDER_THIN, range, sheet, workbook);
          sheet.autoSizeColumn(cellindex, true);
          cell.setCellStyle(style);
        } else {
          sheet.autoSizeColumn(cellindex);
        }
        if (hidden) {
          sheet.setColumnHidden(cellindex, hidden);
        }
        // Only headers with a field become data columns; group headers carry a title only. Each
        // column's width starts at its title length.
        if (field != null) {
          columns.add(new Column(title, field, rowspan, colspan, cellindex, hidden, title.length(), format));
        }
      }
      headerrow++;
    }
    Column[] resultcolumns = columns.toArray(new Column[columns.size()]);
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(strings[6], resultcolumns);
    // After the loop, headerrow equals the number of header rows written, which is the index of
    // the first data row.
    result.put(strings[14], headerrow);
    return result;
  }

  /**
   * 用来填充表格的内容,
   *
   * @param sheet sheet对象
   * @param infos 参数
   * @param rows  内容
   */
  @SuppressWarnings("unchecked")
public static void fillSheetData(HSSFSheet sheet, List<Map<String, Object>> rows, Map<String, Object> infos) {
    Column[] columns = (Column[]) infos.get(strings[6]);
    // infos must come from makeSheetHeader, since the columns array and the start row are read
    // from its keys.
    int rownum = (Integer) infos.get(strings[14]);
    HSSFWorkbook workbook = sheet.getWorkbook();
    HSSFCellStyle style = workbook.createCellStyle();
    HSSFFont font = workbook.createFont();
    font.setFontHeightInPoints((short) 10);
    style.setFont(font);
    style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
    style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
    style.setBorderTop(HSSFCellStyle.BORDER_THIN);
    style.setBorderRight(HSSFCellStyle.BORDER_THIN);
    style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
    // For each column, the merge info gives position strings, each holding an offset from the
    // first data row and a row count. With rownum 2, offset 2 and count 3, rows 4 to 6 of that
    // column are merged.
    if (infos.get(strings[17]) != null) {
      Map<String, List<String>> mapinfo = (Map<String, List<String>>) infos.get(strings[17]);
      for (Column column : columns) {
        List<String> positions = mapinfo.get(column.field);
        if (positions != null) {
          for (String position : positions) {
            String[] position_split = position.split("");
            int firstRow = rownum + Integer.parseInt(position_split[0]);
            int lastRow = firstRow + Integer.parseInt(position_split[1]) - 1;
            sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, column.columnNum, column.columnNum));
          }
        }
      }
    }
    HSSFDataFormat format = workbook.createDataFormat();
    HSSFCellStyle datestyle = workbook.createCellStyle();
    datestyle.cloneStyleFrom(style);
    // Reuses the base font and borders, adding a date format taken from the table.
    datestyle.setDataFormat(workbook.createDataFormat().getFormat(strings[4]));
    // one style per format: a workbook holds a limited number of styles
    Map<String, HSSFCellStyle> formatStyles = new HashMap<String, HSSFCellStyle>();
    for (Map<String, Object> rowdata : rows) {
      HSSFRow row = sheet.createRow(rownum);
      for (Column column : columns) {
        Object celldata = rowdata.get(column.field);
        HSSFCell cell = row.createCell(column.columnNum);
        cell.setCellStyle(style);
        // The continue skips the width update, so null values never widen a column.
        if (celldata == null) {
          cell.setCellValue("");
          continue;
        }
        if (StringUtils.isNotBlank(column.format)) {
          // The first column to use a format creates its style; later columns with the same format
          // string reuse it.
          HSSFCellStyle cellStyle = formatStyles.get(column.format);
          if (cellStyle == null) {
            cellStyle = workbook.createCellStyle();
            cellStyle.cloneStyleFrom(style);
            cellStyle.setDataFormat(format.getFormat(column.format));
            formatStyles.put(column.format, cellStyle);
          }
          cell.setCellStyle(cellStyle);
        }
        // Only Integer, Float, Double and BigDecimal are written as numbers; Long, Short and every
        // other type fall through to the text branch.
        if (celldata instanceof Integer) {
          cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
          cell.setCellValue(((Integer) celldata).doubleValue());
        } else if (celldata instanceof Float) {
          cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
          cell.setCellValue(((Float) celldata).doubleValue());
        } else if (celldata instanceof Double) {
          cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
          cell.setCellValue(((Double) celldata).doubleValue());
        } else if (celldata instanceof BigDecimal) {
          cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
          cell.setCellValue(((BigDecimal) celldata).doubleValue());
        } else if (celldata instanceof Timestamp) {
          cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
          cell.setCellValue(new java.util.Date(((Timestamp) celldata).getTime()));
          // The date style replaces any column format style, so a column's format is ignored for
          // Timestamp values.
          cell.setCellStyle(datestyle);
        } else {
          cell.setCellValue(celldata.toString());
        }
        // The width counts toString characters, so for a Timestamp it uses that string, not the
        // displayed date.
        column.width = Math.max(column.width, celldata.toString().length());
      }

      rownum++;
    }
  }

  /**
   * 利用Aspose读取Excel
   *
   * @param is
   * @return
   */
  public static List<List<Object>> readWorkbook(InputStream is) {
    try {
      List<List<Object>> rhslist = new ArrayList<List<Object>>();
      // Only the first worksheet is read. The max data row and column are zero-based last indices,
      // hence the inclusive loops, which pad every row to the same column count.
      Workbook wb = new Workbook(is);
      com.aspose.cells.Worksheet sheet = wb.getWorksheets().get(0);
      Cells cells = sheet.getCells();
      int maxCol = cells.getMaxDataColumn();
      int maxRow = cells.getMaxDataRow();
      for (int rowIndex = 0; rowIndex <= maxRow; rowIndex++) {
        List<Object> rhs = new ArrayList<Object>();
        for (int colIndex = 0; colIndex <= maxCol; colIndex++) {
          com.aspose.cells.Cell cell = cells.get(rowIndex, colIndex);
          String value = cell.getDisplayStringValue();
          rhs.add(value);
        }
        rhslist.add(rhs);
      }
      return rhslist;
    } catch (Exception e) {
      // A failure is logged and an empty list is returned, the same result as a sheet with no
      // data.
      Log.error(e);
    }
    return new ArrayList<List<Object>>();
  }

  /**
   * 填充模板
   *
   * @param workbook
   * @param gridList
   */
  @SuppressWarnings("unchecked")
  public static void fillTemplate(XSSFWorkbook workbook, List<HashMap<String, Object>> gridList) {
    // Each XML map's single-cell mappings are grouped by the third piece of their split xpath,
    // which is then matched against the upper-cased name in each grid entry.
    Collection<XSSFMap> xssfMapCollection = workbook.getMapInfo().getAllXSSFMaps();
    for (XSSFMap xssfMap : xssfMapCollection) {
      List<XSSFSingleXmlCell> xssfSingleXmlCells = xssfMap.getRelatedSingleXMLCell();
      //按xml指向的数据源名称对单元格分组
      Map<String, List<XSSFSingleXmlCell>> map = new HashMap<String, List<XSSFSingleXmlCell>>();
      for (XSSFSingleXmlCell xssfSingleXmlCell : xssfSingleXmlCells) {
        String xpath = xssfSingleXmlCell.getXpath().split("")[2];
        List<XSSFSingleXmlCell> tmplist = map.get(xpath);
        if (tmplist == null) {
          tmplist = new ArrayList<XSSFSingleXmlCell>();
          map.put(xpath, tmplist);
        }
        tmplist.add(xssfSingleXmlCell);
      }

      for (HashMap<String, Object> rowSet : gridList) {
        // The name is upper-cased, so it matches only template groups whose xpath piece is written
        // in upper case.
        String xpath = ((String) rowSet.get(strings[8])).toUpperCase();
        //处理需要合并的单元格的列
        Map<String, List<String>> mapinfo = (Map<String, List<String>>) rowSet.get(strings[17]);
        //获取数据
        HashMap<String, Object> dataset = (HashMap<String, Object>) rowSet.get(strings[23]);
        // Each mapped cell acts as the head of a column: record i is written to the row rownum + i
        // of that cell's column.
        List<Map<String, Object>> entitys = (List<Map<String, Object>>) dataset.get(strings[1]);
        List<XSSFSingleXmlCell> targetcells = map.get(xpath);
        if (targetcells != null) {
          for (XSSFSingleXmlCell xssfSingleXmlCell : targetcells) {
            // The fifth piece of the xpath is the key read from each record and looked up in the
            // merge info.
            String dataName = xssfSingleXmlCell.getXpath().split("")[4];
            int rownum = xssfSingleXmlCell.getReferencedCell().getRowIndex();
            int cellnum = xssfSingleXmlCell.getReferencedCell().getColumnIndex();
            XSSFSheet sheet = xssfSingleXmlCell.getReferencedCell().getSheet();
            if (mapinfo != null && mapinfo.get(dataName) != null) {
              List<String> positions = mapinfo.get(dataName);
              if (positions == null) {
                continue;
              }
              for (String position : positions) {
                String[] position_split = position.split("");
                // Merge offsets are relative to the mapped cell's row, as in fillSheetData.
                int firstRow = rownum + Integer.parseInt(position_split[0]);
                int lastRow = firstRow + Integer.parseInt(position_split[1]) - 1;
                sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, cellnum, cellnum));
              }
            }
            for (int i = 0; i < entitys.size(); i++) {
              Map<String, Object> rowData = entitys.get(i);
              // At i = 0 the row is the mapped cell's own row, so the first record overwrites the
              // template cell itself.
              int cellYIndex = rownum + i;
              XSSFRow row = sheet.getRow(cellYIndex);
              if (row == null) {
                row = sheet.createRow(cellYIndex);
              }
              XSSFCell cell = row.getCell(cellnum);
              // New cells copy the style of the mapped cell, while existing cells keep their style
              // and type, which setCellValue then uses for conversion.
              if (cell == null) {
                cell = row.createCell(cellnum);
                XSSFCell titleCell = sheet.getRow(rownum).getCell(cellnum);
                cell.setCellStyle(titleCell.getCellStyle());
              }
              setCellValue(cell, rowData.get(dataName));
            }
          }
        }
      }
    }
  }

  /**
   * 设置cell的值
   *
   * @param cell
   * @param obj
   */
  private static void setCellValue(Cell cell, Object obj) {
    // The conversion follows the cell's current type, not the value's type. For a boolean cell,
    // any text other than "true" (ignoring case) becomes false. For a numeric cell, text that is
    // not a number throws NumberFormatException. Every other cell type receives the value as text.
    if (obj == null) {
      cell.setCellValue((String) null);
      return;
    }
    switch (cell.getCellType()) {
      case HSSFCell.CELL_TYPE_BOOLEAN:
        cell.setCellValue(Boolean.valueOf(obj.toString()));
        break;
      case HSSFCell.CELL_TYPE_NUMERIC:
        cell.setCellValue(Double.parseDouble(obj.toString()));
        break;
      default:
        cell.setCellValue(obj.toString());
        break;
    }
  }


    /**
     * 解码后的字符串常量
     */
  private static final String[] strings;

  // 解码字符串常量: 每段前一个字符为段长, 逐字符异或还原
  static {
    // Holds the 24 decoded entries in the order they are read.
    String[] buffer = new String[24];
    int j = 0;
    String encrypted = "";
    int n = encrypted.length();
    int seg_len = 7;
    // Starts at -1 because each pass first increments i, which also skips the length character
    // before each later segment.
    int i = -1;
    int skey = 117;
    boolean lastBlock = false;
    while (true) {
      i++;
      // The first segment's length comes from seg_len; each later length is read from the
      // character just before that segment.
      char[] varray = encrypted.substring(i, i + seg_len).toCharArray();
      int vj = 0;
      do {
        int mask;
        switch (vj % 7) {
          case 0:
            mask = 113;
            break;
          case 1:
            mask = 45;
            break;
          case 2:
            mask = 22;
            break;
          case 3:
            mask = 23;
            break;
          case 4:
            mask = 78;
            break;
          case 5:
            mask = 105;
            break;
          default:
            mask = 120;
            break;
        }
        // Each character is XORed with skey ^ mask, where mask cycles through seven values by its
        // position within the segment.
        varray[vj] = (char) (varray[vj] ^ (skey ^ mask));
        vj++;
      } while (vj < varray.length);

      buffer[j++] = new String(varray).intern();
      i += seg_len;
      if (i < n) {
        seg_len = encrypted.charAt(i);
        continue;
      }
      // When the first text is exhausted, the second text is decoded with its own first length and
      // key; after that, the loop ends.
      if (lastBlock) {
        break;
      }
      // 第二段密文
      encrypted = "";
      n = encrypted.length();
      seg_len = 22;
      i = -1;
      skey = 37;
      lastBlock = true;
    }
    strings = buffer;
    // This must run after strings is assigned, because the date pattern is read from it.
    datetimeFormat = FastDateFormat.getInstance(strings[20]);
  }

}
