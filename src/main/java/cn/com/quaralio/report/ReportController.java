/*
 * Spring MVC controller for business-object reports: it serves the report frame view, the report
 * tree, Jasper previews and prints exported as PDF, HTML, Word or Excel, Word-template reports
 * (optionally converted to PDF), print logs and remaining print counts. Data work goes to
 * ReportManager, and MainManager supplies the business type when it is missing. Every model key,
 * view name, header and path fragment is an index into the static strings array, which is filled
 * once at class load. That same load registers two entries with AuthFilter's whitelist.
 */
package cn.com.quaralio.report;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.main.MainManager;
import cn.com.quaralio.util.JasperExportUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;
import cn.com.quaralio.web.AuthFilter;

import de.schlichtherle.io.FileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportController {
	/** 报表管理实现类. */
	@Autowired
	private ReportManager reportManager;
	/** 主数据实现类. */
	@Autowired
	private MainManager mainManager;

    /**
     * Looks up the business type ID only when the caller omits actDefId, which then keeps its
     * default of -1. It then puts that ID, the logged-on person's ID and recId into the model and
     * returns the view named by strings[2].
     */
    @RequestMapping("/report/reportFrame.htm")
    public String reportFrame(int recId ,@RequestParam(required=false,defaultValue="-1") int actId,@RequestParam(required=false,defaultValue="101") Integer listID,@RequestParam(required=false,defaultValue="-1")Integer actDefId,ModelMap model, HttpServletRequest request){
        if(actDefId==-1) {
        	actDefId = mainManager.getActDefID(recId, actId, listID);
        }
        model.addAttribute(strings[23], actDefId);
        model.addAttribute(strings[11], ServletUtils.getLogonHumanID(request));
        model.addAttribute(strings[9], recId);
        return strings[2];
    }

    /**
	 * 获取某业务对象的报表信息
	 * 
	 * @param actDefID
	 *            业务类型ID.
	 * @param partID
	 *            自定义目录ID.
	 * @param recID
	 *            业务对象主键ID.
	 * @return 报表信息
	 */
	@ResponseBody
	@RequestMapping("/report/getReportList.htm")
	public List<TreeNode> getReportList(int actDefID, int partID, int recID) {
		// This empty list is what the client gets when the manager throws, so a failure reads as
		// an empty tree, not an error.
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			list = reportManager.getReportList(actDefID, partID, recID);
		} catch (Exception e) {
			Log.error(e);
		}
		return list;
	}

    @RequestMapping("/report/printPreview.htm")
    public void printPreview(HttpServletRequest request,HttpServletResponse response,int reportID,int recID,int overPrint,int outputType,String reportName, Integer directPrint) throws Exception {
        // The template type picks the branch: strings[17] fills a Jasper report and strings[3]
        // builds a Word file. Any other type writes no response body.
        String templateType = reportManager.getTemplateType(reportID);
        if(strings[17].equals(templateType)){
        	// The map ignores key case when matching request parameters to report parameters.
        	// recID and overPrint are put after putAll, so they replace request values under the
        	// same keys.
        	Map<String, Object> parameter = new CaseInsensitiveMap();
            parameter.putAll(ServletUtils.getParameters(request,true));
            parameter.put(strings[9], String.valueOf(recID));
            parameter.put(strings[5], String.valueOf(overPrint));
            int logonHumanID = ServletUtils.getLogonHumanID(request);
			// -1 means nobody is logged on, so the person's ID and name are left out of the
			// parameters.
			if (logonHumanID != -1)  {
					parameter.put(strings[18], logonHumanID);
					parameter.put(strings[13], ServletUtils.getLogonHumanInfo(request).getValue());
			}
            JasperPrint jasperPrint = reportManager.getJasperPrint(reportID,outputType,parameter);
            // Only outputType 1 gives HTML; every other value gives PDF. Direct print is on only
            // when directPrint equals 1, and Objects.equals keeps a null directPrint false.
            if (outputType == 1) {
				JasperExportUtils.exportHtml(jasperPrint,request,response);
			} else {
				JasperExportUtils.exportPdf(jasperPrint,request,response,reportName, strings[14],Objects.equals(directPrint, 1));
			}
        }else if(strings[3].equals(templateType)){
        	// A fresh UUID per request keys the temporary Word and PDF file names.
        	String fileNameKey = StringUtils.makeUUID();
        	String wordFileName = request.getParameter(strings[7]);
        	String tempFile = reportManager.makeWordReport(reportID,recID,wordFileName,fileNameKey);
        	// outputType 2 streams the Word file and deletes it, and 0 converts it to PDF. Other
        	// values write no body.
        	if(outputType == 2){
        		ServletUtils.writeFileToResponse(response, tempFile);
        		FileUtils.deleteQuietly(new File(tempFile));
        	}
        	if(outputType == 0){
        		//word转pdf
        		StringBuilder sb = new StringBuilder();
				// The PDF path joins a system property, a fixed segment, the UUID key and the
				// suffix strings[16], the same suffix used for the download name below.
				String pdfFile = sb.append(System.getProperty(strings[22])).append(strings[19]).append(fileNameKey).append(strings[16]).toString();
				OutputStream out = response.getOutputStream();
				InputStream fis = null;
				try {
		    		if (cn.com.quaralio.util.FileUtils.convert(tempFile,pdfFile)) {
		    			// reset clears earlier headers and buffered output before the content type
		    			// and disposition header are set.
		    			response.reset();
		    			response.setContentType(strings[4]);
		    			wordFileName = ServletUtils.encodeFileName(reportName + strings[16]);
		    			response.setHeader(strings[20], strings[10] + wordFileName);
		    			fis= new FileInputStream(pdfFile);
		    			IOUtils.copy(fis, out);
		    		}else{
		    			// If conversion fails, the error is only logged and the response body
		    			// stays empty.
		    			Log.error(strings[6] + reportName + strings[15]);
		    		}
		    	} catch (Exception e) {
		    		Log.error(e);
		    	} finally {
		    		// Whether conversion succeeded, failed or threw, the response stream and input
		    		// are closed and both temporary files are deleted.
		    		out.flush();
		    		out.close();
		    		if (fis != null) {
		    			fis.close();
		    		}
		    		FileUtils.deleteQuietly(new File(tempFile));
		    		FileUtils.deleteQuietly(new File(pdfFile));
		    	}
        	}
        }
    }
    
    @RequestMapping("/report/downloadWordReport.htm")
    public void downloadWordReport(int reportID, int recID, String reportName, @RequestParam(defaultValue="") String uuid, HttpServletResponse response) throws Exception {
    	String fileNameKey = StringUtils.makeUUID();
    	// uuid is passed as the Word file name argument (empty by default). A new UUID keys the
    	// temporary file, which is then streamed to the client.
    	String tempFile = reportManager.makeWordReport(reportID,recID,uuid,fileNameKey);
		//下载
		ServletUtils.writeFileToResponse(response, tempFile);
	}
    
	/**
	 * Fills the report, logs the print, exports by outputType and then updates the remaining
	 * count. Any exception, including a failed export, is logged and not rethrown.
	 */
	@RequestMapping("/report/print.htm")
	public void printHandler(HttpServletResponse response,HttpServletRequest request,int reportId,int recId,int overPrint,int outputType,String reportName, Integer remainCounts, String disposition) throws JRException, IOException {
		try {
			/*******************从前台传输参数开始**************************/
			String value = ServletUtils.getLogonHumanInfo(request).getValue();//操作人姓名
			// A plain HashMap, so unlike printPreview the keys are case-sensitive.
			Map<String, Object> parameter = new HashMap<String, Object>();
			parameter.putAll(ServletUtils.getParameters(request,true));
			parameter.put(strings[9], String.valueOf(recId));
			parameter.put(strings[5], String.valueOf(overPrint));
			parameter.put(strings[18], ServletUtils.getLogonHumanID(request));
			parameter.put(strings[13], value);
			/*************************从前台传输参数结束**************************/
			 JasperPrint jasperPrint = reportManager.getJasperPrint(reportId,outputType,parameter);
			// The print log is written only when a report was filled, and before any export.
			if (jasperPrint != null)  {
				reportManager.savePrintLog(reportId, recId, value);
			}
			/*************************打印日志结束**************************/
			//导出文件
			if (disposition == null) {
				// strings[1] is the default disposition when the request sends none.
				disposition = strings[1];
			}
			// Each value from 0 to 3 matches one exporter. Values outside that range export
			// nothing, but the count update below still runs.
			if (outputType == 0) {
				JasperExportUtils.exportPdf(jasperPrint,request,response,reportName, disposition, false);
			}
			if (outputType == 1) {
				JasperExportUtils.exportHtml(jasperPrint,request,response);
			}
			if (outputType == 2) {
				JasperExportUtils.exportWord(jasperPrint,request,response,reportName, disposition);
			}
			if (outputType == 3) {
				JasperExportUtils.exportExcel(jasperPrint,request,response,reportName, disposition);
			}
			// remainCounts is unboxed here. If the request omits it, the exception is caught and
			// logged after the export has already been written.
			if(remainCounts>0){
				reportManager.updateRemainCounts(recId,reportId,remainCounts);
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}
	
	@ResponseBody
	@RequestMapping("/report/getRemainCounts4Print.htm")
	public Map<String,Object> getRemainCounts4Print(@RequestParam Integer recID, @RequestParam Integer reportID){
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			// If this throws, map is still the fresh empty map, so the client gets both count keys
			// set to 0.
			map = reportManager.getRemainCounts4Print(recID,reportID);
		} catch (Exception e) {
			Log.error(e);
			map.put(strings[8], 0);
			map.put(strings[24], 0);
		}
		return map;
	}
	
	@ResponseBody
	@RequestMapping("/report/savePrintLog.htm")
	public ResultInfo savePrintLog(int reportID,int recID,HttpServletRequest request){
		// The code stays -1 on any exception; otherwise it is the manager's return code.
		ResultInfo result = new ResultInfo(-1);
		try {
			String value = ServletUtils.getLogonHumanInfo(request).getValue();//操作人姓名
			int code = reportManager.savePrintLog(reportID, recID, value);
			result.setCode(code);
		} catch (Exception e) {
			Log.error(e);
		}
		return result;
	}
	
	
	/**
	 * Two URLs share this handler, and the logged-on person's ID is passed as actId. A null file
	 * gives a JSON ResultInfo with code -1 and message strings[0].
	 */
	@RequestMapping({"/report/exportword.htm", "/report/exportexcel.htm"})
	public void exportByTemplate(int reportID, int recID, String uuid,HttpServletRequest request,HttpServletResponse response){
		int actId = ServletUtils.getLogonHumanID(request);
		String file = reportManager.exportByTemplate(reportID,recID,uuid,actId);
		if(null!=file){
			ServletUtils.writeFileToResponse(response, file);
		}else{
			ServletUtils.writeJsonToResponse(response, new ResultInfo(-1,strings[0]));
		}
	}

	/**
	 * Filled once in the static block below. Each index's meaning comes from the order of
	 * decoding, so the order must not change.
	 */
	private static final String[] strings;
	static {
		// 解码字符串常量: 两段数据, 每段由带长度前缀的片段组成
		String[] tmp = new String[25];
		int idx = 0;
		String data = "";
		int dataLength = data.length();
		// Two blocks are decoded in turn. Each block's first chunk length is fixed (5, then 8),
		// and every later length is read from the character that follows a chunk.
		int chunkLength = 5;
		int key = 4;
		boolean secondBlock = false;
		// pos starts at -1 because the loop increments before reading, so the first chunk begins
		// at 0. After a chunk, pos lands on the length character, and the next ++ skips it.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with key ^ mask(i). For i = 0 that is 4 ^ 67 = 71 in the
				// first block and 119 ^ 67 = 52 in the second.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
				i++;
			} while (i < chars.length);
			tmp[idx++] = new String(chars).intern();
			pos += chunkLength;
			// At the end of the data, the first time switches to the second block with a new key
			// and length, and the second time ends the loop.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				chunkLength = 8;
				key = 119;
				secondBlock = true;
				pos = -1;
			} else {
				break;
			}
		}
		strings = tmp;
		// The whitelist registration runs during class initialisation, so it happens once, when
		// this controller class loads.
		AuthFilter.addWhiteList(strings[12]);
		AuthFilter.addWhiteList(strings[21]);
	}

	/**
	 * The mask repeats every 7 positions, so index 7 gets the same 67 as index 0.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 67;
		case 1:
			return 54;
		case 2:
			return 2;
		case 3:
			return 32;
		case 4:
			return 24;
		case 5:
			return 103;
		default:
			return 88;
		}
	}
}
