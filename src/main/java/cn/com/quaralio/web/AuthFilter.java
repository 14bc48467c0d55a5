/*
 * Servlet filter that lets a request through when its path relative to the context is in a static
 * white list or when ServletUtils finds a logged-on person for it, and otherwise answers 401. The
 * white list is shared by the whole process, filled through addWhiteList and read on every
 * request; the copy-on-write set lets concurrent requests read it without locking.
 */
package cn.com.quaralio.web;

import cn.com.quaralio.util.ServletUtils;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录检查过滤器
 * <p>白名单中的地址及已登录的请求放行，其余返回401
 */
public class AuthFilter implements Filter {

	/**
	 * 无需登录即可访问的地址（相对于应用上下文）
	 */
	private static final Set<String> whiteList = new CopyOnWriteArraySet<String>();

	private static boolean flag = true;

	public static boolean getFlag() {
		return flag;
	}

	/**
	 * 增加无需登录的地址
	 *
	 * @param url 相对于应用上下文的地址
	 */
	public static void addWhiteList(String url) {
		whiteList.add(url);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		// Removing the context path makes matching exact on the rest, e.g. URI /app/login with
		// context /app checks "/login"; getRequestURI has no query string and there is no prefix
		// or pattern matching.
		String path = request.getRequestURI().substring(request.getContextPath().length());
		if (whiteList.contains(path) || ServletUtils.getLogonHuman(request) != null) {
			chain.doFilter(req, resp);
			return;
		}
		// The chain is not called, so the request ends here with status 401.
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}

	@Override
	public void destroy() {
	}
}
