/*
 * Registers fake websocket sessions with WebSocketAppender and logs through Log. It checks that
 * log lines and stack traces reach the sessions' sendText calls, including when another session
 * connects during delivery. The sessions are dynamic proxies recording every sent text.
 */
package cn.com.quaralio.web;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.Test;

import cn.com.quaralio.util.Log;

/**
 * The system log reaches the clients of the /syslog websocket through log4j's configuration.
 */
public class SyslogSocketTest {

    @Test
    public void logLinesReachOpenSyslogSessions() {
        List<String> sent = new ArrayList<>();
        Session session = session(sent);
        WebSocketAppender endpoint = new WebSocketAppender();
        // The endpoint configuration argument is not needed here and is passed as null.
        endpoint.onOpen(session, null);
        try {
            Log.info("syslog test line");
        } finally {
            // Closing in finally unregisters the session even if logging throws, so later tests do
            // not receive lines into this list.
            endpoint.onClose(session);
        }
        assertTrue(sent.toString(), sent.stream().anyMatch(line -> line.contains("syslog test line")));
    }

    @Test
    public void anErrorsStackTraceFollowsItsLine() {
        List<String> sent = new ArrayList<>();
        Session session = session(sent);
        WebSocketAppender endpoint = new WebSocketAppender();
        endpoint.onOpen(session, null);
        try {
            Log.error(new IllegalStateException("syslog failure"));
        } finally {
            endpoint.onClose(session);
        }
        // Looks for the exception's own toString line as one whole sent text.
        int line = sent.indexOf("java.lang.IllegalStateException: syslog failure");
        // line > 0 guarantees there is an earlier line, which must be the logged message itself.
        assertTrue(sent.toString(), line > 0 && sent.get(line - 1).contains("syslog failure"));
        // The test's own method name, where the exception was created, must appear two lines after
        // the exception line.
        assertTrue(sent.toString(), sent.get(line + 2).contains("anErrorsStackTraceFollowsItsLine"));
    }

    @Test
    public void aBrowserConnectingWhileALineIsSentLosesNothing() {
        List<String> sent = new ArrayList<>();
        WebSocketAppender endpoint = new WebSocketAppender();
        Session newcomer = session(new ArrayList<>());
        // Every send to this session opens the newcomer, so the set of open sessions changes while
        // a line is being delivered, possibly more than once.
        Session session = session(sent, () -> endpoint.onOpen(newcomer, null));
        endpoint.onOpen(session, null);
        try {
            Log.info("syslog while connecting");
        } finally {
            endpoint.onClose(session);
            endpoint.onClose(newcomer);
        }
        // The line must still reach the session that was open before delivery began.
        assertTrue(sent.toString(), sent.stream().anyMatch(line -> line.contains("syslog while connecting")));
    }

    private Session session(List<String> sent) {
        return session(sent, () -> { });
    }

    /** A websocket session recording the texts sent to it; each sending runs the given step too. */
    private Session session(List<String> sent, Runnable onSend) {
        RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RemoteEndpoint.Basic.class }, (proxy, method, args) -> {
                    // Only sendText is recorded; every other call on the remote returns null.
                    if (method.getName().equals("sendText")) {
                        sent.add((String) args[0]);
                        onSend.run();
                    }
                    return null;
                });
        return (Session) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Session.class },
                (proxy, method, args) -> method.getName().equals("getBasicRemote") ? remote
                        : method.getName().equals("equals") ? (Object) (proxy == args[0]) : null);
    }
}
