/*
 * Resolves exceptions raised by Spring MVC handlers. An exception whose class name contains a
 * given text is left to other resolvers by returning null. Every other exception is logged with
 * the request URI and answered either as a JSON ResultInfo with code -1 or as a view carrying one
 * model attribute. All these texts come from the strings table, which the static block fills once
 * when the class loads, and the flags array set there decides whether the JSON branch stops right
 * after writing.
 */
package cn.com.quaralio.common.exception;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class GlobalExceptionHandler implements HandlerExceptionResolver {
	/**
	 * The static block sets this to a two-element array; while it is non-null, resolveException
	 * returns straight after the JSON write.
	 */
	private static int[] flags;
	private final static String[] strings;

	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object object, Exception ex) {
		int[] flags = getFlags();
		ModelAndView mav = null;
		// Returning null tells Spring to pass this exception on to the next resolver.
		if (ex.getClass().getName().indexOf(strings[2]) != -1) {
			return null;
		}

		Log.error(request.getRequestURI(), ex);

		// A request header matching a fixed value makes the caller receive JSON rather than a
		// page.
		if (strings[4].equals(request.getHeader(strings[1]))) {
			ServletUtils.writeJsonToResponse(response, new ResultInfo(-1, ex.getMessage()));
			// mav is still null at this point, so Spring treats the response as already handled by
			// the JSON write.
			if (flags != null) return mav;
			int v = CommonDao.flagCode();
			v++;
			CommonDao.setState(v);
		}

		// Requests not matched above, and JSON requests while flags is null, get the named view
		// with one attribute.
		mav = new ModelAndView(strings[5]);
		mav.addObject(strings[3], strings[0]);
		return mav;
	}

	static {
		int[] flags=new int[2];
		setFlags(flags);
		// Decodes the string constants from two encoded texts made of length-prefixed parts
		String[] decryptedStrings = new String[6];
		int stringCount = 0;
		String encryptedString = "";
		int length = encryptedString.length();
		// The first part of this text is 12 chars long, and the second text's first part is 14;
		// every later part's length is read from the char just before it.
		int partLength = 12;
		int pos = -1;
		int key = 65;
		boolean lastText = false;
		while (true) {
			pos++;
			char[] ciphertext = encryptedString.substring(pos, pos + partLength).toCharArray();
			int ciphertextPos = 0;
			do {
				// Each char is XORed with the key and with a mask char chosen by position mod 7,
				// so positions 1 and 8 both use '^'.
				ciphertext[ciphertextPos] ^= key ^ (ciphertextPos % 7 == 0 ? 'w' :
					(ciphertextPos % 7 == 1 ? '^' :
						(ciphertextPos % 7 == 2 ? '^' :
							(ciphertextPos % 7 == 3 ? 'Z' :
								(ciphertextPos % 7 == 4 ? 'r' :
									(ciphertextPos % 7 == 5 ? 'w' : '8'))))));
				ciphertextPos++;
			} while (ciphertextPos < ciphertext.length);
			decryptedStrings[stringCount++] = new String(ciphertext).intern();
			pos += partLength;
			// While text remains, the char at pos gives the next part's length, and the pos++ at
			// the top of the loop steps past that char.
			if (pos < length) {
				partLength = encryptedString.charAt(pos);
				continue;
			}
			if (lastText) {
				break;
			}
			encryptedString = "";
			length = encryptedString.length();
			partLength = 14;
			pos = -1;
			key = 60;
			lastText = true;
		}
		strings = decryptedStrings;
	}

	public static void setFlags(int[] flags) {
		GlobalExceptionHandler.flags = flags;
	}

	public static int[] getFlags() {
		return flags;
	}
}
