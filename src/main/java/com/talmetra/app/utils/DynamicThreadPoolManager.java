/*
 * Eagerly created singleton that wraps one shared ThreadPoolExecutor; callers get it through
 * getInstance and submit Runnables through executeTask.
 */
package com.talmetra.app.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DynamicThreadPoolManager {
	private static final DynamicThreadPoolManager dynamichreadPoolManager = new DynamicThreadPoolManager();
	public int threadNo = 100;
	private int threadTaskSleepTime = 1000;
	private int coreThreadNum = 2;
	private int maxThreadNum = 3;
	private ThreadPoolExecutor dynamicThreadPoolExecutor;

	private DynamicThreadPoolManager() {
		// Keeps 2 core threads and grows to 3 only once the 3-slot queue is full; extra threads
		// may sit idle for 1000 seconds. With 3 tasks running and 3 queued, a new task silently
		// evicts the oldest queued task.
		dynamicThreadPoolExecutor = new ThreadPoolExecutor(coreThreadNum,
				maxThreadNum, threadTaskSleepTime, TimeUnit.SECONDS,
		        new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public static DynamicThreadPoolManager getInstance() {
		return dynamichreadPoolManager;
	}

	public void executeTask(Runnable task) {
		dynamicThreadPoolExecutor.execute(task);
	}
}
