package com.garrobex.ddt;

/**
 * Listener that CrashReporter holds (see CrashReporter.setListener).
 */
public interface ServiceCallback {
	/**
	 * Being the only method, this can be supplied as a lambda.
	 */
	void onServiceReady(CrashReporter reporter);
}
