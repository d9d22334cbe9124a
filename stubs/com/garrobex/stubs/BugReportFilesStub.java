/*
 * Stands in for the device's bug report store (content://com.garrobex.ddt.bugreporter/...), whose
 * files BugReportCapture copies through the activity manager's openContentUri. A URI names a
 * report by its last path segment; the files live in dir().
 */
package com.garrobex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class BugReportFilesStub extends EmptyProvider {

    public static final String AUTHORITY = "com.garrobex.ddt.bugreporter";

    /** The folder the reports are read from. */
    public File dir() {
        File dir = new File(getContext().getFilesDir(), "bugreports");
        dir.mkdirs();
        return dir;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(dir(), new File(uri.getLastPathSegment()).getName());
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }
}
