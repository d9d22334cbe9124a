/*
 * Produces the log of a package event as a stream that is filled on a separate thread. run checks
 * args of the form package/action, builds a header, connects a pipe and starts a writer thread.
 * That thread writes the header and the package details from dumpPackageInfo, and the result wraps
 * the read end of the pipe under a timestamped file name. A piped writer blocks while the pipe
 * buffer is full, so whoever reads the DiagnosticFile must drain it for the thread to finish.
 */
package com.garrobex.ddt.capture;

import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.util.Printer;

import com.garrobex.ddt.DiagnosticFile;
import com.garrobex.ddt2.PathResolver;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class PackageActionCapture extends CaptureTask<DiagnosticFile> {
	private final String LOG_TAG = PackageActionCapture.class.getName();

	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;

	public PackageActionCapture(String schema) {
		super(schema);
	}

	@Override
	public void run() {
		if (ENABLE_DEBUG)
			Log.d(LOG_TAG, "run task for " + schema);

		String rawArgs[] = args.split("/");
		if (rawArgs.length != 2) {
			Log.e(LOG_TAG, "Incorrect parameters for capture.");
			return;
		}

		final String packageName = rawArgs[0];
		final String action = rawArgs[1];

		if (packageName == null || action == null || packageName.isEmpty()
				|| action.isEmpty()) {
			Log.e(LOG_TAG, "Incorrect parameters for capture.");
			return;
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("PACKAGE NAME:").append(packageName).append("\n");
		builder.append("ACTION: ").append(action).append("\n");

		StringBuilder logFileName = new StringBuilder();
		logFileName.append("package_action_").append(action).append("_");
		// Example: action "added" at time 1000 gives "package_action_added_1000.log".
		logFileName.append(System.currentTimeMillis()).append(".log");

		final PipedInputStream pin = new PipedInputStream();

		PipedOutputStream output = null;
		try {
			// The pipe is connected before the thread starts, so the first write cannot fail for
			// lack of a connected reader end.
			output = new PipedOutputStream(pin);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Can not create stream "
					+ "for save package actions logging.", e);
			return;
		}

		final PipedOutputStream out = output;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					out.write(builder.toString().getBytes());
					out.write(dumpPackageInfo(packageName, action).getBytes());
				} catch (Throwable e) {
					Log.e(LOG_TAG, "Something wrong in stream writing: "
							+ e.getMessage());
				}

				try {
					// Closing marks the end of the stream for the reader, so it also runs after a
					// failed write.
					out.flush();
					out.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Can not close output stream"
							+ " for package actions logging."
							+ e.getMessage());
				}
			}
		}).start();

		setResult(new DiagnosticFile(pin, PathResolver.resolve(
				userDefinedFileName, logFileName.toString())));
	}

	private String dumpPackageInfo(String packageName,
			String action) {
		StringBuilder info = new StringBuilder();

		// The removed action skips the lookup, so its log holds only the header.
		if (!action.equals(PackageChangeTypes.REMOVED)) {
			try {
				IPackageManager pm = ActivityThread.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(
						packageName, 0, 0);

				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0, 0);

				// The Printer appends lines with no newline, so the ";" prefix that dump adds to
				// each line is the only separator: lines "a" and "b" become ";a;b".
				applicationInfo.dump(new Printer() {

					@Override
					public void println(String x) {
						info.append(x);
					}
				}, ";");

				info.append("\nVersionName=")
						.append(packageInfo.versionName).append("\n");
				info.append("VersionCode=")
						.append(packageInfo.versionCode).append("\n");

			} catch (Exception e) {
				// A failure keeps whatever was appended before it, and the header is still
				// written.
				Log.e(LOG_TAG, "Can't takes package info." + e.getMessage());
			}
		}

		return info.toString();
	}
}
