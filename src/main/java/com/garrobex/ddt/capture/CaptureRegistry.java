/*
 * Keeps one process-wide map from schema to capture task. Each task adds itself here from the
 * CaptureTask constructor, and CaptureRunner finds it by schema.
 */
package com.garrobex.ddt.capture;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CaptureRegistry {

	private static final String LOG_TAG = CaptureRunner.class.getName();

	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;

	private static HashMap<String, CaptureTask<Object>> registry = new HashMap<String, CaptureTask<Object>>();

	/**
	 * The first task registered for a schema wins; a duplicate returns false and leaves the
	 * existing mapping in place.
	 */
	public static boolean register(String schema, CaptureTask<Object> task) {
		if(CaptureRegistry.registry.containsKey(schema))
			return false;
		CaptureRegistry.registry.put(schema, task);
		return true;
	}

	/**
	 * Returns null for an unknown schema, and runCapture logs that as having no capturer.
	 */
	public static CaptureTask<Object> lookup(String schema) {
		if (CaptureRegistry.registry.containsKey(schema))
			return CaptureRegistry.registry.get(schema);
		return null;
	}

	public static void list() {
		Set<String> schemas = CaptureRegistry.registry.keySet();
		Iterator<String> it = schemas.iterator();
		while (it.hasNext()) {
			String schema = it.next();
			CaptureRegistry.registry.get(schema);
		}
	}

}
