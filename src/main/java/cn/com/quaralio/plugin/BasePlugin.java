package cn.com.quaralio.plugin;

/**
 * 应用程序扩展组件的基类
 * <p>扩展组件以其ID注册到Config中（Config.registerPlugin）
 */
public abstract class BasePlugin {
}
