/*
 * Searches contacts by keyword through a unified-authority filter URI limited to the default
 * directory, returning the caller's projection sorted by display name. For keywords of at least
 * four characters, appendSearchResults reads the Directory table of every profile and adds one row
 * per remote directory, merged after the local results. resultCount is set to the number of those
 * directory rows. Illegal-argument and cancellation failures are logged, and the method returns
 * whatever cursor was assigned before the failure, which may be null.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Directory;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UnifiedContacts;
import com.garrobex.profile.ProfileManager;
import com.garrobex.universalsearch.R;

public class ContactSearchProvider extends CursorSearchAdapter {

    private static final String TAG = ContactSearchProvider.class.getSimpleName();
    /**
     * Shorter keywords get no remote-directory rows: "anna" (4 characters) gets them, "ann" (3)
     * does not.
     */
    private static final int MIN_QUERY_LENGTH = 4;

    /**
     * Used both for the filter query and as the columns of the remote-directory MatrixCursor. Each
     * of those rows holds seven values, so the projection must have seven columns in that order.
     */
    private String[] mProjection = null;

    /**
     * Columns read from each profile's Directory table; only _ID and ACCOUNT_NAME are looked up by
     * name when rows are built.
     */
    static final String[] CONTACT_PROJECTION = new String[] {
            Directory._ID,              /* Directory id */
            Directory.DISPLAY_NAME,     /* Directory display name */
            Directory.PACKAGE_NAME,     /* Directory package name */
            Directory.TYPE_RESOURCE_ID, /* Directory type resource id */
            Directory.ACCOUNT_TYPE,     /* Remote account type */
            Directory.ACCOUNT_NAME,      /* Remote account name */
            Directory.EXPORT_SUPPORT    /* Export support */
    };

    /**
     * Construct the provider and store the projection
     *
     * @param projection user defined projection to return
     */
    public ContactSearchProvider(String[] projection){
        mProjection = projection;
    }

    @Override
    public Cursor query(Context context, String query, String requestedLimit, String offset, CancellationSignal cancellationSignal) {
        ContentResolver cr = context.getContentResolver();

        // Paging by offset is not applied to this query; a non-empty offset is only logged.
        if (offset != null && !offset.isEmpty()) {
            Logger.e(TAG, "Offset parameter to ContactAdapterProvider will not be applied: "+ offset);
        }

        // build start of uri
        Uri.Builder builderStart = UnifiedContacts.withUnifiedAuthority(ContactsContract.Contacts.CONTENT_FILTER_URI).buildUpon();
        // build middle of uri
        builderStart.appendPath(query);
        // Restricts the filter to the default directory; remote directories are added separately
        // by appendSearchResults.
        builderStart.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.DEFAULT));

        // if we have a limit, add it
        if (requestedLimit != null && !requestedLimit.isEmpty()) {
            // add on the limit query param
            builderStart.appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, requestedLimit);
        }

        String sort = new StringBuilder("display_name COLLATE LOCALIZED ASC").toString();
        Cursor c = null;
        try
        {
            c = cr.query(builderStart.build(), mProjection, null, null, sort,cancellationSignal);

            // If the filter query returned null, the remote-directory rows alone become the
            // result.
            c = appendSearchResults(context, c, mProjection, query, cancellationSignal);

        }
        catch(IllegalArgumentException e)
        {
            Logger.e(TAG, "Illegal argument to keyword query ", e);
        }
        catch(OperationCanceledException e)
        {
            Logger.e(TAG, "OperationCanceledException! ", e);
        }

        return c;
    }

    /**
     * DEFAULT and LOCAL_INVISIBLE are the local directory ids; any other id is treated as a remote
     * directory.
     */
    private static boolean isContactId(long id) {
        return id != ContactsContract.Directory.DEFAULT && id != ContactsContract.Directory.LOCAL_INVISIBLE;
    }

    public Cursor appendSearchResults(Context context, Cursor cursor, String[] projection, String query, CancellationSignal cancellationSignal) {
        if (query.length() >= MIN_QUERY_LENGTH) {
            // Add a row for remote contact search
            MatrixCursor mc = new MatrixCursor(projection);

            // queryAllProfiles gives one cursor per profile; each is closed once its rows have
            // been read.
            for (Cursor remoteDirsCursor : ProfileManager.queryAllProfiles(context, ContactsContract.Directory.CONTENT_URI,
                    CONTACT_PROJECTION, null, null, null)) {
                if (remoteDirsCursor.moveToFirst()) {
                    do {
                        // all the empty strings for those data we do not have.
                        long directoryId = remoteDirsCursor.getLong(remoteDirsCursor.getColumnIndex(Directory._ID));
                        if (isContactId(directoryId)) {
                            // Filter true contact directories , this also filters out
                            // the profiles that has unknown or null DirectoryId column.
                            String accountName = remoteDirsCursor.getString(remoteDirsCursor.getColumnIndex(Directory.ACCOUNT_NAME));
                            // The fourth value is a mime-type string marking the row as a remote
                            // search entry, and the last slot holds the profile's serial number
                            // rather than export support.
                            mc.addRow(new Object[]{
                                    directoryId,
                                    context.getString(R.string.remote_search),
                                    "", // PACKAGE_NAME
                                    "universalsearch/vnd.bb.contact.search",
                                    "", //Unused in this case
                                    accountName,
                                    ProfileManager.getProfileFromCursor(context, remoteDirsCursor).serialNumber //PROFILE_VALUE
                            });
                        }
                    } while (remoteDirsCursor.moveToNext());
                }
                remoteDirsCursor.close();
            }

            // Counts only the remote-directory rows, not the local contacts.
            resultCount = mc.getCount();

            // When both exist, the MergeCursor lists local contacts first, then the remote rows.
            if (cursor == null) {
                cursor = mc;
            } else {
                // Combine cursors if necessary
                cursor = new MergeCursor(new Cursor[] {
                        cursor, mc
                });
            }
        }
        return cursor;
    }



}
