/*
 * WebSocket endpoint for chat delivery. Each session is registered in the static clients map under
 * its humanID query parameter. On open, stored unread messages are pushed and marked read. Each
 * incoming JSON message is expanded to one receiver, or to the qun's member IDs when type is 2. A
 * copy is saved per receiver through ChatManager, and a copy is pushed to any receiver who is
 * online; it is marked read only when the send succeeds.
 */
package cn.com.quaralio.chat;

import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.springframework.web.context.ContextLoader;

/**
 * 聊天消息的websocket端点。连接参数humanID为当前用户；收到的消息为JSON：
 * to（接收人ID或群ID）、type（1发给个人，2发给群）、messageType、msg。
 * 每个接收人保存一条消息，在线的立即送达并标记为已读，离线的在下次连接时送达。
 */
@ServerEndpoint("/chat/ws")
public class ChatWebSocket {
	/** 在线用户：用户ID -> 连接 */
	public static Map<Integer, Session> clients = new ConcurrentHashMap<Integer, Session>();

	/**
	 * A single ObjectMapper is shared across all sessions for both reading and writing JSON.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	private static ChatManager getChatManager() {
		// The endpoint instance is created by the WebSocket container, so ChatManager is looked up
		// from the root Spring web context on each call.
		return ContextLoader.getCurrentWebApplicationContext().getBean(ChatManager.class);
	}

	private static Integer getHumanID(Session session) {
		// Takes the first humanID query parameter; a missing parameter throws NullPointerException
		// and a non-numeric one throws NumberFormatException.
		return Integer.valueOf(session.getRequestParameterMap().get("humanID").get(0));
	}

	@OnOpen
	public void onOpen(Session session, EndpointConfig config) {
		Integer humanID = getHumanID(session);
		// A second connection with the same humanID replaces the earlier session in the map.
		clients.put(humanID, session);
		ChatManager chatManager = getChatManager();
		for (Map<String, Object> message : chatManager.getUnreadMessage(humanID)) {
			if (send(humanID, message)) {
				chatManager.updateMessageStatus(ValueUtils.getInt(message, "messageID"));
			}
		}
	}

	@OnClose
	public void onClose(Session session) {
		clients.remove(getHumanID(session));
	}

	@OnMessage
	public void onMessage(String text, Session session) throws IOException {
		Integer humanID = getHumanID(session);
		ChatManager chatManager = getChatManager();
		Map<String, Object> message = mapper.readValue(text, Map.class);
		int type = ValueUtils.getInt(message, "type");
		int to = ValueUtils.getInt(message, "to");
		// For qun messages, ChatManager receives both the qun ID and the sender's ID when listing
		// receivers.
		List<Integer> receivers = type == 2 ? chatManager.getQunMemberIDs(to, humanID) : Collections.singletonList(to);
		// from and sendDate are set once, before the loop, so every receiver's saved and pushed
		// copy carries the same values.
		message.put("from", humanID);
		message.put("sendDate", new Date());
		for (Integer receiver : receivers) {
			int messageID = chatManager.saveMessage(type, receiver, ValueUtils.getInt(message, "messageType"),
					mapper.writeValueAsString(message), (String) message.get("msg"), new Date());
			// messageID is written after the save, so the pushed JSON carries this receiver's
			// stored ID.
			message.put("messageID", messageID);
			if (send(receiver, message)) {
				chatManager.updateMessageStatus(messageID);
			}
		}
	}

	@OnError
	public void onError(Session session, Throwable thr) {
		Log.info(thr.getMessage());
	}

	/**
	 * 发给在线用户
	 * @return 已送达时为true
	 */
	private static boolean send(Integer humanID, Map<String, Object> message) {
		Session session = clients.get(humanID);
		if (session == null) {
			return false;
		}
		try {
			String text = mapper.writeValueAsString(message);
			// Locking on the session serializes text sends from different threads to the same
			// connection.
			synchronized (session) {
				session.getBasicRemote().sendText(text);
			}
			return true;
		} catch (IOException e) {
			Log.error(e);
			return false;
		}
	}
}
