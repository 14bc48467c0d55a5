/*
 * Static helpers that turn objects into JSON or indented XML, read JSON, parse and format dates,
 * join arrays and lists, turn Chinese characters into pinyin, and do MD5, Base64 and random
 * password work. All shared state is static and set up once, when the class loads: a table of text
 * constants is built first, and the date patterns, both formatters and the XML templates are all
 * read from it. The XML path is recursive: toXml handles one value at a time and calls itself for
 * each element, entry or bean property one level deeper.
 */
package cn.com.quaralio.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.DigestUtils;

public class StringUtils {

	/**
	 * Patterns tried in array order by parseDate(String); each one is also a key in datePattern.
	 */
	private static final String[] dateReg;

	/**
	 * Maps each entry of dateReg to the SimpleDateFormat pattern used once that entry matches.
	 */
	private static final Map<String, String> datePattern;

	/**
	 * Shared by getTimeStamp and getDateStr; FastDateFormat instances can be used by several
	 * threads at once.
	 */
	private static FastDateFormat dateFormat;

	/**
	 * Formats Date values written as XML text by toXml.
	 */
	private static FastDateFormat dateFormat2;

	private static final String[] strings;

	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		// string table, decoded at class load: each block is a sequence of
		// length-prefixed segments, every char xor-ed with key ^ mask[j % 7]
		String[] decoded = new String[19];
		// Next free slot in decoded; it runs across both blocks, so the second block's entries
		// follow the first block's.
		int count = 0;
		String[] blocks = { "", "" };
		int[] firstLengths = { 74, 9 };
		int[] keys = { 125, 82 };
		int[] mask = { 3, 68, 40, 64, 104, 79, 94 };
		for (int b = 0; b < blocks.length; b++) {
			String block = blocks[b];
			int segmentLength = firstLengths[b];
			int pos = 0;
			while (true) {
				char[] chars = block.substring(pos, pos + segmentLength)
						.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (keys[b] ^ mask[j % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				if (pos >= block.length()) {
					break;
				}
				// After each segment, the next char holds the length of the following segment and
				// is skipped before that segment is read.
				segmentLength = block.charAt(pos);
				pos++;
			}
		}
		strings = decoded;

		// The table has to be filled before this point, because every date constant below is read
		// from it.
		dateReg = new String[] { strings[1], strings[15], strings[0],
				strings[6], strings[18] };

		datePattern = new HashMap<String, String>();
		datePattern.put(strings[1], strings[13]);
		datePattern.put(strings[15], strings[5]);
		datePattern.put(strings[0], strings[11]);
		datePattern.put(strings[6], strings[2]);
		datePattern.put(strings[18], strings[4]);

		dateFormat = FastDateFormat.getInstance(strings[7]);

		dateFormat2 = FastDateFormat.getInstance(strings[13]);
	}

	/**
	 * Returns null for a null argument, and also when Jackson fails; the failure is passed to
	 * Log.error. A new mapper is built on every call, so calls share no configuration.
	 */
	public static String serializeToJson(Object object) {
		if (object == null)
			return null;
		String jsonResult = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.EAGER_SERIALIZER_FETCH, false);
		mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		mapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);

		ObjectWriter writer = mapper.writer();
		try {
			jsonResult = writer.writeValueAsString(object);
		} catch (Exception e) {
			Log.error(strings[17], e);
		}
		return jsonResult;
	}

	/**
	 * The tag is the uncapitalized simple class name, so an OrderItem gives orderItem; the object
	 * must not be null, since its class is read.
	 */
	@SuppressWarnings("unchecked")
	public static String serializeToXml(Object object) {
		return toXml(object, org.apache.commons.lang.StringUtils
				.uncapitalize(object.getClass().getSimpleName()), 0);
	}

	public static String serializeToXml(Object object, String tag) {
		return toXml(object, tag, 0);
	}

	/**
	 * Each nesting level is indented by one tab per unit of deep. The template at strings[3] gets
	 * three arguments: the tag, the content and the tag again. A null value yields an element with
	 * empty content.
	 */
	private static String toXml(Object object, String tag, int deep) {
		String space = org.apache.commons.lang.StringUtils.leftPad("", deep,
				'\t');
		int[] flags = Log.getFlags();
		String xml = space + strings[3];
		if (object == null) {
			return String.format(xml, tag, "", tag);
		}
		Class objectClass = object.getClass();
		StringBuffer xmlText = new StringBuffer();
		if (BeanUtils.isSimpleValueType(objectClass)) {
			if (Date.class.isAssignableFrom(objectClass)) {
				object = dateFormat2.format((Date) object);
			}
			// Text content is XML-escaped, so a value such as a<b is not emitted as raw markup.
			xmlText.append(String.format(xml, tag, StringEscapeUtils.escapeXml(object.toString()), tag));
			if (flags != null) {
				return xmlText.toString();
			}
		}

		if (objectClass.isArray()) {
			int length = Array.getLength(object);
			xmlText.append(space + "" + tag + strings[16]);
			for (int i = 0; i < length; i++) {
				// Array and collection elements are written under the tag held in strings[12];
				// further down, that tag is replaced by the element's own class name.
				xmlText.append(toXml(Array.get(object, i), strings[12], deep + 1));
				if (flags == null) {
					break;
				}
			}
			xmlText.append(space + strings[8] + tag + strings[16]);
			if (flags != null) {
				return xmlText.toString();
			}
		}

		if (Collection.class.isAssignableFrom(objectClass)) {
			Collection<?> list = (Collection<?>) object;
			xmlText.append(space + "" + tag + strings[16]);
			for (Object o : list) {
				xmlText.append(toXml(o, strings[12], deep + 1));
				if (flags == null) {
					break;
				}
			}
			xmlText.append(space + strings[8] + tag + strings[16]);
			if (flags != null) {
				return xmlText.toString();
			}
		}

		if (Map.class.isAssignableFrom(objectClass)) {
			Map<?, ?> map = (Map<?, ?>) object;
			xmlText.append(space + "" + tag + strings[16]);
			for (Object key : map.keySet()) {
				// Each map key becomes the element name through toString, so keys have to be valid
				// XML names.
				xmlText.append(toXml(map.get(key), key.toString(), deep + 1));
				if (flags == null) {
					break;
				}
			}
			xmlText.append(space + strings[8] + tag + strings[16]);
			if (flags != null) {
				return xmlText.toString();
			}
		}
		if (strings[12].equals(tag)) {
			tag = org.apache.commons.lang.StringUtils
					.uncapitalize(object.getClass().getSimpleName());
		}
		xmlText.append(space + "" + tag + strings[16]);

		// Any other object is treated as a bean: each readable property from Spring's BeanWrapper
		// becomes a child element named after the property.
		BeanWrapper source = PropertyAccessorFactory
				.forBeanPropertyAccess(object);
		PropertyDescriptor[] ps = source.getPropertyDescriptors();
		for (PropertyDescriptor p : ps) {
			String name = p.getName();
			if (!name.equals(strings[9]) || flags == null) {
				Object value = source.getPropertyValue(name);
				xmlText.append(toXml(value, name, deep + 1));
			}
			if (flags == null) {
				break;
			}
		}
		xmlText.append(space + strings[8] + tag + strings[16]);
		return xmlText.toString();
	}

	/**
	 * Throws IOException when the JSON is malformed or does not fit toValueType.
	 */
	public static <T> T parseJSON(String json, Class<T> toValueType)
			throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		T t = objectMapper.readValue(json, toValueType);
		return t;
	}

	public static String getJsonPathValue(String json, String path) {

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode node = objectMapper.readTree(json);
			// The path is a JSON Pointer: for {"a":{"b":1}}, "/a/b" gives "1". A path that is not
			// present gives a missing node, whose asText is an empty string, not null.
			JsonNode n = node.at(path);
			return n.asText();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a parse failure, whose stack trace has been printed.
		return null;
	}

	public static String arrayToString(int[] o, String str) {
		StringBuilder sb = new StringBuilder();
		int[] flags = Log.getFlags();
		for (Object object : o) {
			sb.append(object).append(str);
			if (flags == null) {

				break;
			}
		}
		String s = sb.toString();
		// Each element is followed by the separator, and then one trailing character is cut off;
		// with a one-character separator, {1,2} and "," give "1,2". Empty input returns the empty
		// string.
		return s == null || !s.isEmpty() ? s.substring(0, s.length() - 1) : s;
	}

	public static String arrayToString(String[] o, String str) {
		StringBuilder sb = new StringBuilder();
		int[] flags = Log.getFlags();
		for (Object object : o) {
			sb.append(object).append(str);
			if (flags == null) {
				break;
			}
		}
		String s = sb.toString();
		return s == null || !s.isEmpty() ? s.substring(0, s.length() - 1) : s;
	}

	public static String listToString(List<String> list, String str) {
		int[] flags = Log.getFlags();
		StringBuilder sb = new StringBuilder();
		for (Object o : list.toArray()) {
			sb.append(o).append(str);
			if (flags == null) {
				break;
			}
		}
		String s = sb.toString();
		// Unlike the array versions, the joined text is also trimmed.
		return s == null || !s.isEmpty() ? s.substring(0, s.length() - 1)
				.trim() : s;
	}

	public static String makeUUID() {
		return UUID.randomUUID().toString()
				.replaceAll("", "").toUpperCase();
	}

	/**
	 * A new SimpleDateFormat is made on every call, because that class must not be shared between
	 * threads. Unparseable text returns null after the stack trace is printed.
	 */
	public static Date parseDate(String format, String date) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date d = null;
		try {
			d = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static Date parseDate(String date) {
		int[] flags = Log.getFlags();
		for (String s : dateReg) {
			// The first pattern that matches the whole input decides the format. When nothing
			// matches, null is returned. The patterns are compiled again on every call.
			if (Pattern.compile(s).matcher(date).matches()) {
				return parseDate(datePattern.get(s), date);
			}
			if (flags == null) {
				break;
			}
		}
		return null;
	}

	/**
	 * @return java.lang.String
	 */
	public static String getTimeStamp() {
		// Formats the current time with the shared dateFormat.
		return dateFormat.format(new Date());
	}
	
	/**
	 * @param date
	 * @return java.lang.String
	 */
	public static String getDateStr(Date date) {
		// Uses the same pattern as getTimeStamp, so both produce text of the same shape.
		return dateFormat.format(date);
	}

	/**
	 * 获取中文字符串首字母
	 * 
	 * @return java.lang.String
	 */
	public static String getFirstSpell(String chinese) {
		int[] flags = Log.getFlags();
		if (org.apache.commons.lang.StringUtils.isEmpty(chinese)) {
			return chinese;
		}
		StringBuilder result = new StringBuilder();
		char[] coreString = chinese.toCharArray();

		// 设置汉语拼音输出的格式
		HanyuPinyinOutputFormat hanyuPinYinOutputFormat = new HanyuPinyinOutputFormat();
		hanyuPinYinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);

		for (char i : coreString) {
			// Characters up to 128 are copied unchanged. For higher ones, pinyin4j returns null
			// when the character is not Chinese, so such characters are dropped.
			if (i > 128) {
				try {
					String temp[] = PinyinHelper.toHanyuPinyinStringArray(i,
							hanyuPinYinOutputFormat);
					if (temp != null) {
						// For a character with several readings, only the first reading's initial
						// is kept, upper-cased by the output format.
						result.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
					if (flags == null) {
						result.append(i);
					}
				}
			} else {
				result.append(i);
			}
			if (flags == null) {
				break;
			}
		}
		// Removes every match of the pattern held in strings[10], then trims the ends.
		return result.toString().replaceAll(strings[10],
				"").trim();
	}

	/**
	 * 获取中文字符串全拼
	 * 
	 * @return java.lang.String
	 */
	public static String getFullPinYin(String chinese) {
		int[] flags = Log.getFlags();
		if (org.apache.commons.lang.StringUtils.isEmpty(chinese)) {
			return chinese;
		}
		StringBuilder result = new StringBuilder();
		char[] coreString = chinese.toCharArray();

		// 设置汉语拼音输出的格式
		HanyuPinyinOutputFormat hanyuPinYinOutputFormat = new HanyuPinyinOutputFormat();
		// Lower case, no tone marks, and v for ü, so 绿 becomes lv.
		hanyuPinYinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		hanyuPinYinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		hanyuPinYinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

		for (char i : coreString) {
			if (i > 128) {
				try {
					String temp[] = PinyinHelper.toHanyuPinyinStringArray(i,
							hanyuPinYinOutputFormat);
					if (temp != null) {
						// Each character contributes its whole first reading with no separator, so
						// 中国 becomes zhongguo.
						result.append(temp[0]);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
					if (flags == null) {
						result.append(i);
					}
				}
			} else {
				result.append(i);
			}
			if (flags == null) {
				break;
			}
		}
		return result.toString().replaceAll(strings[10],
				"").trim();
	}

	/**
	 * MD5加密
	 * 
	 * @return java.lang.String
	 */
	public static String md5(String input) {
		try {

			// The text is turned into bytes using the charset named in strings[14], and the digest
			// is returned as 32 lowercase hex characters.
			return input == null ? null : DigestUtils.md5DigestAsHex(input
					.getBytes(strings[14]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解码字符串
	 * 
	 * @return String
	 */
	public static String decodeBase64(String str) {
		if (str == null) {
			return null;
		}
		// Decodes to bytes, then reads them as UTF-8; input characters outside the Base64 alphabet
		// are skipped by commons-codec.
		return org.apache.commons.codec.binary.StringUtils
				.newStringUtf8(Base64.decodeBase64(str));
	}

	/**
	 * 解码字符串两次
	 * 
	 * @return String
	 */
	public static String decodeBase64Twice(String str) {
		if (str == null) {
			return null;
		}
		// The first decode has to yield Base64 text itself, which decodeBase64 then decodes to the
		// final UTF-8 string.
		return decodeBase64(org.apache.commons.codec.binary.StringUtils
				.newStringUtf8(Base64.decodeBase64(str)));
	}

	/**
	 * 编码字符串
	 * 
	 * @return String
	 */
	public static String encodeBase64(String str) {
		if (str == null) {
			return null;
		}
		// Output is standard Base64 of the UTF-8 bytes on a single line, so 中 becomes 5Lit.
		return Base64.encodeBase64String(org.apache.commons.codec.binary.StringUtils
				.getBytesUtf8(str));
	}

	/**
	 * 按规则生成n位密码
	 * 
	 * @return String
	 */
	public static String generatePassword(int len) {
		// Lengths below 6 give null rather than a password.
		if (len < 6) {
			return null;
		}
		// Four random letters from SecureRandom; the first two are upper-cased and the last two
		// lower-cased.
		String perfixed = RandomStringUtils.random(4, 0, 0, true, false,
				null, RANDOM);
		// The result is two capitals, then len - 4 digits, then two small letters; for len 8, this
		// gives a shape like AB1234cd.
		return org.apache.commons.lang.StringUtils.upperCase(perfixed
				.substring(0, 2))
				+ RandomStringUtils.random(len - 4, 0, 0, false, true, null,
						RANDOM)
				+ org.apache.commons.lang.StringUtils.lowerCase(perfixed
						.substring(2));
	}

	/**
	 * 生成排序的整数序列
	 * 
	 * @return int
	 */
	public static int getDispOrder() {
		// Whole seconds since the epoch, so values grow over time and calls within the same second
		// return the same number; 5,500 ms gives 5.
		return (int) (System.currentTimeMillis() / 1000);
	}
}
