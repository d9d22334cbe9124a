/*
 * Checks a crash notice of the form package/file and logs it; it produces no result.
 */
package com.garrobex.ddt.capture;

import android.util.Log;

public class CrashCapture extends CaptureTask<String> {
	
	private final static String LOG_TAG = CrashCapture.class.getName();
	
	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;
	
	public CrashCapture(String schema) { 
		super(schema); 
	}
	
	@Override
	public void run() {
		// String.split drops trailing empty parts, so "pkg/" yields one part and fails the count,
		// while "/file" passes the count and is caught by the empty check below.
		String rawArgs[] = args.split("/");
		if (rawArgs.length != 2) {
			Log.e(LOG_TAG, "Incorrect parameters for crash capture.");
			return;
		}
		
		final String packageName = rawArgs[0];
		final String fileName = rawArgs[1];
		
		if (packageName == null || packageName.isEmpty() || 
				fileName == null || fileName.isEmpty()) {
			Log.e(LOG_TAG, "Incorrect parameters for crash capture.");
			return;
		}
		
		setResult(null);
		Log.d(LOG_TAG, String.format("App Crash occured in package [%s].\nDetails will be provided later in file [%s]", 
				packageName, fileName));
	}

}
