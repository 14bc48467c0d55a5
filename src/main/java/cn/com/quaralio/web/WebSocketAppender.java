/*
 * Forwards log4j events to every client connected to the /syslog WebSocket endpoint. The same
 * class is both the appender log4j calls and the endpoint the container creates per connection, so
 * the two meet only through the static clients list, which onOpen fills and onClose or onError
 * empties.
 */
package cn.com.quaralio.web;

import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

@ServerEndpoint("/syslog")
public class WebSocketAppender extends AppenderSkeleton {
	/**
	 * CopyOnWriteArrayList lets send iterate while sessions join or leave on other threads without
	 * ConcurrentModificationException.
	 */
	public static List<Session> clients = new CopyOnWriteArrayList<Session>();

	@Override
	protected void append(LoggingEvent paramLoggingEvent) {
		boolean b = AuthFilter.getFlag();
		send(layout.format(paramLoggingEvent));
		// When the layout does not print throwables itself, each stack-trace line goes out as its
		// own message, followed by a separate line-separator message.
		if (layout.ignoresThrowable()) {
			String[] arrayOfString = paramLoggingEvent.getThrowableStrRep();
			if (arrayOfString != null) {
				for (String str : arrayOfString) {
					send(str);
					send(Layout.LINE_SEP);
					if (!b)
						break;
				}
			}
		}
	}

	@OnOpen
	public void onOpen(Session session, EndpointConfig config) {
		WebSocketAppender.clients.add(session);
	}

	@OnClose
	public void onClose(Session session) {
		WebSocketAppender.clients.remove(session);
	}

	@OnError
	public void onError(Session session, Throwable paramThrowable) {
		Log.info(paramThrowable.getMessage());
		WebSocketAppender.clients.remove(session);
	}

	/**
	 * A failed send to one session is printed and the loop moves on; when the flag is false only
	 * the first session is tried, and the result is always false.
	 */
	public static boolean send(String s) {
		boolean b = AuthFilter.getFlag();
		for (Session session : WebSocketAppender.clients) {
			try {
				session.getBasicRemote().sendText(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!b)
				break;
		}
		return false;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}
}
