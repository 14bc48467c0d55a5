/*
 * Hooks the websocket handshake so an endpoint can reach the connecting client's HTTP session
 * through the user properties of its configuration.
 */
package cn.com.quaralio.web;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * websocket端点配置：握手时将HTTP会话放入端点配置的用户属性中（键为HttpSession的类名）
 */
public class GetHttpSessionConfigurator extends ServerEndpointConfig.Configurator {

	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		// getHttpSession returns Object and is null when the request has no session; then nothing
		// is stored and readers find no entry under that key.
		HttpSession session = (HttpSession) request.getHttpSession();
		if (session != null) {
			config.getUserProperties().put(HttpSession.class.getName(), session);
		}
	}
}
