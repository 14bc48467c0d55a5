/*
 * Fills ${...} placeholders in text with Spring Expression Language results evaluated against a
 * root object. A Map root exposes its keys as names, and a missing key reads as null. Each null
 * result becomes a caller-chosen replacement instead of the word "null". Text without "${" is
 * returned untouched, so nothing is parsed.
 */
package cn.com.quaralio.util;

import java.util.Map;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.TypedValue;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 表达式求值：文本中的${...}为Spring表达式（SpEL），以给定对象（Map或Bean）为根对象求值后替换
 * <p>如：select * from t where id = ${recID}
 */
public class ExpressionUtils {
	/**
	 * One parser and one template context are shared by all calls; "${" and "}" are the
	 * delimiters, in place of SpEL's default "#{" and "}".
	 */
	private static final ExpressionParser PARSER = new SpelExpressionParser();
	private static final TemplateParserContext TEMPLATE = new TemplateParserContext("${", "}");

	/**
	 * 求值，值为null的表达式替换为空串
	 *
	 * @param text 含${...}表达式的文本
	 * @param root 根对象：Map（以键为变量名）或Bean（以属性为变量名）
	 */
	public static String eval(String text, Object root) {
		return eval(text, root, "");
	}

	/**
	 * 求值
	 *
	 * @param text      含${...}表达式的文本
	 * @param root      根对象：Map（以键为变量名）或Bean（以属性为变量名）
	 * @param nullValue 值为null的表达式替换成的文本
	 */
	public static String eval(String text, Object root, String nullValue) {
		// Fast path: null text, or text with no placeholder, is returned as is.
		if (text == null || !text.contains("${")) {
			return text;
		}
		StandardEvaluationContext context = new StandardEvaluationContext(root);
		// Without this accessor, ${name} on a Map root would fail for keys that are absent.
		context.addPropertyAccessor(new LenientMapAccessor());
		Expression expression = PARSER.parseExpression(text, TEMPLATE);
		// Text mixing literals and placeholders parses as a composite. Each part is evaluated
		// separately so that only null parts are replaced: "id = ${recID}" with recID null and
		// nullValue "" gives "id = ".
		if (expression instanceof org.springframework.expression.common.CompositeStringExpression) {
			StringBuilder sb = new StringBuilder();
			for (Expression part : ((org.springframework.expression.common.CompositeStringExpression) expression)
					.getExpressions()) {
				Object value = part.getValue(context);
				sb.append(value == null ? nullValue : value);
			}
			return sb.toString();
		}
		// Text made of one placeholder alone, such as "${recID}", yields a single expression; its
		// value is converted with toString.
		Object value = expression.getValue(context);
		return value == null ? nullValue : value.toString();
	}

	/**
	 * Map的属性访问：不存在的键读为null
	 */
	static class LenientMapAccessor extends MapAccessor {

		/**
		 * canRead claims every name on any Map, so the key lookup below always runs, even for keys
		 * the map lacks.
		 */
		@Override
		public boolean canRead(EvaluationContext context, Object target, String name) throws AccessException {
			return target instanceof Map;
		}

		@Override
		public TypedValue read(EvaluationContext context, Object target, String name) throws AccessException {
			// Map.get returns null for an absent key, and that null flows back to eval as a null
			// value.
			return new TypedValue(((Map<?, ?>) target).get(name));
		}
	}
}
