package cn.com.quaralio.form;

import org.springframework.stereotype.Component;

/**
 * 表单管理器
 */
@Component
public class FormManager {
}
