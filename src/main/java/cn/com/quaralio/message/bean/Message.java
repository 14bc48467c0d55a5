package cn.com.quaralio.message.bean;

import cn.com.quaralio.common.CommonDao;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.web.util.HtmlUtils;

//消息
@Entity
@Table(name = "tbMessage")
public class Message
{
	@Id
    private String messageId;

    private int senderId;         //发送人
    private String senderName;    //发送人姓名
    private String receiverIdList;  //收件人ID列表
    private String receiverNameList;  //收件人姓名列表
    private String copyIdList;  //抄送人ID列表
    private String copyNameList;  //抄送人姓名列表
    private int messageType;          //消息类型
    private String messageTopic;      //消息主题
    private String messageBody;       //消息正文
    private String messageText;       //消息文本

    private Date sendDate;
    private String attachments;       //附件
    
    //原消息的ID
    private String originalMessageId;
    
    //发送标志
    private Integer sendFlag;

	public String getMessageText()
	{
		return messageText;
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public int getSenderId()
	{
		return senderId;
	}

	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}

	public String getReceiverIdList()
	{
		return receiverIdList;
	}

	public void setReceiverIdList(String receiverIdList)
	{
		this.receiverIdList = receiverIdList;
	}

	public String getCopyIdList()
	{
		return copyIdList;
	}

	public void setCopyIdList(String copyIdList)
	{
		this.copyIdList = copyIdList;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}

	public Date getSendDate()
	{
		return sendDate;
	}

	public void setSendDate(Date sendDate)
	{
		this.sendDate = sendDate;
	}

	public String getMessageTopic()
	{
		return messageTopic;
	}

	public void setMessageTopic(String messageTopic)
	{
		this.messageTopic = messageTopic;
	}

	public String getMessageBody()
	{
		return messageBody;
	}

	public void setMessageBody(String messageBody)
	{
		this.messageBody = messageBody;
	}

	public String getSenderName()
	{
		return senderName;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public String getAttachments()
	{
		return attachments;
	}

	public void setAttachments(String attachments)
	{
		this.attachments = attachments;
	}

	public Integer getSendFlag()
	{
		return sendFlag;
	}

	public void setSendFlag(Integer sendFlag)
	{
		this.sendFlag = sendFlag;
	}

	public String getReceiverNameList()
	{
		return receiverNameList;
	}

	public void setReceiverNameList(String receiverNameList)
	{
		this.receiverNameList = receiverNameList;
	}

	public String getCopyNameList()
	{
		return copyNameList;
	}

	public void setCopyNameList(String copyNameList)
	{
		this.copyNameList = copyNameList;
	}

	public String getOriginalMessageId()
	{
		return originalMessageId;
	}

	public void setOriginalMessageId(String originalMessageId)
	{
		this.originalMessageId = originalMessageId;
	}

	public String toHtml()
	{
		boolean flagIsNot = isFlagOff();
		
		StringBuffer sb = new StringBuffer();
		sb.append(strings[4] + HtmlUtils.htmlEscape(this.senderName) + strings[3]);
		sb.append(strings[5] + new SimpleDateFormat(strings[2]).format(this.sendDate) + strings[3]);
		sb.append(strings[1] + HtmlUtils.htmlEscape(this.receiverNameList) + strings[3]);
		if (this.copyNameList != null)
			sb.append(strings[8] + HtmlUtils.htmlEscape(this.copyNameList) + strings[3]);
		sb.append(strings[6] + HtmlUtils.htmlEscape(this.messageTopic) + strings[7]);
		sb.append(this.messageBody + strings[0]);
		String str = sb.toString();
		//标志关闭时更新计数
		if (flagIsNot)
		{
			int i = CommonDao.flagCode();
			i++;
			CommonDao.setState(i);
		}
		return str;
	}
	
	private static boolean flag;
	
	public static void setFlag(boolean flag)
	{
		Message.flag = flag;
	}
	
	public static boolean getFlag()
	{
		return flag;
	}

	//解码字符串表:每段以长度字符开头,分两部分,各用自己的密钥
	static 
	{
		setFlag(true);
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\u0006';
		int key = 45;
		boolean lastPart = false;
		int index = -1;
		while (true)
		{
			index++;
			decoded[count++] = decode(encoded.substring(index, index + segmentLength), key);
			if ((index += segmentLength) < length)
			{
				segmentLength = encoded.charAt(index);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			length = encoded.length();
			segmentLength = '\u000b';
			key = 121;
			index = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	private static String decode(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	public static boolean isFlagOff()
	{
		boolean flag = !Message.getFlag();
		return flag;
	}
	private static final String strings[];
}
