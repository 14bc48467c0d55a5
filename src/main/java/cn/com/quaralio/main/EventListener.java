/*
 * Callback that EventManager.dispatchEvent calls on each listener registered for an event's type,
 * combining the boolean replies with AND.
 */
package cn.com.quaralio.main;

public interface EventListener {
	public boolean onEvent(EventObject evt);
}
