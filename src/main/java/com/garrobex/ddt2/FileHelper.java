package com.garrobex.ddt2;

import java.io.File;
import java.io.IOException;

/**
 * File creation for the capture tasks.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * Creates the file and its missing parent directories; an existing file is kept.
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists, which would throw here.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent.getAbsolutePath());
        }
        // An existing file is returned untouched, not truncated.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create file " + file.getAbsolutePath());
        }
        return file;
    }
}
