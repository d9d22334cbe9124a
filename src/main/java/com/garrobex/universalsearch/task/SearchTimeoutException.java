/*
 * Unchecked exception for a timed-out search; a null message becomes a default text.
 */
package com.garrobex.universalsearch.task;

public class SearchTimeoutException extends RuntimeException {
	
	public SearchTimeoutException() {
		this(null);
	}
	
	public SearchTimeoutException(String message) {
		super(message != null ? message : "The search operation has timed out.");
	}
	
}
