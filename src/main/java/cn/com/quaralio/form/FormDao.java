/*
 * Form data access repository exposing one static, class-wide key string through a read-only
 * getter.
 */
package cn.com.quaralio.form;

import cn.com.quaralio.common.CommonDao;

import org.springframework.stereotype.Repository;

/**
 * 表单数据访问
 */
@Repository
public class FormDao extends CommonDao {

	private static String key = "";

	public static String getKey() {
		return key;
	}
}
