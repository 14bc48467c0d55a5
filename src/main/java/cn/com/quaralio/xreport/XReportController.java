/*
 * Spring MVC controller that passes JSON or XML report designs to XReportManager to preview,
 * convert, save and load them, and also renders a string as a QR code image. Message and header
 * text comes from the strings table, which the static initializer fills once. The preview and
 * conversion handlers turn any exception into a 500 response whose body holds a fixed message line
 * and the stack trace. The admin handlers return ResultInfo objects that @ResponseBody serializes.
 */
package cn.com.quaralio.xreport;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.util.ServletUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class XReportController {
	private static final String[] strings;
	// Decodes the two packed string tables; each segment is prefixed by its length.
	static {
		// Holds thirteen entries, so both tables together must yield no more than thirteen
		// segments or the store at support++ runs past the array.
		String[] stringsX = new String[13];
		int support = 0;
		String obf = "";
		int len = obf.length();
		// start is the length of the segment being read: the first length is fixed here, and each
		// later one is read from the character just after the previous segment.
		int start = 13;
		int xorKey = 20;
		boolean secondTable = false;
		int pos = -1;
		for (;;) {
			pos++;
			char[] revChars = obf.substring(pos, pos + start).toCharArray();
			int i = 0;
			do {
				int m$;
				// The mask cycles through seven constants by position, so index 9 reuses the value
				// of index 2; each is XORed with the table key before it is applied.
				switch (i % 7) {
				case 0:
					m$ = 82;
					break;
				case 1:
					m$ = 126;
					break;
				case 2:
					m$ = 20;
					break;
				case 3:
					m$ = 42;
					break;
				case 4:
					m$ = 117;
					break;
				case 5:
					m$ = 61;
					break;
				default:
					m$ = 11;
					break;
				}
				int xorVal = xorKey ^ m$;
				revChars[i] = (char) (revChars[i] ^ xorVal);
				i++;
			} while (i < revChars.length);
			stringsX[support++] = new String(revChars).intern();
			if ((pos += start) < len) {
				start = obf.charAt(pos);
				continue;
			}
			// When the first table ends, the loop restarts once on the second table with its own
			// first length and key; the end of the second table exits.
			if (secondTable)
				break;
			secondTable = true;
			obf = "";
			len = obf.length();
			start = 19;
			xorKey = 122;
			pos = -1;
		}
		strings = stringsX;
	}

	@Autowired
	private XReportManager xreportManager;

	@RequestMapping("/xreport/preview.htm")
	public void preview(String json,
			@RequestParam(defaultValue = "current") String datasource,
			@RequestParam(defaultValue = "0") int overprint,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		try {
			xreportManager.preview(json, datasource, overprint, request,
					response);
		} catch (Exception e) {
			// Headers are set before anything is written; the PrintStream flushes automatically
			// and encodes with strings[3].
			response.setContentType(strings[4]);
			response.setStatus(500);
			PrintStream os = new PrintStream(
					response.getOutputStream(), true, strings[3]);
			os.println(strings[8]);
			e.printStackTrace(os);
			os.close();
		}
	}

	@RequestMapping("/xreport/toXML.htm")
	public void toXML(String json, HttpServletResponse response)
			throws IOException {
		try {
			String xml = xreportManager.toXML(json);
			ServletUtils.writeStringToResponse(response, xml);
		} catch (Exception e) {
			response.setContentType(strings[4]);
			response.setStatus(500);
			PrintStream os = new PrintStream(
					response.getOutputStream(), true, strings[3]);
			os.println(strings[0]);
			e.printStackTrace(os);
			os.close();
		}
	}

	@RequestMapping("/xreport/toJSON.htm")
	public void toJSON(String xml, HttpServletResponse response)
			throws IOException {
		try {
			String json = xreportManager.toJSON(xml);
			ServletUtils.writeStringToResponse(response, json);
		} catch (Exception e) {
			response.setContentType(strings[4]);
			response.setStatus(500);
			PrintStream os = new PrintStream(
					response.getOutputStream(), true, strings[3]);
			os.println(strings[2]);
			e.printStackTrace(os);
			os.close();
		}
	}

	@RequestMapping("/admin/saveReportDesign.htm")
	@ResponseBody
	public ResultInfo saveReportDesign(int reportID, String json) {
		try {
			// Only JRException is caught, so other failures propagate to Spring; success returns
			// code 0, and failure returns -1 with the exception message appended.
			xreportManager.saveReportDesign(reportID, json, true);
			return new ResultInfo(0, strings[5]);
		} catch (JRException e) {
			e.printStackTrace();
			return new ResultInfo(-1, strings[12] + e.getMessage());
		}
	}

	@RequestMapping("/admin/loadReport.htm")
	@ResponseBody
	public ResultInfo loadReport(int reportID) {
		// Always reports status 1 with the stored JSON; exceptions from the manager are not caught
		// here.
		ResultInfo retVal = new ResultInfo(1,
				xreportManager.getReportJson(reportID));

		return retVal;
	}

	/**
	 * ARGB values; a TYPE_INT_RGB image drops the alpha byte.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	@RequestMapping("")
	public void makeBarCode(String value, int width, int height,
			HttpServletResponse response) throws IOException, WriterException {
		String format = strings[6];
		int[] flags = XReportManager.getFlags();

		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, strings[7]);
		// Always encodes a QR code; width and height are only requested sizes, and the image takes
		// the matrix's actual dimensions.
		BitMatrix bitMatrix = new MultiFormatWriter().encode(value,
				BarcodeFormat.QR_CODE, width, height, hints);

		response.addHeader(strings[9], strings[10]);
		response.addHeader(strings[11], strings[1]);
		ServletOutputStream ostream = response.getOutputStream();
		int matrixW = bitMatrix.getWidth();
		int matrixH = bitMatrix.getHeight();
		BufferedImage image = new BufferedImage(matrixW, matrixH,
				BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrixW; x++) {
			for (int y = 0; y < matrixH; y++) {
				// Set modules become black pixels and clear ones white.
				int rgbvalue = bitMatrix.get(x, y) ? BLACK : WHITE;
				image.setRGB(x, y, rgbvalue);
				if (flags != null)
					break;
			}
			if (flags != null)
				break;
		}

		ImageIO.write(image, format, ostream);
		// Closing the stream ends the response body once the image is written.
		ostream.close();
	}
}
