/*
 * Checks the product licence and always throws IllegalStateException, so it never returns a map.
 * The message for a missing licence file differs from the one for a file that exists but cannot be
 * verified.
 */
package cn.com.quaralio.util;

import java.io.File;
import java.util.Map;

/**
 * 产品授权检查
 * <p>授权文件须经产品的授权密钥验证；本构建不带授权密钥，验证不能通过时拒绝运行
 */
public class ProductTool {

	/**
	 * 检查产品授权
	 *
	 * @param licensePath 授权文件路径
	 * @return 授权信息（名称/值），作为ServletContext属性
	 */
	public static Map<String, String> check(String licensePath) {
		// A null path, or one that is not a regular file, counts as missing.
		if (licensePath == null || !new File(licensePath).isFile()) {
			throw new IllegalStateException("product licence not found: " + licensePath);
		}
		throw new IllegalStateException("product licence can't be verified: no licence key");
	}
}
