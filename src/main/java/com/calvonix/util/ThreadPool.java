/*
 * Runs Runnables on a shared executor whose threads are named from one counter that spans all
 * pools. After stop, getInstance builds a new pool, so a caller still holding the old reference
 * has a shut-down executor. The static mStart records that a task was submitted since the pool was
 * built, and checkFull reads it together with the completed-task count.
 */
package com.calvonix.util;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class ThreadPool {

	private static AtomicBoolean mStopped = new AtomicBoolean(false);
	private static AtomicBoolean mStart = new AtomicBoolean(false);

	private ThreadPoolExecutor mQueue;
	private static ThreadPool instance;
	private String tmpThreadName;

	public static ThreadPool getInstance() {
		// A stopped pool is replaced rather than restarted, since a shut-down ThreadPoolExecutor
		// cannot take tasks again.
		if (instance == null || mStopped.get()) {
			instance = new ThreadPool();
			mStopped.set(false);
			mStart.set(false);
		}
		return instance;
	}

	private ThreadPool() {
		// Above API level 8, four core threads may time out after one idle second. On older levels
		// there are two core threads, and because the queue is unbounded, the pool never grows
		// past those two.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			mQueue = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), sThreadFactory);
			mQueue.allowCoreThreadTimeOut(true);
		} else {
			mQueue = new ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), sThreadFactory);
		}
	}

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ThreadPool #" + mCount.getAndIncrement());
		}
	};

	public void start(Runnable run) {
		// Once shutdown has begun, execute is skipped, so a task passed after stop is dropped
		// without an error.
		if (!mQueue.isShutdown()) {
			mQueue.execute(run);
			tmpThreadName = run.toString();
			mStart.set(true);
		}
	}

	/**
	 * 线程池已启动且未终止时，判断已完成的任务数是否为4
	 */
	public boolean checkFull() {
		LogUtils.d(mQueue.getActiveCount() + "," , mQueue.getCompletedTaskCount() + "");
		// Returns true only when a task was started, the executor has not terminated and exactly
		// four tasks have completed; a fifth completion makes it false again.
		if (mQueue.isTerminated() || !mStart.get()
				|| mQueue.getCompletedTaskCount() != 4) {
			return false;
		}
		return true;
	}

	/**
	 * 停止线程池
	 */
	public void stop() {
		// shutdown lets queued tasks finish but accepts no new ones.
		if (!mStopped.get()) {
			mQueue.shutdown();
			mStopped.set(true);
			mStart.set(false);
		}
	}
}
