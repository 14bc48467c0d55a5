package cn.com.quaralio.application;

import java.util.Date;

final class ApplicationController$Token{
	final ApplicationController controller;
	String value;
	Date createTime;
	public ApplicationController$Token(ApplicationController controller, String value){
		this.controller = controller;
		this.value = value;
		createTime = new Date();
	}
}
