package cn.com.quaralio.message;

import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.message.bean.Message;
import cn.com.quaralio.util.ServletUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MessageController 
{
	@Autowired
	private MessageManager messageManager;

	@RequestMapping("/message/addMessage.htm")
	public String addMessage(HttpServletRequest request,Model model)
	{
		// Gets a fresh Message from MessageManager; the new, edit, reply and forward pages all
		// render view strings[8] and differ only in the mode value put under key strings[7].
		Message message=messageManager.addMessage();;
		model.addAttribute(strings[5],message);
		model.addAttribute(strings[7],strings[2]);
		return strings[8];
	}
	/**
	 * Shares the Java name addMessage with the handler above; Spring tells them apart by mapping,
	 * and this one loads an existing message by messageId.
	 */
	@RequestMapping("/message/editMessage.htm")
	public String addMessage(String messageId,Model model)
	{
		Message message=messageManager.getMessage(messageId);
		model.addAttribute(strings[5],message);
		model.addAttribute(strings[7],strings[0]);
		return strings[8];
	}
	@RequestMapping("/message/replyMessage.htm")
	public String replyMessage(String messageId,HttpServletRequest request,Model model)
	{
		Human human=ServletUtils.getLogonHuman(request);
		Message message=messageManager.replyMessage(messageId,human.getHumanID(),human.getHumanName());;
		model.addAttribute(strings[5],message);
		model.addAttribute(strings[7],strings[4]);
		return strings[8];
		
	}
	@RequestMapping("/message/forwardMessage.htm")
	public String forwardMessage(String messageId,HttpServletRequest request,Model model)
	{
		Human human=ServletUtils.getLogonHuman(request);
		Message message=messageManager.forwardMessage(messageId,human.getHumanID(),human.getHumanName());;
		model.addAttribute(strings[5],message);
		model.addAttribute(strings[7],strings[6]);
		return strings[8];
	}
	@RequestMapping("/message/viewMessage.htm")
	public String viewMessage(String messageId,HttpServletRequest request,Model model)
	{
		
		Message message=messageManager.getMessage(messageId);
		model.addAttribute(strings[5],message);
		// Viewing marks the message as read for the current user, the same call markAsRead.htm
		// makes, and unlike the form pages it returns view strings[1].
		int humanId=ServletUtils.getLogonHumanID(request);
		messageManager.markAsRead(messageId,humanId);
		model.addAttribute(strings[7],strings[3]);
		return strings[1];
	}
	
	@ResponseBody
	@RequestMapping("/message/getMessage.htm")
	public Message getMessage(String messageId, HttpServletRequest request)
	{
		return messageManager.getMessage(messageId);
	}

	@ResponseBody
	@RequestMapping("/message/getMessageAttachments.htm")
	public List<FileItem> getMessageAttachments(String messageId,HttpServletRequest request)
	{
		return messageManager.getMessageAttachments(messageId);
	}
	
	@ResponseBody
	@RequestMapping("/message/markAsRead.htm")
	public ResultInfo markAsRead(String messageId,HttpServletRequest request)
	{
		int humanId=ServletUtils.getLogonHumanID(request);
		messageManager.markAsRead(messageId,humanId);
		return new ResultInfo();
		
	}
	
	@ResponseBody
	@RequestMapping("/message/sendMessage.htm")
	public ResultInfo send(@RequestBody Message message, HttpServletRequest request) 
	{
		// Saving comes first so the message carries the logged-on sender and the unsent flag when
		// sendMessage gets it; saveMessage's own ResultInfo is dropped.
		saveMessage(message, request);
		messageManager.sendMessage(message);
		return new ResultInfo();
	}
	
	@ResponseBody
	@RequestMapping("/message/saveMessage.htm")
	public ResultInfo saveMessage(@RequestBody Message message,HttpServletRequest request) 
	{
		Human human = ServletUtils.getLogonHuman(request);
		message.setSenderId(human.getHumanID());
		message.setSenderName(human.getHumanName());
		message.setSendFlag(0);// 未发送消息
		messageManager.saveMessage(message);
		return new ResultInfo();
	}
	
	@ResponseBody
	@RequestMapping("/message/listMessage.htm")
	public Map<String, Object> listMessage(HttpServletRequest request,int page,int rows)
	{
		Integer humanID = ServletUtils.getLogonHumanID(request);
		Map params = ServletUtils.getParameters(request, false);
		return messageManager.listMessage(params, humanID,page,rows);
		}

	@ResponseBody
	@RequestMapping("/message/deleteMessage.htm")
	public ResultInfo deleteMessage(HttpServletRequest request,String messageId,int listType)
	{
		int humanID = ServletUtils.getLogonHumanID(request);
		return messageManager.deleteMessage(messageId,listType,humanID);
	}
	/*******************************************************
	 * 短信
	 *****************************************************/
	@ResponseBody
	@RequestMapping("/message/saveMessageSMS.htm")
	public ResultInfo saveMeaageSMS(HttpServletRequest request,String receiverList,String content)
	{
		int humanId= ServletUtils.getLogonHumanID(request);
		return messageManager.saveMessageSMS(humanId,receiverList,content);
	}


	/**
	 * Nine entries, filled once by the two decodeAll calls below and read by index throughout the
	 * handlers above.
	 */
	private static final String[] strings;

	static
	{
		String[] values = new String[9];
		int count = 0;
		// count carries over, so the second call's strings land after the first call's.
		count = decodeAll("", 4, 126, values, count);
		count = decodeAll("", 6, 28, values, count);
		strings = values;
	}

	// 第一段长度已知，之后每段前面一个字符给出该段长度
	private static int decodeAll(String blob, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int index = 0;
		while (true)
		{
			// Each segment is decoded with the call's key and stored at the next free index.
			target[count++] = decode(blob.substring(index, index + length), key);
			index += length;
			if (index >= blob.length())
			{
				return count;
			}
			// The next segment's length is the numeric value of this char, e.g. a char with code
			// 12 means the following 12 chars form one entry.
			length = blob.charAt(index);
			index++;
		}
	}

	/**
	 * XORs each char with key ^ mask, where mask is one of seven fixed values picked by position
	 * modulo 7, so positions 0, 7 and 14 share a mask; running it again with the same key restores
	 * the input.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
