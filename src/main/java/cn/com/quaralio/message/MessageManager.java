/*
 * Runs the private-message operations over a DAO, which is both a JDBC-style template and a
 * Hibernate template. Reads fetch a message or its attachments and page through filtered message
 * lists. Writes change per-user status columns, delete messages, save SMS rows and fan a message
 * out to its recipients. Reply and forward build unsaved Message objects from a stored one. Every
 * SQL text comes from the static strings table, which the static initializer builds before any
 * method can run.
 */
package cn.com.quaralio.message;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.message.bean.Message;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.Pagination;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class MessageManager {
	
	@Autowired private MainDao messageDao;

	/**
	 * 根据消息ID获取消息对象
	 * 
	 * @param messageId
	 * @return
	 */
	public Message getMessage(String messageId) {
		// queryForObject is given strings[19] as the SQL and the id as its only bound parameter.
		return (Message) messageDao.queryForObject(strings[19],
				new Object[] { messageId }, new BeanPropertyRowMapper(
						Message.class));
	}

	/**
	 * 罗列消息
	 * 
	 * @param conditon
	 * @param humanId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public Map<String, Object> listMessage(Map<String, String> conditon,
			Integer humanId, int page, int pageSize) {
		String sql = "";
		// The list type is parsed from the condition map, so a missing or non-numeric value throws
		// NumberFormatException before any SQL is built.
		Integer listType = Integer.valueOf(conditon.get(strings[7]));
		// This filter is used only for list type 1, and the one below only for type 2, so a
		// supplied filter is ignored under the other types.
		if (StringUtils.isNotBlank(conditon.get(strings[37]))
				&& listType.intValue() == 1) {
			sql += strings[9] + StringEscapeUtils.escapeSql(conditon.get(strings[37]))
					+ strings[24];
		}
		if (StringUtils.isNotBlank(conditon.get(strings[27]))
				&& listType.intValue() == 2) {
			sql += strings[6]
					+ StringEscapeUtils.escapeSql(conditon.get(strings[27]))
					+ strings[24];
		}
		if (StringUtils.isNotBlank(conditon.get(strings[40]))) {
			sql += strings[22]
					+ StringEscapeUtils.escapeSql(conditon.get(strings[40]))
					+ strings[2];
		}
		// Types 1, 2 and 3 each append a clause with humanId spliced in as text. Any other type
		// adds no per-user clause.
		if (listType.intValue() == 1) {
			sql += strings[31]
					+ humanId + strings[14];
		}
		if (listType.intValue() == 2) {
			sql += strings[1]
					+ humanId + strings[33];
		}
		if (listType.intValue() == 3) {
			sql += strings[1]
					+ humanId
					+ strings[30];
		}
		if (StringUtils.isNotBlank(conditon.get(strings[34]))
				&& !"".equals(String.valueOf(conditon.get(strings[34])))) {
			// This value goes through CommonDao.plainName rather than escapeSql, then a trailing
			// space is added.
			sql +=  strings[12]
					+ CommonDao.plainName(conditon.get(strings[34])) + " ";
		}
		if (StringUtils.isNotBlank(conditon.get(strings[23]))) {
			sql += strings[17]
					+ StringEscapeUtils.escapeSql(conditon.get(strings[23]))
					+ strings[2];
		}
		if (StringUtils.isNotBlank(conditon.get(strings[4]))) {
			sql += strings[29]
					+ StringEscapeUtils.escapeSql(conditon.get(strings[4])) + strings[35];
		}
		if (StringUtils.isNotBlank(conditon.get(strings[13]))) {
			sql += strings[26]
					+ StringEscapeUtils.escapeSql(conditon.get(strings[13])) + strings[35];
		}
		// Type 3 leaves out strings[11] and strings[5]. For type 3 with no filters the query is
		// strings[3]+strings[8]+strings[21]+strings[1]+humanId+strings[30]+strings[32].
		String querySql =  strings[3]
				+ (listType.intValue() == 3 ? "" :  strings[11])
				+ strings[8]
				+ (listType.intValue() == 3 ? "" :  strings[5])
				+ strings[21]
				+ sql 
				+ strings[32];
		// Pagination runs querySql for the requested page and page size and returns its result
		// map.
		Pagination yw = new Pagination();
		yw.setCurrentPage(page);
		yw.setNumPerPage(pageSize);
		yw.setJdbcTemplate(messageDao);
		yw.setQuerySql(querySql);
		return yw.executeForMap();
	}

	/**
	 * 更新消息状态
	 * 
	 * @param messageId
	 * @param humanId
	 * @param column
	 */
	public void updateStatus(String messageId, int humanId, String column) {
		// The column name is joined into the SQL text itself. messageId and humanId are then bound
		// in that order, so strings[18] must hold the two placeholders.
		String querySql = new StringBuilder(strings[0])
				.append(column).append(strings[18]).toString();
		messageDao.update(querySql, new Object[] { messageId, humanId });
	}

	/**
	 * 删除消息
	 * 
	 * @param messageId
	 * @param messageType
	 * @param humanId
	 * @return
	 */
	public ResultInfo deleteMessage(String messageId, int messageType,
			int humanId) {
		// Type 1 marks a status column for this user, type 2 runs strings[39] keyed by message id
		// alone, and any other type changes nothing. A fresh ResultInfo is returned in every case.
		if (messageType == 1) {
			updateStatus(messageId, humanId, strings[36]);
		}
		if (messageType == 2) {
			String sql = strings[39];
			messageDao.update(sql, new Object[] { messageId });
		}
		return new ResultInfo();
	}

	/**
	 * 保存短信
	 * 
	 * @param senderId
	 * @param receiver
	 * @param messageBody
	 * @return
	 */
	public ResultInfo saveMessageSMS(int senderId, String receiver,
			String messageBody) {
		ResultInfo result = new ResultInfo();
		String querySql = strings[25];
		try {
			// The code holds whatever int update returns. On an exception it stays at its default,
			// the message text is recorded, and the exception is not rethrown.
			int messageId = messageDao.update(querySql, new Object[] {
					messageBody, receiver, senderId });
			result.setCode(messageId);
		} catch (Exception e) {
			Log.error(e);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * 标记消息为已读
	 * 
	 * @param messageId
	 * @param humanId
	 */
	public void markAsRead(String messageId, int humanId) {
		String sql = strings[10];
		messageDao.update(sql, new Object[] { messageId, humanId });
	}

	/**
	 * 获取消息附件
	 * 
	 * @param messageId
	 * @return
	 */
	public List<FileItem> getMessageAttachments(String messageId) {
		String querySql = strings[16];
		return messageDao.query(querySql, new Object[] { messageId },
				new BeanPropertyRowMapper(FileItem.class));
	}

	/**
	 * 写信
	 * 
	 * @return
	 */
	public Message addMessage() {
		// A new draft gets a fresh UUID and type 1, and nothing is stored until saveMessage.
		Message message = new Message();
		message.setMessageId(cn.com.quaralio.util.StringUtils.makeUUID());
		message.setMessageType(1);
		return message;
	}

	/**
	 * 回复信件
	 * 
	 * @param messageId
	 * @param humanId
	 * @param humanName
	 * @return
	 */
	public Message replyMessage(String messageId, int humanId, String humanName) {
		Message reply = getMessage(messageId);
		String messageBody = reply.toHtml();
		Message message = new Message();
		message.setMessageId(cn.com.quaralio.util.StringUtils.makeUUID());
		message.setOriginalMessageId(messageId);
		message.setSenderId(humanId);
		message.setSenderName(humanName);
		message.setMessageType(1);
		// The reply is addressed to the original sender only, and its body is the original's HTML
		// form.
		message.setReceiverIdList(String.valueOf(reply.getSenderId()));
		message.setReceiverNameList(reply.getSenderName());
		message.setMessageTopic(strings[15] + reply.getMessageTopic());
		message.setMessageBody(messageBody);
		return message;
	}

	/**
	 * 转发
	 * 
	 * @param messageId
	 * @param humanId
	 * @param humanName
	 * @return
	 */
	public Message forwardMessage(String messageId, int humanId,
			String humanName) {
		Message reply = getMessage(messageId);
		String messageBody = reply.toHtml();
		Message message = new Message();
		message.setMessageId(cn.com.quaralio.util.StringUtils.makeUUID());
		message.setOriginalMessageId(messageId);
		message.setSenderId(humanId);
		message.setMessageType(1);
		message.setSenderName(humanName);
		message.setMessageTopic(strings[38] + reply.getMessageTopic());
		message.setMessageBody(messageBody);
		// Unlike a reply, a forward sets no receivers but keeps the original's attachments value.
		message.setAttachments(reply.getAttachments());
		return message;
	}

	/**
	 * 保存消息
	 * 
	 * @param message
	 */
	public void saveMessage(Message message) {
		// saveOrUpdate inserts or updates the message, depending on whether Hibernate treats it as
		// new.
		messageDao.getHibernateTemplate().saveOrUpdate(message);
	}

	/**
	 * 发送短信
	 * 
	 * @param message
	 */
	public void sendMessage(final Message message) {
		String[] receivers = { message.getReceiverIdList(),
				message.getCopyIdList() };
		// A HashSet removes duplicate ids, so an id in both the receiver and copy lists yields a
		// single batch row.
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < receivers.length; i++) {
			if (StringUtils.isNotBlank(receivers[i])) {
				for (String str : receivers[i].split("")) {
					set.add(Integer.valueOf(str));
				}
			}
		}
		final Integer[] integers = set.toArray(new Integer[0]);
		String querySql = strings[28];
		// Each batch row binds the message id and one recipient id. If the set is empty the batch
		// size is 0 and no rows are written.
		messageDao.batchUpdate(querySql, new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i)
					throws SQLException {
				ps.setString(1, message.getMessageId());
				ps.setInt(2, integers[i].intValue());
			}

			public int getBatchSize() {
				return integers.length;
			}
		});
		// This follow-up update by message id runs only after the recipient rows are written.
		String sql = strings[20];
		messageDao.update(sql, new Object[] { message.getMessageId() });
	}
 /**
  * 设置key值
  * @param is
  */
	public static void setKeys(int[] is) {
		keys = is;
	}
	/**
	 * 获取设置的key
	 * @return
	 */

	public static int[] getKeys() {
		return keys;
	}

	/**
	 * keys is a static field and is replaced by whatever array is passed to setKeys.
	 */
	private static int[] keys	;

	private static final String[] strings;
	static {
		String[] decrypt = new String[41];
		// This local array shadows the field and is handed to setKeys, so the field refers to this
		// one-element array after class loading.
		int[] keys = new int[1];
		int length = 0;

		setKeys(keys);
		String content = "";
		int n = content.length();
		// index holds the length of the next segment to read. After each segment, the next char of
		// content supplies the following length.
		char index = '\033';
		int startIndex = -1;
		int seed = 5;
		boolean lastPart = false;
		while (true) {
			startIndex++;
			char[] charArray = content.substring(startIndex,
					startIndex + index).toCharArray();
			int value = 0;
			// 每个字符与种子及七个循环密钥值进行异或
			do {
				int key;
				// Each char is XORed with the seed and with one of seven keys chosen by its
				// position modulo 7.
				switch (value % 7) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 107;
					break;
				case 4:
					key = 67;
					break;
				case 5:
					key = 3;
					break;
				default:
					key = 122;
					break;
				}
				charArray[value] = (char) (charArray[value] ^ (seed ^ key));
				value++;
			} while (value < charArray.length);
			// Decoded segments fill decrypt in order, so the position of a segment in content
			// fixes its index in strings.
			decrypt[length++] = new String(charArray).intern();
			startIndex += index;
			if (startIndex < n) {
				index = content.charAt(startIndex);
			} else if (!lastPart) {
				content = "";
				n = content.length();
				index = '7';
				startIndex = -1;
				seed = 73;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = decrypt;
	}
}
