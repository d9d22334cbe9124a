/*
 * Abstract base that carries a search's mime type, task id and client id. The pool skips tasks
 * whose id is older than the latest submitted one and cancels running tasks by client id.
 * Subclasses supply execution, cancellation and completion.
 */
package com.garrobex.universalsearch.task;

import java.util.concurrent.locks.ReentrantLock;

public abstract class SearchTask {
	private ReentrantLock lazyLock = null;
	private int taskId;
	private String mimeType;
	private int clientId;
	
	public SearchTask(String mimeType, int taskId, int clientId) {
		this.taskId = taskId;
		this.mimeType = mimeType;
		this.clientId = clientId;
	}
	
	public int getId() {
		return taskId;
	}
	
	public int getClientId() {
		return clientId;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public ReentrantLock getLock() {
		if(lazyLock == null) {
			lazyLock = new ReentrantLock();
		}
		return lazyLock;
	}

	public abstract boolean isCanceled();
	public abstract void execute();
	public abstract void completeTask();
	public abstract void cancel();
	public abstract String getSearchTerm();
}
