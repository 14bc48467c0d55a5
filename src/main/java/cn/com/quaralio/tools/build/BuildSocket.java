/*
 * Tracks open WebSocket sessions per build serial and pushes build console lines to them. onOpen
 * files each session under the serial taken from the path, onClose and onError take it out again,
 * and the static sendMessage writes one line to every session listed under a serial. The static
 * map is the only state these methods share, so any code in the process can push to any build's
 * listeners.
 */
package cn.com.quaralio.tools.build;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

/**
 * 将构建过程的控制台输出推送给按构建序号订阅的客户端
 * 
 */
@ServerEndpoint("/build/{buildSN}")
public class BuildSocket {
	/**
	 * Keyed by build serial; each value is a list that sendMessage may iterate while other
	 * sessions open or close.
	 */
	public static Map<String, List<Session>> clients = new ConcurrentHashMap<String, List<Session>>();

	@OnOpen
	public void onOpen(Session session, @PathParam("buildSN") String buildSN) {
		// computeIfAbsent creates the list atomically, so two first clients for one serial share a
		// single list instead of one replacing the other.
		clients.computeIfAbsent(buildSN, k -> new CopyOnWriteArrayList<Session>()).add(session);
	}

	@OnClose
	public void onClose(Session session, @PathParam("buildSN") String buildSN) {
		List<Session> sessions = clients.get(buildSN);
		// A close for a serial that never opened a session finds no list and does nothing.
		if (sessions != null)
			sessions.remove(session);
	}

	@OnError
	public void onError(Session session, @PathParam("buildSN") String buildSN, Throwable throwable) {
		Log.info(throwable.getMessage());
		// Errors are logged by message only, then the session is deregistered exactly as on a
		// normal close.
		onClose(session, buildSN);
	}

	/**
	 * 发送一行构建信息
	 */
	public static void sendMessage(String buildSN, String message) {
		List<Session> sessions = clients.get(buildSN);
		if (sessions == null)
			return;
		// The copy-on-write list lets this loop run while sessions are added or removed, without
		// ConcurrentModificationException.
		for (Session session : sessions) {
			try {
				// A send failure on one session is printed and the loop goes on to the remaining
				// sessions.
				session.getBasicRemote().sendText(message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
