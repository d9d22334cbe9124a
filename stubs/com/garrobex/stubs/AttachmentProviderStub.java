/*
 * Stand-in for the attachment provider (authority com.garrobex.attachment.provider) of the
 * messaging app: it keeps attachment files under content://AUTHORITY/<account>/<name>/RAW and
 * content://AUTHORITY/TMP_<name>, and refuses to overwrite a file that already exists.
 */
package com.garrobex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class AttachmentProviderStub extends EmptyProvider {

    public static final String AUTHORITY = "com.garrobex.attachment.provider";

    /**
     * The file an attachment URI names.
     */
    public File fileFor(Uri uri) {
        File file = new File(getContext().getFilesDir(), "attachments");
        for (String segment : uri.getPathSegments()) {
            file = new File(file, segment);
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final File file = fileFor(uri);
        if (mode.contains("w")) {
            if (file.exists()) {
                throw new FileNotFoundException("File already exists");
            }
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }
}
