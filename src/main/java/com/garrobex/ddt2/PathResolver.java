package com.garrobex.ddt2;

import com.garrobex.ddt.config.DdtConstants;

import java.io.File;

/**
 * Builds the paths the capture tasks write to. The tasks name paths under DdtConstants.DDT_DATA_DIR;
 * where that directory does not exist (a host that is not the DDT device app) the same tree is
 * placed under java.io.tmpdir instead.
 */
public final class PathResolver {

    /**
     * Resolved once, on first use and under the class lock, then fixed for the life of the
     * process.
     */
    private static String dataDir;

    private PathResolver() {
    }

    /** The directory that stands for DdtConstants.DDT_DATA_DIR here. */
    private static synchronized String dataDir() {
        if (dataDir == null) {
            if (new File(DdtConstants.DDT_DATA_DIR).isDirectory()) {
                dataDir = DdtConstants.DDT_DATA_DIR;
            } else {
                // Fallback root is <tmpdir>/<APP_PACKAGE>; the field must be set here before
                // relocate runs below.
                dataDir = new File(System.getProperty("java.io.tmpdir"), DdtConstants.APP_PACKAGE).getAbsolutePath();
                // the storage tree the tasks expect to find
                new File(relocate(DdtConstants.BUGREPORTS_DIR)).mkdirs();
                new File(relocate(DdtConstants.RAMDUMP_DIR)).mkdirs();
            }
        }
        return dataDir;
    }

    private static String relocate(String path) {
        // Precondition: path starts with DDT_DATA_DIR and dataDir is set. E.g. with DDT_DATA_DIR
        // "/data/ddt" and dataDir "/tmp/p", "/data/ddt/logs/a" becomes "/tmp/p/logs/a".
        return dataDir + path.substring(DdtConstants.DDT_DATA_DIR.length());
    }

    /**
     * @return the full path of the file in the storage directory: the user's name if given, else
     * defaultName
     */
    public static String buildPath(String userDefinedFileName, String defaultName) {
        // STORAGE_PATH goes through resolve so it is relocated like any other path under
        // DDT_DATA_DIR.
        return resolve(null, DdtConstants.STORAGE_PATH) + File.separator
                + resolveFileName(userDefinedFileName, defaultName);
    }

    /** Replaces each character that is not safe in a file name with '_'. */
    public static String toFileName(String s) {
        // Null gives ""; e.g. "bug report:1.txt" becomes "bug_report_1.txt".
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String resolveFileName(String userDefinedFileName, String name) {
        return userDefinedFileName != null ? userDefinedFileName : name;
    }

    /**
     * @return the path with its file name replaced by the user's name when one is given; a path
     * under DdtConstants.DDT_DATA_DIR is placed where that directory stands here
     */
    public static String resolve(String userDefinedFileName, String pathOrName) {
        String path = pathOrName;
        if (path != null && path.startsWith(DdtConstants.DDT_DATA_DIR)) {
            // Called for its side effect: it sets dataDir, which relocate reads.
            dataDir();
            path = relocate(path);
        }
        // A null path stays null; without a user name the relocated path is returned unchanged.
        if (userDefinedFileName == null || path == null) {
            return path;
        }
        String parent = new File(path).getParent();
        // A bare name has no parent, so the user's name replaces it outright.
        return parent == null ? userDefinedFileName : parent + File.separator + userDefinedFileName;
    }
}
