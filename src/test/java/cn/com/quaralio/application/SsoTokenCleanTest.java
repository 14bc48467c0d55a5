/*
 * Adds an expired token, a token built with a null value and a fresh token to the controller's
 * token list. It then runs the cleaner thread and waits until only the fresh token is left.
 */
package cn.com.quaralio.application;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * 单点登录令牌一小时后失效：清理线程删去过期的和已收回的令牌（ApplicationController.CleanThread）
 */
public class SsoTokenCleanTest {

	@Test
	public void removesExpiredAndEmptyTokensOnly() throws Exception {
		ApplicationController controller = new ApplicationController();
		// The test adds to and watches this list, so it relies on it being the list the cleaner
		// works on.
		List<ApplicationController.Token> tokens = ApplicationController.tokensOf(controller);
		ApplicationController.Token expired = new ApplicationController.Token(controller, "old");
		// Two hours in the past, well beyond the one-hour lifetime.
		expired.createTime = new Date(System.currentTimeMillis() - 2 * 3600000L);
		ApplicationController.Token fresh = new ApplicationController.Token(controller, "new");
		tokens.add(expired);
		tokens.add(new ApplicationController.Token(controller, null));
		tokens.add(fresh);
		Thread cleaner = new ApplicationController.CleanThread(controller, null);
		// A daemon thread cannot keep the JVM alive after the test ends.
		cleaner.setDaemon(true);
		cleaner.start();
		// Polls at most 100 times at 50 ms, about five seconds, and stops as soon as one token
		// remains.
		for (int i = 0; i < 100 && tokens.size() > 1; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, tokens.size());
		assertEquals(fresh, tokens.get(0));
	}
}
