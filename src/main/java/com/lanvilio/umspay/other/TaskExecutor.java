/*
 * Wraps a thread pool that runs CallbackTask instances; XmlRequestTask builds a new one for each
 * request.
 */
package com.lanvilio.umspay.other;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	
	private BlockingQueue queue = new PriorityBlockingQueue(5);
	private ThreadPoolExecutor executor;
	protected Context context;
		
	/**
	 * Three core threads, all of which time out after 3 s idle. Because a PriorityBlockingQueue is
	 * unbounded, the pool never grows past three threads.
	 */
	public TaskExecutor(Context appContext) {
		executor = new ThreadPoolExecutor(3, 5, 3, TimeUnit.SECONDS, queue,
				new ThreadPoolExecutor.DiscardOldestPolicy());
		executor.allowCoreThreadTimeOut(true);
		context = appContext;
		
	}

	public void execute(CallbackTask task) {
		
		executor.execute(task);
	}
}
