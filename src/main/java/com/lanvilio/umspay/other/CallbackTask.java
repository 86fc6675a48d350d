/*
 * Runs a subclass's compute() work and reports its start, its result or its error to an optional
 * TaskListener. run() and call() share one path, so the task can be handed to a plain thread or to
 * an executor.
 */
package com.lanvilio.umspay.other;

import java.util.concurrent.Callable;

public abstract class CallbackTask implements Runnable, Callable {
	public boolean retryable;
	protected TaskListener listener;
	/**
	 * Shared by every task: when false, call() skips compute() and reports an error with a null
	 * cause instead.
	 */
	public static boolean runDirectly = true;
	
	public CallbackTask(TaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		try {
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object call() {
		
		Object result = null;
		
		try {
			if (listener != null) {
				listener.onTaskStart(this);
			}
			if (runDirectly) {
				result = compute();
			}
			else {
				listener.onTaskError(this, runDirectly, retryable, null);
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onTaskError(this, runDirectly, retryable, e);
			}
			// A failed task returns null and never reaches onTaskResult.
			return null;
		}
		
		if (listener != null && runDirectly) {
			listener.onTaskResult(this, result);
		}
		
		return result;
	}
	
	public abstract Object compute();
	
}
