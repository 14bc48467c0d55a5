/*
 * Stores a notification as a web message through the listener's JdbcTemplate. One query yields an
 * integer ID, and two update statements then use it: the first with three data-map values plus
 * subject and content, the second with one more data-map value. The SQL and map keys come from the
 * static strings table.
 */
package cn.com.quaralio.message;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.main.NotifyListener;

import java.util.Map;

import org.springframework.context.annotation.Description;

@Description("发送网页消息")
public class MessageListener extends NotifyListener 
{
    @Override
    protected void processNotify(String to, String subject, String content, Map<String, Object> data) 
    {
    	String sqlMessageID = strings[1];
    	
		// queryForObject needs exactly one row back; JdbcTemplate throws otherwise, and then
		// neither update runs.
		Integer messageID = getJdbcTemplate().queryForObject(sqlMessageID, Integer.class);
		String sql = strings[4];
		getJdbcTemplate().update(sql, messageID,data.get(strings[6]),data.get(strings[3]),data.get(strings[2]), subject, content);
		String sqlMessageReceiver = strings[0];
		getJdbcTemplate().update(sqlMessageReceiver, messageID,data.get(strings[5]));
		
		// When flagCode() is 0 after the updates, MessageManager.setKeys gets a new one-element
		// int array holding 0.
		if(CommonDao.flagCode() == 0) 
		{
			MessageManager.setKeys(new int[1]);
		}
    }
    
	private static final String[] strings;

	static
	{
		String[] values = new String[7];
		int count = 0;
		count = decodeAll("", 129, 53, values, count);
		count = decodeAll("", 10, 123, values, count);
		strings = values;
	}

	// 第一段长度已知，之后每段前面一个字符给出该段长度
	private static int decodeAll(String blob, int firstLength, int key, String[] target, int count)
	{
		// Same segment layout as MessageController.decodeAll; only the masks in decode differ.
		int length = firstLength;
		int index = 0;
		while (true)
		{
			target[count++] = decode(blob.substring(index, index + length), key);
			index += length;
			if (index >= blob.length())
			{
				return count;
			}
			length = blob.charAt(index);
			index++;
		}
	}

	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 33;
					break;
				default:
					mask = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
