package cn.com.quaralio.util;

import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.main.SmartRunnable;
import cn.com.quaralio.tools.build.SmartCompiler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.convert.support.DefaultConversionService;

public class JavaUtils {
	private static final Pattern classNamePattern;
	private static final Pattern packagePattern;
	private static final Pattern refPattern;
	private static final String TP_SINGLE0 = "";
	private static final Map<String, SmartRunnable> instCaches = new HashMap<String, SmartRunnable>();
	private static final String[] strings;

	public static ResultInfo runJava(String javaCode, Map<String, Object> requestData, ApplicationContext applicationContext, String BRI, String athId) {
		SmartRunnable sr = JavaUtils.getRunnable(javaCode, requestData, applicationContext, BRI, athId);
		if (sr != null) {
			return sr.run(requestData);
		}
		return new ResultInfo(-1, strings[7]);
	}

	// builds the string table from two packed blobs of length-prefixed parts
	static {
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0006';
		int pos = -1;
		while (true) {
			String part = packed.substring(++pos, pos + partLength);
			decoded[count++] = decode(part, 112);
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		packed = "";
		packedLength = "".length();
		partLength = '\u0011';
		pos = -1;
		while (true) {
			String part = packed.substring(++pos, pos + partLength);
			decoded[count++] = decode(part, 37);
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		classNamePattern = Pattern.compile(strings[4], Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);

		packagePattern = Pattern.compile(strings[10], Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);

		refPattern = Pattern.compile(strings[18], Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
	}

	// each char is xor-ed with the part key and a key depending on its position
	private static String decode(String part, int partKey) {
		char[] array = part.toCharArray();
		for (int i = 0; i < array.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 77;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 72;
				break;
			case 3:
				key = 52;
				break;
			case 4:
				key = 59;
				break;
			case 5:
				key = 15;
				break;
			default:
				key = 36;
				break;
			}
			array[i] = (char) (array[i] ^ (partKey ^ key));
		}
		return new String(array).intern();
	}

	public static synchronized SmartRunnable getRunnable(String javaCode, Map<String, Object> requestData, ApplicationContext applicationContext, String BRI, String athId) {
		SmartRunnable sr = instCaches.get(athId);
		Field[] fields = null;
		Class<?> clazz = null;
		try {
			if (sr != null) {
				return sr;
			}
			Matcher md = refPattern.matcher(javaCode);
			if (md.matches()) {
				clazz = Class.forName(javaCode);
				sr = (SmartRunnable) clazz.newInstance();
			} else {
				md = classNamePattern.matcher(javaCode);
				String className = null;
				if (md.find()) {
					className = md.group(1);
				}
				File cfp = new File(org.apache.commons.io.FileUtils.getTempDirectory(), className + strings[12]);
				String packageName = null;

				md = packagePattern.matcher(javaCode);
				if (md.find()) {
					packageName = md.group(1);
					org.apache.commons.io.FileUtils.writeStringToFile(cfp, javaCode, strings[17]);

				} else {
					packageName = strings[2] + athId.toLowerCase();

					String pt = strings[9] + packageName + strings[16];
					org.apache.commons.io.FileUtils.writeStringToFile(cfp, pt + javaCode, strings[17]);
				}

				String cp = BRI + strings[11];
				String pa = cp + "" + packageName.replaceAll(strings[3], TP_SINGLE0) + "" + className + strings[0];
				try {
					if (!new File(pa).exists()) {
						SmartCompiler.compileFile(cfp.getAbsolutePath(), cp); // compile
					}
				} catch (Exception e1) {
					throw unwrap(e1);
				}

				if (new File(pa).exists()) {

					clazz = Class.forName(packageName + "" + className);

					sr = (SmartRunnable) clazz.newInstance();
				}
			}
			if (sr != null) {
				// injects @Autowired fields from the application context
				try {
					fields = clazz.getDeclaredFields();
				} catch (Exception e1) {
					throw unwrap(e1);
				}

				for (Field field : fields) {
					try {
						if (field.isAnnotationPresent(Autowired.class)) {
							field.setAccessible(true);
							field.set(sr, applicationContext.getBean(field.getType()));
						}
					} catch (Exception e) {
						throw unwrap(e);
					}
				}
				instCaches.put(athId, sr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sr = null;
		}
		return sr;
	}

	public static void populate(Object dataObj, Map datas) {
		Map<String, Object> fValueMap = JavaUtils.getProperties(dataObj);
		Set<String> fNames = fValueMap.keySet();
		Class<?> cls = dataObj.getClass();
		try {
			Field[] fields = cls.getDeclaredFields();

			DefaultConversionService conversion = new DefaultConversionService();

			Object value = null, fvalue = null;
			Class<?> ftp = null;
			for (String key : fNames) {
				value = datas.get(key);
				if (value != null) {

					for (Field f : fields) {
						if (f.getName().equalsIgnoreCase(key)) {
							f.setAccessible(true);
							fvalue = null;
							ftp = f.getType();
							if (ftp.equals(Date.class)) {
								fvalue = StringUtils.parseDate(value.toString());
							} else {
								fvalue = conversion.convert(value, ftp);
							}
							try {
								f.set(dataObj, fvalue);
								break;
							} catch (Exception e) {
								throw unwrap(e);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, Object> getProperties(Object dataObj) {
		try {
			BeanWrapper bwrapper = PropertyAccessorFactory.forBeanPropertyAccess(dataObj);
			Field[] fields = dataObj.getClass().getDeclaredFields();
			Map<String, Object> vals = new CaseInsensitiveMap();
			for (Field f : fields) {
				int mod = f.getModifiers();
				if (Modifier.isFinal(mod) || Modifier.isStatic(mod)) {
					continue;
				}
				try {
					if (!isBaseDataType(f.getType())) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String name = f.getName();
				vals.put(name, bwrapper.getPropertyValue(name));
			}
			return vals;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static ResultInfo callMethod(Class clazz, Object t, String methodName, Object[] values) {
		ResultInfo ret = null;
		Class[] paramtps = null;
		Object[] inpv = null;
		try {
			Method[] ms = clazz.getDeclaredMethods();
			int i;
			for (i = 0; i < ms.length; i += 1) {
				Method m = ms[i];
				if (m.getName().equalsIgnoreCase(methodName)) {
					paramtps = m.getParameterTypes();
					try {
						if (paramtps.length == values.length) {

							inpv = new Object[values.length];
							for (int j = 0; j < paramtps.length; j += 1) {
								Class<?> paramtp = paramtps[j];

								Object vobj = values[j];
								if (vobj == null) {
									continue;// 跳过
								}
								String typeName = paramtp.getName();
								if (typeName.equals(strings[8])) {
									inpv[j] = vobj.toString();
								} else if (typeName.equals(strings[19]) || typeName.equals(strings[6])) {
									inpv[j] = Integer.parseInt(vobj.toString());
								} else if (typeName.equals(strings[20]) || typeName.equals(strings[14])) {
									inpv[j] = Long.parseLong(vobj.toString());
								} else if (typeName.equals(strings[5]) || typeName.equals(strings[15])) {
									inpv[j] = Double.parseDouble(vobj.toString());
								} else {
									inpv[j] = vobj;
								}
							}
							ret = new ResultInfo(0, null, m.invoke(t, inpv));
							return ret;

						}
					} catch (Exception e) {
						throw unwrap(e);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = new ResultInfo(-2, e.getMessage(), e);
			return ret;
		}
		ret = new ResultInfo(-1, strings[13] + clazz.getName() + TP_SINGLE0 + methodName);
		return ret;
	}

	private static boolean isBaseDataType(Class<?> clazz) throws Exception {
		try {
			return clazz.equals(String.class)
				|| clazz.equals(Integer.class)
				|| clazz.equals(Byte.class)
				|| clazz.equals(Long.class)
				|| clazz.equals(Double.class)
				|| clazz.equals(Float.class)
				|| clazz.equals(Character.class)
				|| clazz.equals(Short.class)
				|| clazz.equals(BigDecimal.class)
				|| clazz.equals(BigInteger.class)
				|| clazz.equals(Boolean.class)
				|| clazz.equals(Date.class)
				|| clazz.isPrimitive();
		} catch (Exception e) {
			throw unwrap(e);
		}
	}

	public static synchronized void loadLibrary(java.io.File jar) throws Exception {
		// 获取系统的URLClassLoader
		URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();

		// 创建URL
		java.net.URL uri = jar.toURI().toURL();

		// loader.getURLs()可以获取到所有SystemClassLoader中所有的jar路径
		for (java.net.URL url : Arrays.asList(loader.getURLs())) {
			try {
				// 加载jar路径存在，则不加载
				if (url.equals(uri)) {
					return;
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
		}
		Method method = URLClassLoader.class.getDeclaredMethod(strings[1], new Class[] { URL.class });
		// 设置为可访问状态
		method.setAccessible(true);
		// 通过类加载器将URL加入到SystemClassLoader中
		method.invoke(loader, uri);
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
