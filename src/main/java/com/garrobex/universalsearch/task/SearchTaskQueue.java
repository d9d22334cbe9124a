package com.garrobex.universalsearch.task;

import com.garrobex.common.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The SearchTaskQueue is an extension of the LinkedBlockingQueue class that provides a method to
 * remove tasks by client id.
 */
public class SearchTaskQueue extends LinkedBlockingQueue<SearchTask> {
	
	private static final String TAG = SearchTaskQueue.class.getSimpleName();
	/**
	 * This lock only serializes calls to removeTasksForClient. Other operations rely on
	 * LinkedBlockingQueue's own locking.
	 */
	private final ReentrantLock					lock			= new ReentrantLock();

	/**
	 * Method removes all tasks from the queue by the client id.
	 *
	 * @param clientId The id of the client making the request.
	 * @return The number of tasks removed from the queue.
	 */
	public int removeTasksForClient(int clientId) {
		Logger.b(TAG, "[Perf] - cancelTask() with client id: " + clientId + " with queue size: " + size());
		int count = 0;
		// lock on this queue before removing tasks
		lock.lock();
		try {
		// NOTE: the queue might not be in time ordered once the tasks start to wrap, 
		// but for now that is ok because we are discarding the tasks associated to a particular client anyway
		final int initialSize = size();
		// Makes exactly one pass over the initial size. Matching tasks are dropped and the others
		// are re-added at the tail, keeping their relative order if no other thread touches the
		// queue meanwhile.
		for(int i = 0; i < initialSize; ++i) {
			SearchTask task = poll();
			if( (task != null) && task.getClientId() == clientId) {
				++count;
			} else if (task != null) {
				try {
					add(task);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		} finally {
			lock.unlock();
		}
		return count;
	}
}
