package com.garrobex.universalsearch.task;

import com.garrobex.common.util.Logger;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The thread pool control the submission and execution of search tasks.
 * New tasks are submitted to this thread pool through the submitTask api.
 * This thread pool will have a task queue and a set of threads blocking on the queue for new task.
 */
public class SearchThreadPool {
	private static final String			TAG			= SearchThreadPool.class.getSimpleName();
	private SearchTaskQueue				taskQueue	= null;
	private Vector<SearchWorker>			workers;
	/**
	 * Tasks with an id below this are dropped when taken, so only the newest search runs.
	 */
	private int							latestTaskId;
	private String poolName;
	private int							threadCount;
	private int							mPriority	= Thread.NORM_PRIORITY;
	private boolean							stopped;
	private ReentrantLock						workersLock	= new ReentrantLock();

	/**
	 * Worker threads are started on the first submit, not here.
	 */
	public SearchThreadPool(String name, int threadCount) {
		this.threadCount = threadCount;
		poolName = name;
		latestTaskId = 0;
		taskQueue = new SearchTaskQueue();
		stopped = false;
		workers = new Vector<SearchWorker>();
	}

	public void setPriority(final int priority) {
		mPriority = priority;
	}
	
	/**
	 * Method submits a task to this pool.
	 *
	 * @param bestTaskId The latest task id.
	 * @param task The task to execute.
	 * @return Always true.
	 */
	public boolean submitTask(int bestTaskId, SearchTask task) {
		Logger.b(TAG, "[Perf] - submitTask() searchable: " + task.getMimeType() + " with id: " + task.getId() + " put on the queue.");
		// Workers are created once, on the first submit; threadCount threads block on the shared
		// queue.
		if(workers == null || workers.size() == 0) {
			createWorkers();
		}
		// update the best known task id so workers can skip old tasks
		latestTaskId = bestTaskId;
		try {
			// The queue uses the default, unbounded capacity, so add throws only when full. A
			// failed add is logged and true is still returned.
			taskQueue.add(task);
			// Submitting reopens a pool that was shut down.
			stopped = false;
		} catch (IllegalStateException e) {
			Logger.e(TAG, "IllegalStateException when submitting tasks.");
		}
		return true;
	}

	/**
	 * Method clears the task queue and cancels the running tasks associated with the client id.
	 *
	 * @param clientId The client id to cancel running tasks for.
	 * @param cancelRunningTasks Not used; running tasks are always cancelled.
	 * @return The larger of the number of cleared queued tasks and the number of cancelled running tasks.
	 */
	public int cancelTasks(int clientId, boolean cancelRunningTasks) {
		Logger.b(TAG, "[Perf] - cancelTask() client id: " + clientId + ", cancelRunningTaks: true on thread pool: " + poolName);
		// first cancel the tasks waiting in the queue
		int cancelledCount = taskQueue.size();
		// Every queued task is cleared whatever its client id; only running tasks are filtered by
		// clientId.
		if(cancelledCount > 0) {
			taskQueue.clear();
		}
		// then cancel the tasks currently running
		int runningCancelCount = 0;
		workersLock.lock();
		for(int i = 0; i < workers.size(); ++i) {
			SearchWorker worker = workers.elementAt(i);
			// A worker with no current task reports client id 0, so a clientId of 0 also counts
			// idle workers.
			if(worker != null && worker.getCurrentClientId() == clientId) {
				worker.cancelCurrentTask();
				runningCancelCount++;
			}
		}
		workersLock.unlock();
		// return the max count because the queue and the running count could overlap
		cancelledCount = Math.max(cancelledCount, runningCancelCount);
		return cancelledCount;
	}

	/**
	 * Method retrieves the next available search task from the task queue.
	 * Assumes this method is called on a separate worker thread.
	 * 
	 * @return The search task or null if no task is available.
	 */
	public SearchTask takeTask() {
		Logger.b(TAG, "[Perf] - getTask() from the thread pool. ");
		SearchTask task = null;
		try {
			// take blocks until a task arrives. On interrupt, null goes back to the worker, which
			// loops.
			task = taskQueue.take();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// A task older than the last bestTaskId is discarded and null is returned instead.
		if (task != null && task.getId() < latestTaskId) {
			Logger.b(TAG, "[Perf] - getTask() skipped a task id: " + task.getId() + " but latest id: " + latestTaskId
						+ ", threadPool: " + poolName 
						+ ", task mimetype: " + task.getMimeType()
						+ ", search term: " + Logger.t("universalsearch", task.getSearchTerm()));
			task = null;
		}
		return task;
	}

	/**
	 * Method shuts down this thread pool.
	 */
	public void shutdown() {
		// Workers that take no task while this flag is set leave their loop.
		stopped = true;
		workersLock.lock();
		for (int index = 0; index < workers.size(); index++) {
			Logger.b(TAG, "[Perf] - shutdown() thread pool: " + poolName);
			SearchWorker worker = workers.get(index);
			if (worker != null) {
				worker.cancelCurrentTask();
			}
		}
		workersLock.unlock();
		taskQueue.clear();
	}

	/**
	 * Returns true if this thread pool is shutdown.
	 *
	 * @return True if shutdown.
	 */
	public boolean isShutdown() {
		return stopped;
	}

	public int size() {
		return taskQueue.size();
	}

	/**
	 * Appends threadCount workers; each SearchWorker starts its thread in its constructor.
	 */
	private void createWorkers() {
		workersLock.lock();
		Logger.b(TAG, "createThreads() in thread pool: " + poolName);
		for (int i = 0; i < threadCount; i++) {
			String threadName = poolName + " - " + i;
			SearchWorker worker = new SearchWorker(threadName, this, mPriority);
			workers.add(worker);
		}
		workersLock.unlock();
	}
}
