/*
 * Copies a file exposed behind a content URI into a bugreports directory and reports the copied
 * path as the task result. run rebuilds the URI from the schema and args, and gets a descriptor
 * from the activity manager through openUriDescriptor. It then derives a relative name from the
 * last one or two path segments and copies the whole file with a channel transfer. Any failure is
 * logged and leaves the result null.
 */
package com.garrobex.ddt.capture;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.util.Log;

import com.garrobex.ddt2.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class BugReportCapture extends CaptureTask<String> {
	
	private static final String LOG_TAG = BugReportCapture.class.getName();
	
	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;

	public BugReportCapture(String schema) {
		super(schema);
	}
	
	@Override
	public void run() {
		Uri u = Uri.parse(schema + "://" + args);
		Log.d(LOG_TAG, "URI: " + u.toString());
		
		try{
			try (ParcelFileDescriptor fdSrc = openUriDescriptor(u)) {
				if(fdSrc != null) {
					List<String> pathSegments = u.getPathSegments();
					String fileName = pathSegments.get(pathSegments.size() - 1);
					// With the segments [reports, dir, r.zip] the name becomes "dir/r.zip"; with
					// only [reports, r.zip] it stays "r.zip".
					if(pathSegments.size() > 2){
						fileName = pathSegments.get(pathSegments.size() - 2) + "/" + fileName;
					}
					File baseDir = new File(PathResolver.resolve(null, "/data/data/com.garrobex.ddt/ss/storage/bugreports"));
					File newFile = new File(baseDir, fileName);
					// The canonical check rejects names such as "../x" that resolve outside
					// baseDir, and the trailing separator stops a sibling such as "bugreports2"
					// from passing.
					if (!newFile.getCanonicalPath().startsWith(
							baseDir.getCanonicalPath() + File.separator)) {
						Log.e(LOG_TAG, "Bugreport file name is outside the bugreports directory: " + fileName);
						return;
					}
					String filePath = newFile.getAbsolutePath();
					
					// Needed because the name may carry a subdirectory.
					newFile.getParentFile().mkdirs(); //ensure directory is there
					
					Log.d(LOG_TAG, "Copying bugreport's " + u.getLastPathSegment() + " file to " + filePath);
					try (FileOutputStream out = new FileOutputStream(newFile)) {
						try (FileInputStream in = new FileInputStream(fdSrc.getFileDescriptor())) {
							FileChannel dest = out.getChannel();
							FileChannel src = in.getChannel();
							src.transferTo(0, src.size(), dest);
							Log.d(LOG_TAG, "write completed....");
							// Set only after transferTo returns, so a failed copy leaves the null
							// that execute set.
							setResult(filePath);
						}
					} catch(IOException e){
						Log.e(LOG_TAG, "Cannot copy file.", e);
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot copy URI.", e);
		}
	}
	
	
	
	/**
	 * Returns null instead of throwing on any failure, and run treats null as nothing to copy.
	 */
	private static ParcelFileDescriptor openUriDescriptor(Uri uri) {
		ParcelFileDescriptor fdSrc = null;
		try {
			IActivityManager am = getActivityManager();
	    	fdSrc = am.openContentUri(uri.toString());
			
	    } catch(Exception e) {
	    	Log.e(LOG_TAG, "Failed to get a file descriptor.", e);
	    }		
	    return fdSrc;
	}
	
	/**
	 * Get service Activity Manager
	 * @return Activity Manager
	 */
	private static IActivityManager getActivityManager() {
		return ActivityManagerNative.asInterface(
				ServiceManager.getService("activity"));
	}
}
