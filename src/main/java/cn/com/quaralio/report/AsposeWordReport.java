/*
 * Fills a Word document's merge fields from query results grouped by table name, then saves it.
 * For each table only the first row is used, and its column names and values become merge field
 * names and values in a single mail merge. The constructor's ReportDao and FileManager are stored
 * but not used by makeReport.
 */
package cn.com.quaralio.report;

import cn.com.quaralio.common.FileManager;

import com.aspose.words.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * word报表：把按表名存放的查询结果以邮件合并填入文档的合并域并保存
 */
public class AsposeWordReport {
    private ReportDao reportDao;

    private FileManager fileManager;

    public AsposeWordReport(ReportDao reportDao, FileManager fileManager) {
        this.reportDao = reportDao;
        this.fileManager = fileManager;
    }

    /**
     * 合并并保存
     * @param doc word文档
     * @param fieldValues 表名 -> 查询结果（每行一个Map），取各表第一行，列名即合并域名
     * @param fileName 生成的文件名，保存格式由扩展名决定
     * @throws Exception
     */
    public void makeReport(Document doc, Map<String, Object> fieldValues, String fileName) throws Exception {
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        // Tables with no rows, or a null row list, add no fields.
        for (Object rows : fieldValues.values()) {
            List<?> list = (List<?>) rows;
            if (list == null || list.isEmpty()) {
                continue;
            }
            // A column name present in several tables is added once per table.
            for (Map.Entry<?, ?> field : ((Map<?, ?>) list.get(0)).entrySet()) {
                names.add(String.valueOf(field.getKey()));
                values.add(field.getValue());
            }
        }
        // Names and values are parallel arrays, so position i of one matches position i of the
        // other.
        doc.getMailMerge().execute(names.toArray(new String[names.size()]), values.toArray());
        // Aspose picks the save format from the file name's extension.
        doc.save(fileName);
    }
}
