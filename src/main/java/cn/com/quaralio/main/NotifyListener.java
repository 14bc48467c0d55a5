/*
 * Turns an event into notifications. The dataSqlExpr attribute is evaluated against the event to
 * produce a query. Each row it returns is evaluated with toExpr, subjectExpr and contentExpr, and
 * the results are handed to the subclass's processNotify. The attributes and the JDBC template
 * come from the superclass.
 */
package cn.com.quaralio.main;

import cn.com.quaralio.util.ExpressionUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 通知监听器
 * <p>事件发生时按dataSqlExpr查出要通知的数据，对每行数据按toExpr、subjectExpr、contentExpr
 * 求出收件人、标题和内容，由子类的processNotify发出通知
 */
public abstract class NotifyListener extends ConfigurableListener {

	@Override
	public boolean onEvent(EventObject event) {
		Map<String, String> attributes = getAttributes();
		String dataSql = attributes.get("dataSqlExpr");
		// A blank dataSqlExpr means there is nothing to send, but the event is still reported as
		// handled.
		if (StringUtils.isBlank(dataSql)) {
			return true;
		}
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(ExpressionUtils.eval(dataSql, event));
		for (Map<String, Object> data : rows) {
			String to = ExpressionUtils.eval(attributes.get("toExpr"), data);
			String subject = ExpressionUtils.eval(attributes.get("subjectExpr"), data);
			String content = ExpressionUtils.eval(attributes.get("contentExpr"), data);
			processNotify(to, subject, content, data);
		}
		return true;
	}

	/**
	 * 发出一条通知
	 *
	 * @param to      收件人
	 * @param subject 标题
	 * @param content 内容
	 * @param data    该通知的数据行
	 */
	protected abstract void processNotify(String to, String subject, String content, Map<String, Object> data);
}
