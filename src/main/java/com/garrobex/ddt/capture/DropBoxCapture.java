/*
 * Copies every entry of one dropbox tag, starting at a given timestamp, from the system dropbox
 * service into a single log file. The argument string has the form "tag/since". The result is set
 * to a placeholder URI before any work starts. The file path replaces it only when the entry loop
 * runs to the end.
 */
package com.garrobex.ddt.capture;

import android.os.DropBoxManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.format.Time;
import android.util.Log;

import com.android.internal.os.IDropBoxManagerService;
import com.garrobex.ddt.config.DdtConstants;
import com.garrobex.ddt2.PathResolver;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DropBoxCapture extends CaptureTask<String> {

	private static final String LOG_TAG = DropBoxCapture.class.getName();

	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;
	private static final int MAX_TEXT_LENGTH = 256 * 1024;

	public DropBoxCapture(String schema) {
		super(schema);
	}

	private synchronized static IDropBoxManagerService getDropBoxService() {
		return IDropBoxManagerService.Stub.asInterface(
				ServiceManager.getService("dropbox"));
	}

	@Override
	public void run() {
		if (ENABLE_DEBUG) Log.d(LOG_TAG, "run task for " + schema);

		// The limit of 2 keeps everything after the first slash in since, so "a/b/c" gives tag "a"
		// and since "b/c". That since later fails Long.parseLong and is caught by the Throwable
		// handler.
		String files[] = args.split("/", 2);

		if(files.length != 2) {
			Log.e(LOG_TAG, "Incorrect parameters for dropbox capture.");
			return;
		}

		String tag = files[0];
		String since = files[1];

		// String.split never yields null elements, so in practice this rejects empty parts, such
		// as "/123" or "crash/".
		if(tag == null || since == null ||
				tag.isEmpty() || since.isEmpty()) {
			Log.e(LOG_TAG, "Incorrect parameters for dropbox capture.");
			return;
		}

		String resultUri = "{dropbox://" + tag + "/" + since + "}";
		// The placeholder is set first, so every early return after this point leaves it as the
		// result.
		setResult(resultUri);

		IDropBoxManagerService dbmService = getDropBoxService();

		if(dbmService == null) {
			Log.e(LOG_TAG, "Can't capture dropbox. DropBoxManagerService is NULL.");
			return;
		}

		long date = System.currentTimeMillis();
		String path = "/data/data/com.garrobex.ddt/ss/logsets_dropbox_" + tag +
				"_" + date + ".log";
		path = PathResolver.resolve(userDefinedFileName, path);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(fos == null) {
			Log.e(LOG_TAG, "Can not create file for save dropbox logs.");
			return;
		}

		try {
			Time timeObj = new Time();
			try {
				long timeStamp = Long.parseLong(since);
				// Build report body
				long token = timeStamp > 0 ? timeStamp - 1 : 0;
				DropBoxManager.Entry entry;

				while ((entry = dbmService.getNextEntry(tag, token, DdtConstants.APP_PACKAGE)) != null) {
					StringBuilder logData = new StringBuilder();
					logData.append("Tag: ").append(tag).append("\n");
					// Feeding each entry's time back as the token moves the cursor forward until
					// getNextEntry returns null.
					token = entry.getTimeMillis();
					timeObj.set(token);
					logData.append("@").append(
							timeObj.format2445()).append("\n");
					String text = entry.getText(MAX_TEXT_LENGTH);
					if (text == null) {
						// logData is written only in the else branch, so entries without text
						// leave nothing in the file.
						logData.append("Not text!");
					} else {
						logData.append("Text: ").append(text).append("\n");
						logData.append("==============\n");

						try {
							fos.write(logData.toString().getBytes());
							fos.flush();
						} catch (Exception e) {
							Log.e(LOG_TAG, "Can't write dropbox log "
									+ "to file [" + path + "] " + e.getMessage());
						}
					}
					entry.close();
				}
				// Only a completed capture reports the file path
				resultUri = path;
			} catch (RemoteException e) {
				Log.e(LOG_TAG, "Error in IDropboxManagerService: ", e);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "Unexpected exception in \"Dropbox logs\" processing: ", e);
			}

		} finally {
			/* Close stream for dropbox logs */
			try {
				// fos cannot be null here, because the null case returned before the try.
				fos.close();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Cannot close file for dropbox logs: ", e);
				// Returning here skips the final setResult, so the placeholder URI stays as the
				// result.
				return;
			}
		}

		// All entries go to one file, so return just one filepath.
		setResult(resultUri);
	}


}
