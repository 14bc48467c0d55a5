/*
 * Sets export properties on compiled JasperReports reports and streams filled reports to an HTTP
 * response as PDF, XLS, DOCX or HTML. Each file export first sets the content type and a UTF-8
 * filename* Content-Disposition through setHeaders. It then wires the filled print as input and
 * the response stream as output, exports, and flushes without closing; the container owns the
 * stream. HTML instead writes through the response writer and sets no disposition.
 */
package cn.com.quaralio.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;

/**
 * JasperReports报表输出：PDF、Excel、Word、HTML
 */
public class JasperExportUtils {

	/**
	 * 为输出表格（Excel）准备报表：按单元格类型输出、去掉行间空白、不分页
	 */
	public static void prepareReport(JasperReport report) {
		// These properties live on the report itself, so they apply to any XLS export of reports
		// filled from it, not only exportExcel.
		report.setProperty("net.sf.jasperreports.export.xls.detect.cell.type", "true");
		report.setProperty("net.sf.jasperreports.export.xls.remove.empty.space.between.rows", "true");
		report.setProperty("net.sf.jasperreports.export.xls.one.page.per.sheet", "false");
		report.setProperty("net.sf.jasperreports.export.xls.white.page.background", "false");
	}

	/**
	 * A null disposition means attachment. The name is percent-encoded as UTF-8 with spaces as
	 * %20, for the RFC 5987 filename* form that carries non-ASCII names.
	 */
	private static void setHeaders(HttpServletResponse response, String contentType, String fileName, String disposition) {
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", (disposition == null ? "attachment" : disposition)
				+ ";filename*=UTF-8''" + ServletUtils.encodeFileName(fileName));
	}

	/**
	 * 输出PDF
	 *
	 * @param fileName    文件名（不含扩展名）
	 * @param disposition inline或attachment
	 * @param directPrint 打开后直接打印
	 */
	public static void exportPdf(JasperPrint jasperPrint, HttpServletRequest request, HttpServletResponse response,
			String fileName, String disposition, boolean directPrint) throws JRException, IOException {
		// fileName comes without an extension; ".pdf" is added here, and the other formats add
		// their own.
		setHeaders(response, "application/pdf", fileName + ".pdf", disposition);
		JRPdfExporter exporter = new JRPdfExporter();
		exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
		if (directPrint) {
			SimplePdfExporterConfiguration configuration = new SimplePdfExporterConfiguration();
			// The embedded JavaScript makes a PDF viewer that runs document scripts open its print
			// dialog when the file is opened.
			configuration.setPdfJavaScript("this.print({bUI: true, bSilent: false});");
			exporter.setConfiguration(configuration);
		}
		// The output stream is taken only after the headers are set; flushing, not closing, leaves
		// the response to the container.
		OutputStream out = response.getOutputStream();
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		exporter.exportReport();
		out.flush();
	}

	/**
	 * 输出Excel（xls）
	 */
	public static void exportExcel(JasperPrint jasperPrint, HttpServletRequest request, HttpServletResponse response,
			String fileName, String disposition) throws JRException, IOException {
		setHeaders(response, "application/vnd.ms-excel", fileName + ".xls", disposition);
		JRXlsExporter exporter = new JRXlsExporter();
		exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
		SimpleXlsReportConfiguration configuration = new SimpleXlsReportConfiguration();
		// The exporter configuration repeats two of the settings from prepareReport, so they hold
		// even for reports that were not prepared.
		configuration.setDetectCellType(true);
		configuration.setRemoveEmptySpaceBetweenRows(true);
		exporter.setConfiguration(configuration);
		OutputStream out = response.getOutputStream();
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		exporter.exportReport();
		out.flush();
	}

	/**
	 * 输出Word（docx）
	 */
	public static void exportWord(JasperPrint jasperPrint, HttpServletRequest request, HttpServletResponse response,
			String fileName, String disposition) throws JRException, IOException {
		// DOCX gets no exporter configuration, so library defaults apply.
		setHeaders(response, "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				fileName + ".docx", disposition);
		JRDocxExporter exporter = new JRDocxExporter();
		exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
		OutputStream out = response.getOutputStream();
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		exporter.exportReport();
		out.flush();
	}

	/**
	 * 输出HTML
	 */
	public static void exportHtml(JasperPrint jasperPrint, HttpServletRequest request, HttpServletResponse response)
			throws JRException, IOException {
		// HTML is shown inline with no Content-Disposition. Because it uses getWriter,
		// getOutputStream must not already have been called on this response.
		response.setContentType("text/html;charset=UTF-8");
		HtmlExporter exporter = new HtmlExporter();
		exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
		exporter.setExporterOutput(new SimpleHtmlExporterOutput(response.getWriter()));
		exporter.exportReport();
		response.getWriter().flush();
	}
}
