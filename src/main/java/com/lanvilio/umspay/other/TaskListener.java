package com.lanvilio.umspay.other;

public interface TaskListener {

	void onTaskStart(CallbackTask task);

	void onTaskResult(CallbackTask task, Object result);

	void onTaskError(CallbackTask task, boolean runDirectly, boolean retryable, Throwable error);

}
