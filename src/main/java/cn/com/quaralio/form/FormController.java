package cn.com.quaralio.form;

import org.springframework.stereotype.Controller;

/**
 * 表单控制器
 */
@Controller
public class FormController {
}
