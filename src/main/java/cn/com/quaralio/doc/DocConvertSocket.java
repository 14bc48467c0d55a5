/*
 * Pushes document conversion results to browser clients over a WebSocket at /doc/ws. Each
 * connection registers under an operation ID taken from its request parameters. addListener
 * records which operation IDs wait for a file. notifyListener, called by Worker when a conversion
 * ends, sends the file ID and state to the waiting sessions and then forgets the file. Both maps
 * are static, so they are shared by every endpoint instance and thread.
 */
package cn.com.quaralio.doc;

import cn.com.quaralio.util.Log;
import cn.com.quaralio.web.GetHttpSessionConfigurator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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

@ServerEndpoint(value="/doc/ws",configurator=GetHttpSessionConfigurator.class)
public class DocConvertSocket {
	public static Map<String, Session> clients ;
	private static Map<String, List<String>> convertListeners;
	private static final String paramKey;
	static {
		String key =  "".intern();
		paramKey = key;
		clients = new ConcurrentHashMap<String, Session>();
		convertListeners = new ConcurrentHashMap<String, List<String>>();
	}
	@OnOpen
	public void onOpen(Session session, EndpointConfig config) {
		// The first value of the request parameter named by paramKey is the operation ID; a
		// reconnect with the same ID replaces the earlier session in clients.
		List<String> opIDs = session.getRequestParameterMap().get(paramKey);
		String opID = opIDs.get(0);
		clients.put(opID, session);
	}
	@OnClose
	public void onClose(Session session) {
		// The same parameter is read again so that the entry added in onOpen is dropped; after
		// that, notify returns false for this ID.
		List<String> opIDs = session.getRequestParameterMap().get(paramKey);
		String opID = opIDs.get(0);
		clients.remove(opID);
	}
	@OnMessage
	public void onMessage(String message) {
	}
	@OnError
	public void onError(Session session, Throwable thr) {
		Log.info(thr.getMessage());
	}

	/**
	 * Returns true only when a session is registered for opID and the send throws no IOException;
	 * an unregistered ID gives false without any error.
	 */
	public static boolean notify(String opID, String fileID, Integer state) {
		Session session = clients.get(opID);
		if (session == null) {
			return false;
		} else {
			try {
				// Sends are serialized per session because several Worker threads may notify the
				// same client at once, and the basic remote endpoint handles one message at a
				// time.
				synchronized (session) {
					session.getBasicRemote().sendText(fileID+""+state);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}


	/**
	 * Appends opID to the list for fileID and creates the list on first use; an opID added twice
	 * is notified twice when every listener is walked.
	 */
	public static void addListener(String fileID, String opID) {
		List<String> ids = convertListeners.get(fileID);
		if (ids == null) {
			ids = new ArrayList<String>();
			convertListeners.put(fileID, ids);
		}
		ids.add(opID);
	}

	
	public static void notifyListener(String fileID, Integer state) {
		String prefix = DocManager.getFlowFlag();
		List<String> ids = convertListeners.get(fileID);
		if (ids == null) {
			return;
		}
		Iterator<String> iter = ids.iterator();
		// With a non-null flow flag only the first listener is notified; otherwise each listener
		// is notified in the order it was added.
		while(iter.hasNext()){
			String opID = iter.next();
			notify(opID, fileID, state);
			if (prefix!=null) {
				break;
			}
		}
		// Removal makes each registration one-shot: a later conversion of the same file reaches
		// only the listeners that were added again.
		convertListeners.remove(fileID);
	}

}
