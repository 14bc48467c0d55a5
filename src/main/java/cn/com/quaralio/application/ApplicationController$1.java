package cn.com.quaralio.application;

class ApplicationController$1{
}
