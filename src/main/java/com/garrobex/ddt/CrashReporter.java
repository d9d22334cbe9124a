package com.garrobex.ddt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.garrobex.ddt.capture.DumpUris;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class intended to catch all unhandled exceptions in your application and
 * save them in a crash file. After that all saved crash files will be send to
 * the DDT application automatically.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
	private static final boolean ENABLE_REPORT_SENDING = true;
	private static final boolean ENABLE_FILE_SAVING = true;
	private static final boolean ENABLE_VERBOSE_LOG = false;

	/**
	 * Prefix for crash report file
	 */
	private static final String CRASH_FILE_PREFIX = "crash_report";

	private static final String EMPTY_VALUE_TEXT = "Value is EMPTY";

	/**
	 * Fully qualified class name, so log lines carry the package as well as the class.
	 */
	private static final String LOG_TAG = CrashReporter.class.getName();

	/**
	 * Shared by sending, pending-report scanning and process kill, so the process is not killed
	 * while a report is being streamed to the service.
	 */
	private static final Object REPORT_LOCK = new Object();

	/**
	 * No-Op stub for listener
	 */
	private static final ServiceCallback NO_OP_LISTENER = new ServiceCallback() {
		@Override
		public void onServiceReady(CrashReporter reporter) {
		}
	};

	/**
	 * Filter for saved report file
	 */
	private static final FilenameFilter CRASH_FILE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(final File dir, final String name) {
			// Null or empty names are rejected before startsWith. Any other name counts as a
			// report only by its prefix.
			return ((name != null) && !name.isEmpty()) ? name.startsWith(CRASH_FILE_PREFIX) : false;
		}
	};

	private final Application application;
	private final Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * LinkedHashMap keeps insertion order, so custom entries appear in the report in the order
	 * they were put. Access is not synchronized.
	 */
	private final Map<String, String> customData = new LinkedHashMap<String, String>();
	/**
	 * Rebuilt on every crash. Its insertion order is the section order of the saved file.
	 */
	private final Map<String, String> reportData = new LinkedHashMap<String, String>();

	/**
	 * Contains custom callback, can be set and reset using #setListener method
	 */
	private volatile ServiceCallback listener = NO_OP_LISTENER;

	/**
	 * Time when the reporter was created
	 */
	private Time crashTime;

	/**
	 * Thread in which exception happened
	 */
	private Thread crashThread;

	/**
	 * Throwable that caused the crash
	 */
	private Throwable crashThrowable;

	/**
	 * Installs this instance as the process-wide handler and keeps the previous one, which is
	 * called only when handling a crash throws. Files left by earlier crashes are sent on a
	 * background thread at construction.
	 */
	public CrashReporter(final Application application) {
		this.application = application;
		this.crashTime = new Time();
		this.crashTime.setToNow();

		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.sendPendingReports();
	}

	/**
	 * Called in case of any unhandled exception. <br>
	 * Saves a report file, tries to send it to the diagnostics service and
	 * kills the application. If anything fails on the way, the previously
	 * installed default handler is called.
	 */
	@Override
	public void uncaughtException(final Thread crashedThread, final Throwable crashedCause) {
		// Any Throwable from report handling falls through to the previous default handler, so a
		// failure here does not hide the original crash.
		try {
			Log.d(LOG_TAG, "handleException(Thread t, Throwable ex) invoked...");
			try {
				// the listener is read but not notified
				final ServiceCallback currentListener = listener;
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed to initlize " + listener + " from #handleException");
			}
			// Stored in fields because generateCrashReport reads the thread and throwable from
			// there rather than from parameters.
			crashThread = crashedThread;
			crashThrowable = crashedCause;
			generateCrashReport();
			if (ENABLE_FILE_SAVING) {
				final String crashFileName = saveReport();
				Log.d(LOG_TAG, "report saved. crashFileName = " + crashFileName);
				try {
					// sendReport returns quietly when the file name is null, so a failed save
					// still reaches the pending scan and closeApplication.
					sendReport(crashFileName);
					// Also retries files left from earlier crashes. It runs on its own thread and
					// can be cut off when the process is killed just after.
					sendPendingReports();
				} catch (Throwable t) {
					// in case we can't send report we will send on next report
					Log.d(LOG_TAG, "Can't send crash file to DDT. It will be try later. " + t.getMessage());
				}
				// Runs whether or not sending succeeded. Files that were not sent stay on disk for
				// the next pending scan.
				closeApplication();
			}
		} catch (Throwable t) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(crashedThread, crashedCause);
			}
		}
	}

	public void setListener(final ServiceCallback listener) {
		// Null is mapped to the no-op stub, so listener is never null.
		this.listener = (listener == null) ? NO_OP_LISTENER : listener;
	}

	/**
	 * Sets custom data that should be included in the crash report. <br>
	 * Value should be complete string, with out new line symbols (\n) -> it
	 * will impact reading of values from logs
	 * 
	 * @return the previous value associated with key, or null if there was no
	 *         mapping for key. null also possible if custom value set to null.
	 */
	public String putCustomData(final String key, final String value) {
		return customData.put(key, value);
	}

	/**
	 * Remove custom data that will be included in the crash report. If value
	 * were set to null. it does not mean that it was removed
	 * 
	 * @return the previous value associated with key, or null if there was no
	 *         mapping for key. null also possible if custom value set to null.
	 */
	public String removeCustomData(final String key) {
		return customData.remove(key);
	}

	public void clearCustomData() {
		customData.clear();
	}

	/**
	 * @return the value stored for key, or null
	 */
	public String getCustomData(final String key) {
		return customData.get(key);
	}

	// --------------------------------------------------------
	// Internal helper methods
	// --------------------------------------------------------
	/**
	 * Saves a report file, tries to send it to the diagnostics service and
	 * kills the application.
	 */
	@SuppressWarnings({ "unused" })
	private void handleException(final Thread crashedThread, final Throwable crashedCause) {
		Log.d(LOG_TAG, "handleException(Thread t, Throwable ex) invoked...");
		try {
			// the listener is read but not notified
			final ServiceCallback currentListener = listener;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to initlize " + listener + " from #handleException");
		}
		crashThread = crashedThread;
		crashThrowable = crashedCause;
		generateCrashReport();
		if (ENABLE_FILE_SAVING) {
			final String crashFileName = saveReport();
			Log.d(LOG_TAG, "report saved. crashFileName = " + crashFileName);
			try {
				sendReport(crashFileName);
				sendPendingReports();
			} catch (Throwable t) {
				// in case we can't send report we will send on next report
				Log.d(LOG_TAG, "Can't send crash file to DDT. It will be try later. " + t.getMessage());
			}
			closeApplication();
		}
	}

	/**
	 * Moves the home screen forward before killing the process. Taking REPORT_LOCK first waits for
	 * any send in progress.
	 */
	private void closeApplication() {
		synchronized (REPORT_LOCK) {
			Log.d(LOG_TAG, "closeApplication() invoked...");
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			application.startActivity(intent);
			// Ends the process, so nothing after this line runs and the default handler is not
			// called on this path.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Saves crash report into #crashFileName file.
	 * 
	 * @return file name in which crash data were saved, or null on failure
	 */
	private String saveReport() {
		Log.d(LOG_TAG, "saveReport() invoked ...");
		// The millisecond timestamp keeps names distinct between crashes, and the prefix lets
		// CRASH_FILE_FILTER find the file again, for example
		// crash_report_com.example_1700000000000.log.
		final String crashFileName = new StringBuilder(CRASH_FILE_PREFIX).append("_").append(application.getPackageName())
				.append("_").append(System.currentTimeMillis()).append(".log").toString();

		FileOutputStream fos = null;
		try {
			fos = application.openFileOutput(crashFileName, Context.MODE_PRIVATE);
			for (String key : reportData.keySet()) {
				// Each key is framed by star lines so sections can be split when the file is read
				// back.
				final String delimit = String.format("\n*******************\n%s\n*******************\n", key);
				fos.write(delimit.getBytes());
				final String value = reportData.get(key);
				// Null and empty values are both written as EMPTY_VALUE_TEXT, so the two cannot be
				// told apart in the file.
				if ((value != null) && !value.isEmpty()) {
					fos.write(value.getBytes());
				} else {
					fos.write(EMPTY_VALUE_TEXT.getBytes());
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Can't save crash report file: " + e.getMessage());
			// Returning null makes sendReport skip this crash. A partly written file may still be
			// on disk and is picked up by the next pending scan.
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Can't close file stream.", e);
				}
			}
		}
		return crashFileName;
	}

	/**
	 * Sends crash report into DDT application
	 * 
	 * @param fileName
	 *            name of crash report
	 */
	private void sendReport(final String fileName) {
		synchronized (REPORT_LOCK) {
			boolean removeFile = false;
			// Only names with the report prefix are sent, which also keeps other files in the
			// private directory out of the upload and the later delete.
			if ((fileName != null) && !fileName.isEmpty() && fileName.startsWith(CRASH_FILE_PREFIX)) {
				Log.d(LOG_TAG, "sendReport() invoked...");
				FileInputStream inputStream = null;
				try {
					// open file that should be send into DiagnosticsService
					inputStream = application.openFileInput(fileName);
				} catch (FileNotFoundException e) {
					Log.e(LOG_TAG, String.format("File [%s] doesn't exist.", fileName));
					return;
				} catch (Exception e) {
					Log.e(LOG_TAG, "Unexpected exception: " + e.getMessage());
					return;
				}
				final StringBuilder cmd = new StringBuilder();
				cmd.append("['").append(DumpUris.getURI(4099)).append("://")
						.append(application.getPackageName()).append("/").append(fileName).append("']");

				final DiagnosticsClient ds = new DiagnosticsClient(application);
				ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = null;
				try {
					// create event in DiagnosticsService
					final long event_id = DiagnosticsClient.sendEvent(257, null, cmd.toString());
					Log.d(LOG_TAG, "eventId = " + event_id);

					if (event_id != -1) {
						ParcelFileDescriptor outFD = null;
						try {
							outFD = ds.openFile(event_id, fileName, "plain/text");
							
							Log.d(LOG_TAG, "ParcelFileDescriptor fd = " + outFD);
							if (outFD != null) {
								// writing data into DiagnosticsService
								autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(outFD);
								final byte[] buffer = new byte[2048]; // 2kb
								int len;
								while ((len = inputStream.read(buffer)) != -1) {
									autoCloseOutputStream.write(buffer, 0, len);
								}
								autoCloseOutputStream.flush();
								// mark flag that file sent to DiagnosticsService
								// and can be deleted
								removeFile = true;
								Log.d(LOG_TAG, " completed save data to DS via fd: " + outFD);
							}
						} catch (RemoteException e) {
							Log.e(LOG_TAG, "Can not send crash log via open() API", e);
						} catch (IOException e) {
							Log.e(LOG_TAG, "Can not send crash log via open() API", e);
						} finally {
							// closing output stream with file for DS
							if (autoCloseOutputStream != null) {
								try {
									autoCloseOutputStream.close();
								} catch (IOException e) {
									Log.e(LOG_TAG, "Can not close outFD object.", e);
								}
							}
						}
					}
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Can not send event to DiagnosticsService: " + e.getMessage());
				} finally {
					// closing input stream with crash file
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							Log.e(LOG_TAG, "Can not close inputStream for file: " + fileName, e);
						}
					}
				}
				if (removeFile) {
					// if file was dump in DiagnosticsService ->
					// we can remove it
					Log.d(LOG_TAG, "try to remove file: " + fileName);
					// Deleted only after the input stream is closed in the finally block above.
					application.deleteFile(fileName);
				}
			} else {
				Log.e(LOG_TAG, "Can't send file to DS. [fileName]: " + fileName);
			}
		}
	}

	/**
	 * Call when uncaught exception happened
	 */
	private void generateCrashReport() {
		Log.d(LOG_TAG, "generateCrashReport() invoked...");
		// Cleared first so entries from an earlier call do not carry into this report.
		reportData.clear();
		final Time reportTime = new Time();
		reportTime.setToNow();
		// The reporter's creation time, not the crash time. REPORT_TIME below is when the report
		// was built.
		reportData.put("START_COLLECT_TIME", crashTime.format3339(false));
		reportData.put("FINGERPRINT", Build.FINGERPRINT);
		reportData.put("REPORT_TIME", reportTime.format3339(false));
		reportData.put("STACK_TRACE", stackTraceToString(crashThrowable));
		reportData.put("THREAD_INFO", describeThread(crashThread));
		reportData.put("CUSTOM_DATA", buildCustomDataString());
	}

	private String buildCustomDataString() {
		StringBuilder builder = new StringBuilder();
		for (String key : customData.keySet()) {
			String value = customData.get(key);
			builder.append(key);
			builder.append(" = ");
			if (value != null) {
				// The two-character sequence backslash-n replaces each newline, so one entry stays
				// on one line of the file.
				value = value.replaceAll("\n", "\\\\n");
			}
			builder.append(value);
			builder.append("\n");
		}
		return builder.toString();
	}

	private static String describeThread(final Thread thread) {
		StringBuilder builder = new StringBuilder();
		if (thread != null) {
			builder.append("id=").append(thread.getId()).append("\n");
			builder.append("name=").append(thread.getName()).append("\n");
			builder.append("priority=").append(thread.getPriority()).append("\n");
			if (thread.getThreadGroup() != null) {
				builder.append("groupName=").append(thread.getThreadGroup().getName()).append("\n");
			}
		} else {
			// Reached when a null thread is passed in.
			builder.append("No broken thread, this might be a silent exception.");
		}
		return builder.toString();
	}

	private static String stackTraceToString(final Throwable throwable) {

		Throwable cause = throwable;
		final StringWriter inner = new StringWriter();
		final PrintWriter innerPW = new PrintWriter(inner);
		// printStackTrace already prints "Caused by" sections, so each cause in the chain appears
		// again as its own full trace.
		while (cause != null) {
			cause.printStackTrace(innerPW);
			cause = cause.getCause();
		}

		final String stack = inner.toString();
		innerPW.close();

		return stack;
	}

	private void sendPendingReports() {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (REPORT_LOCK) {
					// list returns null when the directory cannot be read, and that case is
					// checked below.
					final String[] fileList = application.getFilesDir().list(CRASH_FILE_FILTER);
					if ((fileList != null) && (fileList.length > 0)) {
						for (String filename : fileList) {
							Log.d(LOG_TAG, "checkAndSendReports() try to send file: " + filename);
							sendReport(filename);
						}
					}
				}
			}
		});
		thread.start();
	}

}
