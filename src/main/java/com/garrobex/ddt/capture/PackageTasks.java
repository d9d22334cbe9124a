/*
 * Defines two capture tasks and a static initializer that sets the log tag and builds task
 * instances, some from URIs looked up by number. ManifestTask always yields the fixed string
 * "<manifest>". PathCheckTask yields its args path only when it names an existing file or
 * directory, else null.
 */
package com.garrobex.ddt.capture;

import android.util.Log;

import java.io.File;

public class PackageTasks {
    private static final  boolean ENABLE_DEBUG = true;
    private static final  boolean ENABLE_VERBOSE = true;
    private static final  boolean ENABLE_TRACE = false;
    /**
     * Assigned in the static block, which runs at class initialization, before any task's run
     * method can log with it.
     */
    public static final String LOG_TAG  ;

    public static  class ManifestTask extends CaptureTask<String> {

        public ManifestTask(String scheme) {
            super(scheme);
        }



        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for " + schema);
            setResult("<manifest>");
        }
    }

    public static class PathCheckTask extends CaptureTask<String> {
        public PathCheckTask(String scheme) {
            super(scheme);
        }



        @Override
        public void run() {
            Log.d(LOG_TAG, "run task for "+ schema);

            // A null args would make the File constructor throw NullPointerException.
            String p = args;
            File f = new File(p);
            // A path to a missing file or directory logs an error and the result is null, so
            // callers must handle null.
            if (f.isFile() || f.isDirectory()) {
                setResult(p);
            } else {
                Log.e(LOG_TAG, "file or directory doesn't exist " + p);
                setResult(null);
            }
        }
    }
    static {
        LOG_TAG = PackageTasks.class.getName();
        ManifestTask mtask = new ManifestTask("manifest");
        // One PathCheckTask class serves both the "pkg" and "file" schemes.
        PathCheckTask pkgtask = new PathCheckTask("pkg");
        PathCheckTask ftask = new PathCheckTask("file");
        CrashCapture caTask = new CrashCapture( DumpUris.getURI(4099));
        CsoBugReportCapture csoBugReportTask = new CsoBugReportCapture( DumpUris.getURI(4101));
        BugReportCapture bugReportTask = new BugReportCapture( DumpUris.getURI(4100));
        FileWriteTask fileWriteTask = new FileWriteTask( DumpUris.getURI(4102));

    }

}
