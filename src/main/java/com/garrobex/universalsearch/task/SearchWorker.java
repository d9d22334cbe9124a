/*
 * Starts one thread per worker that loops, taking tasks from its pool and executing them. Each
 * task is guarded by a Timer that, after TIMEOUT_MS, cancels the task unless it is already
 * canceled and then completes it. currentTask is shared by the runner thread, the timer thread and
 * callers of cancelCurrentTask or getCurrentClientId. The loop ends once the pool is shut down and
 * takeTask yields null.
 */
package com.garrobex.universalsearch.task;

import java.util.Timer;
import java.util.TimerTask;

public class SearchWorker {
	
	private static final String TAG = SearchWorker.class.getSimpleName();
	private static final long TIMEOUT_MS = 5000;
	
	private String mThreadName;
	private Thread thread;
	private SearchThreadPool pool;
	private SearchTask currentTask;
	private boolean taskSucceeded;

	public SearchWorker(String threadName, SearchThreadPool pool, int priority) {
		mThreadName = threadName;
		this.pool = pool;
		currentTask = null;
		taskSucceeded = true;
		thread = new Thread(new TaskRunner(), threadName);
		thread.setPriority(priority);
		thread.start();
	}
	
	public void cancelCurrentTask() {
		// After an execute call that threw, taskSucceeded stays false and cancellation is skipped
		// until the next task is taken.
		if(taskSucceeded) {
			if(currentTask !=  null) {
				currentTask.cancel();
			}
		}
	}
	
	public String getCurrentMimeType() {
		return currentTask == null ? null : currentTask.getMimeType();
	}
	
	public int getCurrentClientId() {
		// An idle worker reports 0.
		return currentTask == null ? 0 : currentTask.getClientId();
	}
	
	private class TaskRunner implements Runnable {
		@Override
		public void run() {
			while (pool != null) {
				currentTask = pool.takeTask();
				taskSucceeded = true;
				if (pool == null || (pool.isShutdown() && currentTask == null)) {
					break;
				}
				if (currentTask != null) {
					Timer timer = new Timer();
					try {
						// schedule a task that will cancel the search and complete the task after a delay
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								if(!currentTask.isCanceled()) {
									currentTask.cancel();
								}
                                currentTask.completeTask();
							}
							
						}, TIMEOUT_MS);
						currentTask.execute();
					} catch(Exception e) {
						taskSucceeded = false;
					} finally {
						timer.cancel();
					}
				}
			}
		}
	}
}
