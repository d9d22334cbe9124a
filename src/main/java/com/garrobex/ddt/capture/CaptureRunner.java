package com.garrobex.ddt.capture;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureRunner {

	private static final String LOG_TAG = CaptureRunner.class.getName();

	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;

	public static final String RAMDUMP_KEY = DumpUris.getURI(CaptureTypes.CODE_5);
	public static final String NONRAMDUMP_KEY = "nonramdump";

	/**
	 * runCapture does not clear this map, so direct calls keep adding to whatever the last batch
	 * left.
	 */
	HashMap<String,ArrayList<Object>> results = new HashMap<String,ArrayList<Object>>();

	public CaptureRunner() {
		try {
			// Class.forName initializes these classes, so any registrations done in their static
			// initializers are in place before the first lookup.
			Class.forName(PackageTasks.class.getName());
			Class.forName(DiagnosticsCollector.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public HashMap<String,ArrayList<Object>> captureByUriCode(int code, String postfix, Object info){
		results.clear();
		String uriString = DumpUris.getURI(code);
		// getURI is compared against the string "null" as its no-match value.
		if(uriString.equals("null")) {
			Log.e(LOG_TAG, "Big bada boom... no match!");
			return results;
		}
		try{
			runCapture(uriString + "://"+(postfix==null?"":postfix), null, info);
		} catch(Exception e){
			e.printStackTrace();
		}
		return results;
	}

	public CaptureTask<Object> runCapture(String uriString, String userDefinedFileName, Object info) {
		CaptureTask<Object> task = null;
		Uri uri = Uri.parse(uriString);
		String schema = uri.getScheme();
		Log.d(LOG_TAG, "Got schema: " + schema);
		String args = uri.getSchemeSpecificPart().substring(2);
		Log.d(LOG_TAG, "Got args: " + args);
		// dmesg requests are redirected to the capturer registered for code 14
		String cmd = args.trim();
		if(DumpUris.getURI(CaptureTypes.CODE_11).equals(schema) &&
				(DiagnosticsCollector.COMMAND_DMESG.equals(cmd)
						||
				 DiagnosticsCollector.DMESG_PATH.equals(cmd))){
			// The arguments are cleared, so the target task is not given the dmesg command or
			// path.
			args = "";
			schema = DumpUris.getURI(CaptureTypes.CODE_14);
		}

		task = CaptureRegistry.lookup(schema);
		if(task != null){
			Object result = task.execute(args, userDefinedFileName, info);

			if(result!=null){

				String key = NONRAMDUMP_KEY;
				// Only the task whose schema is the code 5 URI goes into the ramdump list; every
				// other result is filed under "nonramdump".
				if(RAMDUMP_KEY.equals(task.schema)){
					key = RAMDUMP_KEY;
				}

				if(!results.containsKey(key)){
					results.put(key, new ArrayList<Object>());
				}

				// List results are appended whole, duplicates included, while a single result is
				// skipped when an equal one is already there.
				if(result instanceof ArrayList<?>) 
					results.get(key).addAll((ArrayList<?>)result);
				else
					if (!results.get(key).contains(result))
						results.get(key).add(result);
			}
		}
		else
			Log.e(LOG_TAG, "No capturer for schema: " + schema);
		return task;
	}

	public HashMap<String,ArrayList<Object>> runJsonTasks(String json, Object additionalInfo) {
		results.clear();
		JSONArray uris;
		try {
			uris = new JSONArray(json);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Parsing JSON array failed: ", e);
			return results;
		}

		for (int i = 0; i < uris.length(); i++) {
			String uriString, filePathName = null;
			JSONObject jsonObject = null;
			try {
				uriString = uris.getString(i);
			} catch (JSONException e1) {
				Log.e(LOG_TAG, "Error parsing JSON string (skipped): ", e1);
				continue;
			}
			try {
				jsonObject = new JSONObject(uriString);
			} catch (JSONException e) {
				// not an object, so assume it's just a string
			}
			if (jsonObject != null) {
				Iterator<String> keys = jsonObject.keys();
				if (jsonObject.length() != 1 || !keys.hasNext()){
					Log.e(LOG_TAG, "Error: JSON object should have only one name/value pair (skipped): " + jsonObject.toString());
					continue;
				}
				filePathName = keys.next();
				if (filePathName.indexOf(File.separatorChar) != -1) {
					Log.e(LOG_TAG, "Error: JSON object file name should not include the path (skipped): " + filePathName);
					continue;
				}
				try {
					uriString = jsonObject.getString(filePathName);
				} catch (JSONException e1) {
					Log.e(LOG_TAG, "Error parsing JSON object (skipped): ", e1);
					continue;
				}
			}
			try {
				runCapture(uriString, filePathName, null);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed to run task: "+uriString, e);
			}
		}
		return results;
	}

	public static void runDefaultCaptures() {
		// The org.json parser accepts these single-quoted strings.
		String defaults = "[ 'dumpsys://power', 'dumpsys://cpuinfo', 'pkg://apitest.sh' ]";
		new CaptureRunner().runJsonTasks(defaults, null);
	}

	public static void runJson(String json) {
		new CaptureRunner().runJsonTasks(json, null);
	}

	public static void main(String[] args) {
		Log.d(LOG_TAG, "Starting...");
		runDefaultCaptures();
	}
}
