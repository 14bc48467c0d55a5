/*
 * Web endpoints for an application's session: online check, logout, personal info, password
 * retrieval and single sign-on. Each appCode is resolved to an Application through ServletUtils,
 * and the work is delegated to AppManager. getSsoURL issues a random token into the shared
 * synchronized tokens list and starts a CleanThread to prune old entries. checkToken consumes a
 * matching token, so each token succeeds at most once.
 */
package cn.com.quaralio.application;

import cn.com.quaralio.application.bean.LogonHostInfo;
import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 应用系统的登录状态、登出、个人信息、找回密码和单点登录
 */
@Controller
public class ApplicationController {
	@Autowired
	private AppManager appManager;

	/** 单点登录发出的令牌，一小时后失效 **/
	private final List<Token> tokens = Collections.synchronizedList(new ArrayList<Token>());

	/**
	 * Copies the client address and host name from the request as the servlet container reports
	 * them.
	 */
	private LogonHostInfo getHostInfo(HttpServletRequest request) {
		LogonHostInfo hostInfo = new LogonHostInfo();
		hostInfo.setIP(request.getRemoteAddr());
		hostInfo.setHostName(request.getRemoteHost());
		return hostInfo;
	}

	@ResponseBody
	@RequestMapping("/application/amIOnline.htm")
	public Map<String, Object> amIOnline(String appCode, HttpServletRequest request) {
		Map<String, Object> result = new HashMap<String, Object>();
		Application app = ServletUtils.getApplication(request, appCode);
		// AppManager fills the result map in place, and that same map is returned as the JSON
		// body.
		appManager.amIOnline(ServletUtils.getLogonHumanID(request), app.getApplicationID(), getHostInfo(request), result);
		return result;
	}

	@ResponseBody
	@RequestMapping("/application/logout.htm")
	public ResultInfo logout(String appCode, HttpServletRequest request) {
		Application app = ServletUtils.getApplication(request, appCode);
		appManager.humanLogout(ServletUtils.getLogonHuman(request), getHostInfo(request), app.getApplicationID());
		return new ResultInfo();
	}

	@ResponseBody
	@RequestMapping("/application/getPersonalInfo.htm")
	public Map<String, Object> getPersonalInfo(HttpServletRequest request) {
		return appManager.getPersonalInfo(ServletUtils.getLogonHumanID(request));
	}

	@ResponseBody
	@RequestMapping("/application/retrivePassword.htm")
	public ResultInfo retrivePassword(String humanCode, String mailAddress) {
		return appManager.retrivePassword(humanCode, mailAddress);
	}

	/** 取得目标应用的单点登录地址及一次性令牌 **/
	@ResponseBody
	@RequestMapping("/application/getSsoURL.htm")
	public ResultInfo getSsoURL(String appCode, HttpServletRequest request) {
		Human human = ServletUtils.getLogonHuman(request);
		String url = appManager.getSsoURL(appCode, human.getHumanCode());
		// The token value comes from StringUtils.makeUUID, and its creation time is stamped in the
		// Token constructor.
		Token token = new Token(this, StringUtils.makeUUID());
		tokens.add(token);
		new CleanThread(this, null).start();
		// The SSO URL travels in the message field and the token value in the data field, with
		// code 0.
		return new ResultInfo(0, url, token.value);
	}

	/** 校验并收回单点登录令牌 **/
	@ResponseBody
	@RequestMapping("/application/checkToken.htm")
	public ResultInfo checkToken(String token) {
		// Iterating a synchronizedList requires holding its lock by hand, so the search and the
		// removal happen under one lock.
		synchronized (tokens) {
			Iterator<Token> iterator = tokens.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().value.equals(token)) {
					// The matched token is removed before success is returned, so a second check
					// of the same value returns -1.
					iterator.remove();
					return new ResultInfo(0);
				}
			}
		}
		return new ResultInfo(-1);
	}

	// tokens的访问方法
	static List<Token> tokensOf(ApplicationController controller) {
		return controller.tokens;
	}

	static final class Token{
		final ApplicationController controller;
		String value;
		Date createTime;
		public Token(ApplicationController controller, String value){
			this.controller = controller;
			this.value = value;
			createTime = new Date();
		}
	}

	/**
	 * One-shot cleaner: run sweeps the token list once, then sleeps an hour and ends.
	 */
	static final class CleanThread extends Thread{
		final ApplicationController controller;

		private CleanThread(ApplicationController controller){
			super();
			this.controller = controller;
		}

		/**
		 * Package-visible constructor that takes an AccessTag; getSsoURL passes null, and the tag
		 * is ignored.
		 */
		CleanThread(ApplicationController controller, AccessTag unused){
			this(controller);
		}
		
		@Override
		public void run()
		{
			// The cutoff is one hour before now. For example, a sweep at 14:30 removes every token
			// created before 13:30, plus any token with a null value.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, -1);
			Date date = calendar.getTime();
			Iterator iterator = ApplicationController.tokensOf(controller).iterator();
			while(iterator.hasNext())
			{
				Token token = (Token) iterator.next();
				// tokens without a value or older than one hour are dropped
				if(token.value == null || token.createTime.before(date))
					iterator.remove();
			}
			try
			{
				// 3600000 ms is one hour; this sleep follows the sweep and only delays the end of
				// the thread.
				Thread.sleep(3600000L);
			}
			catch(InterruptedException interruptedexception)
			{
				interruptedexception.printStackTrace();
			}
		}

	}

	/**
	 * Empty type used only as a constructor parameter type for CleanThread.
	 */
	static class AccessTag{
	}
}
