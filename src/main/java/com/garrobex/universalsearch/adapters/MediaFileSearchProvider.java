/*
 * Searches the external files table, through a unified media authority, for non-media files whose
 * title and path both contain the keyword. A match must also have a path other than the text
 * "null", and either a MIME type outside image, audio and video, or a path ending in one of five
 * Office extensions. The limit and offset are appended to the sort order. Failures are logged and
 * return null.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;

public class MediaFileSearchProvider extends CursorSearchAdapter{

    private static final String TAG = MediaFileSearchProvider.class.getSimpleName();
    private final String[] PROJECTION = { MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE};
    private static final String EXTERNAL_VOLUME = "external";
    /**
     * In MediaStore, media_type 0 is MEDIA_TYPE_NONE, which leaves out images, audio, video and
     * playlists.
     */
    private final String MEDIA_TYPE_SELECTION = "media_type = 0";
    private final String TITLE_SELECTION = MediaStore.Files.FileColumns.TITLE + " LIKE ?";
    private final String DATA_SELECTION = MediaStore.Files.FileColumns.DATA + " LIKE ?";
    /**
     * The third selection argument binds this to the string "null", so rows whose path is that
     * literal text are excluded.
     */
    private final String NOT_PATH_SELECTION = MediaStore.Files.FileColumns.DATA + " != ?";

    private final String MIME_SELECTION =
            MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE \"null\" AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE \"image/%\" AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE \"audio/%\" AND "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE \"video/%\"";

    /**
     * This is ORed with MIME_SELECTION inside parentheses, so these documents match even when
     * their MIME type would be excluded.
     */
    private final String DOCUMENT_SELECTION =
            MediaStore.Files.FileColumns.DATA + " LIKE \"%.pptx\" OR "
            + MediaStore.Files.FileColumns.DATA + " LIKE \"%.docx\" OR "
            + MediaStore.Files.FileColumns.DATA + " LIKE \"%.xlsx\" OR "
            + MediaStore.Files.FileColumns.DATA + " LIKE \"%.ppsx\" OR "
            + MediaStore.Files.FileColumns.DATA + " LIKE \"%.potx\"";


    @Override
    public Cursor query(Context context, String query, String requestedLimit, String offset, CancellationSignal cancellationSignal) {

        ContentResolver cr = context.getContentResolver();
        Cursor c=null;
        String sort = MediaStore.Files.FileColumns.TITLE + " ASC";
        StringBuilder sortParam= new StringBuilder();
        sortParam.append(sort);
        // only plain numbers are appended to the sort order
        if(requestedLimit != null && !requestedLimit.isEmpty() && TextUtils.isDigitsOnly(requestedLimit)){
            sortParam.append(" LIMIT "+requestedLimit);
            if(offset != null && !offset.isEmpty() && TextUtils.isDigitsOnly(offset)){
                sortParam.append(" OFFSET "+offset);
            }
        }

        sort=sortParam.toString();
        // The arguments fill the placeholders in order: title LIKE, path LIKE, path !=. The
        // keyword "rep" becomes "%rep%".
        String[] selArgs = {"%" + query + "%", "%" + query + "%", "null"};
        String selection = MEDIA_TYPE_SELECTION + " AND " + TITLE_SELECTION + " AND " + DATA_SELECTION + " AND " + NOT_PATH_SELECTION
                + " AND (" + MIME_SELECTION + " OR " + DOCUMENT_SELECTION + ")";

        Uri uri = UriAuthorities.withAuthority(MediaStore.Files.getContentUri(EXTERNAL_VOLUME),"com.garrobex.unified.media.provider");

        try {
            c =  cr.query(uri, PROJECTION , selection , selArgs , sort , cancellationSignal);
        }
        catch(OperationCanceledException e)
        {
            Logger.e(TAG, "OperationCanceledException! ", e);
        }
        catch(Exception e)
        {
            Logger.e(TAG, "Exception occured during keyword query ", e);
        }


        return c;

    }


}
