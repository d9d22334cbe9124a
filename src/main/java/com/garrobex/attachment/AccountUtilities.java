package com.garrobex.attachment;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.garrobex.account.AccountAttributeStore;
import com.garrobex.account.AccountError;
import com.garrobex.common.CommonConstants;
import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.EntityLinkContract;
import com.garrobex.contract.UriUtils;
import com.garrobex.message.service.AccountAttributeValue;
import com.garrobex.message.service.AccountValue;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.ProviderContracts;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * General utility class for defining and using static utility methods dealing with accounts.
 */
public final class AccountUtilities {

    private static final String TAG = "AccountUtilities";
    /**
     * Bind arguments go in this order: account id, then attribute name.
     */
    private static final String ACCOUNT_KEY_NAME_SELECTION = "account_key = ? AND name = ? ";
    private static final String[] VALUE_PROJECTION = {
            "value"
    };

    /**
     * Maps account id to profile and is filled by getProfileValue. Nothing in this class removes
     * entries, so once cached, a profile is not read again for that account id.
     */
    @VisibleForTesting
    static ConcurrentHashMap<Long, ProfileValue> PROFILE_CACHE = new ConcurrentHashMap<>();

    private AccountUtilities() {
    }

    /**
     * Determine if the given account is able to sync the provider authority
     *
     * @param accountName The name of the account
     * @param accountType The account type
     * @return {@code true} if the authority can be synced
     */
    public static boolean isAccountSyncable(
            final String accountName,
            final String accountType) {
        final Account account = new Account(accountName, accountType);

        final String authority = ProviderContracts.AUTHORITY;

        // getIsSyncable returns a positive value for syncable, 0 for not syncable and a negative
        // value when unknown; only a positive value counts.
        return ContentResolver.getIsSyncable(account, authority) > 0;
    }

    /**
     * Request a sync now unless a sync is already active or pending.
     *
     * @param account The account to sync
     * @return {@code true} if the sync was requested.
     */
    public static boolean requestSyncNow(final Account account) {
        // Passes true, so an active sync also blocks the request.
        return requestSyncIfIdle(account, true);
    }

    /**
     * Request a sync now unless a sync is already active or pending.
     *
     * @param accountName The account name
     * @param accountType The account type
     * @return {@code true} if the sync was requested.
     */
    public static boolean requestSyncNowByName(
            final String accountName,
            final String accountType) {
        final Account account = new Account(accountName, accountType);
        return requestSyncIfIdle(account, true);
    }

    /**
     * Request a sync now, force the sync and/or respect the active sync flag
     *
     * @param accountName The account name to sync
     * @param accountType The account type to sync
     * @param checkSyncFlag {@code true} to not start/queue a sync request if one is already syncing
     * @return {@code true} if a sync was queued/started {@code false} if not
     */
    public static boolean requestSyncForAccountFlag(final String accountName,
                                                    final String accountType,
                                                    final boolean checkSyncFlag) {
        final Account account = new Account(accountName, accountType);
        return requestSyncIfIdle(account, checkSyncFlag);
    }

    /**
     * Request a sync if the account is syncable and no sync is pending or
     * (when checked) active. Otherwise the sync request is ignored.
     *
     * @param account The account to sync
     * @param checkSyncFlag {@code true} to not start/queue a sync request if one is already syncing
     * @return {@code true} if the sync was requested.
     */
    public static boolean requestSyncIfIdle(final Account account,
                                            final boolean checkSyncFlag) {

        boolean result = false;
        final Bundle extras = new Bundle();
        // MANUAL makes the request ignore the auto-sync setting and backoff; EXPEDITED puts it
        // ahead of queued syncs.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        final String authority = ProviderContracts.AUTHORITY;

        final int isSyncable = ContentResolver.getIsSyncable(account, authority);

        // The sync is active if we're told to check, and it's active
        final boolean isActive = checkSyncFlag && ContentResolver.isSyncActive(account, authority);

        // A pending sync always blocks the request, whatever checkSyncFlag says.
        final boolean isPending = ContentResolver.isSyncPending(account, authority);

        // Returns false without requesting when the account is not syncable for
        // ProviderContracts.AUTHORITY, or when a sync is already queued or, if checked, running.
        if (isSyncable > 0 && !isActive && !isPending) {
            Logger.debug(Logger.TAG, "Request sync for account %s", account.name);

            ContentResolver.requestSync(account, authority, extras);
            result = true;
        }
        return result;
    }

    /**
     * Method to open the settings to add an account for the given authority
     * @param context The activity context.
     * @param authority The authority name
     * @return {@code true} if the settings could be opened, {@code false} if not.
     */
    public static boolean openSyncSettingsForAuthority(final Context context, final String authority) {
        // The single authority becomes the EXTRA_AUTHORITIES filter of the add-account screen.
        return openAddAccountSettings(context,
                new String[] {authority}, null);
    }

    /**
     * Function to open the system settings to add an account for the given authorities
     * @param context               The activity context.
     * @param authorities              The authorities to pass to the settings
     * @param accountAuthenticators not used
     * @return {@code true} if the settings could be opened, {@code false} if not.
     */
    public static boolean openAddAccountSettings(final Context context,
                                                 final String[] authorities,
                                                 final String[] accountAuthenticators) {

        boolean result = false;
        final Intent intent =
                new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);

        intent.putExtra(Settings.EXTRA_AUTHORITIES, authorities);

        // A missing settings activity is logged and reported as false instead of throwing.
        try {
            context.startActivity(intent);
            result = true;
        } catch (final ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.getMessage());
        }
        return result;
    }

    /**
     * Open the Android sync settings for the given authorities.
     *
     * @param context The activity context
     * @param authorities The authorities to select, null will open generic Android settings.
     * @return {@code true} if the settings dialog could be opened, {@code false} if not.
     */
    public static boolean openSyncSettings(
            final Context context,
            final String[] authorities) {
        boolean result = false;
        final Intent intent =
                new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        // Without EXTRA_AUTHORITIES the sync settings screen is shown unfiltered.
        if (authorities != null ) {
            intent.putExtra(Settings.EXTRA_AUTHORITIES, authorities);
        }

        try {
            context.startActivity(intent);
            result = true;
        } catch (final ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.getMessage());
        }
        return result;
    }

    /**
     * Method to create a query for accounts
     *
     * @return the new content query
     */
    public static ContentQuery buildAccountQuery() {
        final ContentQueryBuilder queryBuilder = new ContentQueryBuilder();

        // No selection is set, so the query covers every row the status table returns.
        queryBuilder.select(
                EntityLinkContract.AccountTable.PROJECTION_SUMMARY).from(
                        UriUtils.withProviderAuthority(EntityLinkContract.AccountTable.CONTENT_URI));
        return queryBuilder.build();
    }

    /**
     * Build a query for a particular account
     * @param accountId the account id to query
     * @return new query object
     */
    public static ContentQuery buildAccountQueryById(final long accountId) {
        final ContentQueryBuilder queryBuilder = new ContentQueryBuilder();

        // The id becomes the last path segment, e.g. id 42 gives <CONTENT_URI>/42. The authority
        // is not swapped here, unlike buildAccountQuery.
        queryBuilder.select(
                EntityLinkContract.AccountTable.PROJECTION_SUMMARY).from(Uri.parse(
                EntityLinkContract.AccountTable.CONTENT_URI + "/" + String.valueOf(accountId)));
        return queryBuilder.build();
    }

    /**
     * Utility method for getting an account profile, this should be used when the
     * caller already has a valid account _id, and just needs to resolve the profile
     * for the account. Results are cached per account id.
     *
     * @param context The application context
     * @param accountId The account id to use
     * @return The value of the account profile column for the account or null.
     */
    public static ProfileValue getProfileValue(final Context context, final long accountId) {

        // The get and the put below are separate steps, so two threads missing at once both query,
        // and the later put wins.
        ProfileValue profile = PROFILE_CACHE.get(accountId);

        if (profile == null) {
            final Cursor cursor = context.getContentResolver().query(
                    UriUtils.withProviderAuthority(EntityLinkContract.AccountTable.CONTENT_URI),
                    new String[]{
                            "profile_id"
                    },
                    "_id=?",
                    new String[]{
                            String.valueOf(accountId)
                    },
                    null);

            if (cursor != null) {
                try {
                    // When no row matches, null is returned and nothing is cached, so the next
                    // call queries again.
                    if (cursor.moveToFirst()) {
                        profile = new AccountValue(cursor).profile;
                        // ConcurrentHashMap rejects null values, so this put throws if the row
                        // yields a null profile.
                        PROFILE_CACHE.put(accountId, profile);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                // A null cursor is only logged; null is returned and nothing is cached.
                Logger.error(
                        CommonConstants.LOG_TAG,
                        "%s - null database cursor",
                        Logger.callerName());
            }
        }

        return profile;
    }

    /**
     * Method to start sync operations for all accounts
     *
     * @param context the application context
     */
    public static void syncAllAccounts(final Context context) {
        try {
            // Any exception from loading or requesting is logged here and not rethrown. One
            // failure skips the remaining accounts but does not reach the caller.
            final List<AccountValue> accounts = loadAccountValues(context);

            // An empty list is only logged; the loop below then does nothing.
            if(accounts.size() == 0){
                Logger.info(Logger.TAG, "syncAllAccounts - no accounts found");
            }

            for(AccountValue account : accounts){
                Logger.verbose(Logger.TAG, "Try to sync account %s", account.mName);
                // checkSyncFlag is true, so an account already syncing or pending is skipped.
                requestSyncIfIdle(new Account(account.mName, account.accountType), true);
            }
        } catch(Exception e){
            Logger.error(Logger.TAG, e, "Unable to start a sync of messaging accounts due to exception: " + e.getMessage());
        }
    }

    public static int countAccounts(Context context) {
        return AccountValue.count(context);
    }

    /**
     * Load all of the messaging accounts
     * @param context the application context
     * @return a list of messaging accounts
     */
    private static List<AccountValue> loadAccountValues(final Context context) {
        Cursor cursor = context.getContentResolver()
                .query(EntityLinkContract.AccountTable.CONTENT_URI, EntityLinkContract.AccountTable.PROJECTION, null, null, null);

        // Collections.emptyList() is immutable; callers must not add to the returned list.
        if (cursor == null) {
            return Collections.emptyList();
        } else {
            final List<AccountValue> items = new ArrayList<>();
            try {
                // The cursor is closed in finally even if fromCursor throws; items read so far are
                // lost with the exception.
                while(cursor.moveToNext()) {
                    AccountValue item = new AccountValue();
                    item.fromCursor(cursor);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
            return items;
        }
    }

    /**
     * Locate the value for the AccountSubType if it exists
     *
     * @param context the application context
     * @param accountId the account id to query
     * @return the string value of the subtype, or null if not present.
     */
    public static String getAccountSubType(final Context context,
                                           final long accountId) {
        String accountSubType = null;
        final Cursor cursor = context.getContentResolver().query(
                UriUtils.withProviderAuthority(EntityLinkContract.Attributes.CONTENT_URI),
                VALUE_PROJECTION,
                ACCOUNT_KEY_NAME_SELECTION,
                new String[] {String.valueOf(accountId), "AccountSubType"},
                null);

        // Only the first matching row is read; further rows with the same account key and name are
        // ignored.
        if (cursor != null && !cursor.isClosed()) {
            try {
                if (cursor.moveToFirst()) {
                    accountSubType = cursor.getString(cursor.getColumnIndex("value"));
                }
            } finally {
                cursor.close();
            }
        }
        return accountSubType;
    }

    /**
     * Request a sync of the given account in the profile resolved from the cursor.
     *
     * @param context the application context
     * @param cursor the cursor used to resolve the profile
     * @param account the Android Account reference to use
     * @param checkSyncFlag should the check to not queue/start active sync requests
     * @return {@code true} if the request was started/queued {@code false} if not
     */
    public static boolean requestSyncFromCursor(final Context context,
                                                final Cursor cursor,
                                                final Account account,
                                                final boolean checkSyncFlag) {
        // The profile is resolved from the cursor first, and every check below is made for that
        // profile's serial number.
        long profileSerialNumber = ProfileManager.getProfileFromCursor(context, cursor).serialNumber;

        final Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Besides MANUAL and EXPEDITED as in requestSyncIfIdle, this request carries the
        // __ui_refresh__ extra.
        extras.putBoolean("__ui_refresh__", true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        boolean result = false;

        final String authority = ProviderContracts.AUTHORITY;

        final int isSyncable = ProfileManager.getIsSyncableForProfile(context, profileSerialNumber, account, authority);

        // The sync is active if we are told to check, and it's active
        final boolean isActive = checkSyncFlag &&
                ProfileManager.isSyncActiveForProfile(context, profileSerialNumber, account, authority);

        final boolean isPending = ProfileManager.isSyncPendingForProfile(context, profileSerialNumber, account, authority);

        // Same gate as requestSyncIfIdle: syncable, not pending, and not active when checkSyncFlag
        // is set.
        if (isSyncable > 0 && !isActive && !isPending) {
            Logger.debug(Logger.TAG, "Request sync for account %s", account.name);

            ProfileManager.requestSyncForProfile(context, profileSerialNumber, account, authority, extras);

            result = true;
        }

        return result;
    }

    /**
     * Request a sync of the given account in the profile resolved from the cursor.
     *
     * @param context the application context
     * @param cursor the cursor used to resolve the profile
     * @param account the Android Account reference to use
     * @param checkSyncFlag should the check to not queue/start active sync requests
     * @param isUi not used
     * @return {@code true} if the request was started/queued {@code false} if not
     */
    public static boolean requestSyncFromCursorUi(final Context context,
                                                  final Cursor cursor,
                                                  final Account account,
                                                  final boolean checkSyncFlag,
                                                  boolean isUi) {
        // Identical to requestSyncFromCursor; isUi does not change the extras or the checks.
        long profileSerialNumber = ProfileManager.getProfileFromCursor(context, cursor).serialNumber;

        final Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean("__ui_refresh__", true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        boolean result = false;

        final String authority = ProviderContracts.AUTHORITY;

        final int isSyncable = ProfileManager.getIsSyncableForProfile(context, profileSerialNumber, account, authority);

        // The sync is active if we are told to check, and it's active
        final boolean isActive = checkSyncFlag &&
                ProfileManager.isSyncActiveForProfile(context, profileSerialNumber, account, authority);

        final boolean isPending = ProfileManager.isSyncPendingForProfile(context, profileSerialNumber, account, authority);

        if (isSyncable > 0 && !isActive && !isPending) {
            Logger.debug(Logger.TAG, "Request sync for account %s", account.name);

            ProfileManager.requestSyncForProfile(context, profileSerialNumber, account, authority, extras);

            result = true;
        }

        return result;
    }

    /**
     * Load an existing error or add a new {@code AccountError}
     * object to the account
     *
     * @param context the application context
     * @param accountId the account id to attach the error object to
     * @param errorType the error type to use
     * @param errorSubtype the error subtype code to use
     * @param errorCode not used; the stored error code is -1
     * @param errorMessage the optional error message to use
     */
    public static void setAccountError(final Context context,
                                       final long accountId,
                                       final AccountError.ErrorType errorType,
                                       final AccountError.ErrorSubtype errorSubtype,
                                       final int errorCode,
                                       final String errorMessage) {
        // Nothing is written when the account id is unknown; only a warning is logged.
        final AccountValue account = AccountValue.loadByIdWithAttributes(context, accountId);
        if(account == null) {
            Logger.warn(Logger.TAG, "non-existent account id %d", accountId);
        } else {
            AccountError accountError = getAccountError(context, accountId);

            // An existing error is overwritten in place and keeps its account id; both branches
            // pass the error's attributes to the account.
            if (accountError == null) {
                //add the AccountError information as attribute;
                accountError = new AccountError(accountId, errorType, errorSubtype, -1, errorMessage);
                account.addAttributes(accountError.toAttributes());
            } else {
                accountError.errorType = errorType;
                accountError.errorSubtype = errorSubtype;
                accountError.errorCode = -1;
                accountError.mErrorMessage = errorMessage;

                //update the AccountError information as attribute;
                account.addAttributes(accountError.toAttributes());
            }

            //add AccountError in the AccountAttributes
            accountError.saveAttributes(context);

            account.save(context);
        }
    }

    /**
     * Load an existing error or add a new {@code AccountError}
     * object to the account
     *
     * @param context the application context
     * @param accountId the account id to attach the error object to
     * @param errorType the error type to use
     * @param errorSubtype the error subtype code to use
     * @param errorMessage the optional error message to use
     */
    public static void setAccountErrorDefault(final Context context,
                                              final long accountId,
                                              final AccountError.ErrorType errorType,
                                              final AccountError.ErrorSubtype errorSubtype,
                                              final String errorMessage) {
        // Same steps as setAccountError, without the errorCode parameter; the stored code is -1
        // here too.
        final AccountValue account = AccountValue.loadByIdWithAttributes(context, accountId);
        if(account == null) {
            Logger.warn(Logger.TAG, "non-existent account id %d", accountId);
        } else {
            AccountError accountError = getAccountError(context, accountId);

            if (accountError == null) {
                //add the AccountError information as attribute;
                accountError = new AccountError(accountId, errorType, errorSubtype, -1, errorMessage);
                account.addAttributes(accountError.toAttributes());
            } else {
                accountError.errorType = errorType;
                accountError.errorSubtype = errorSubtype;
                accountError.errorCode = -1;
                accountError.mErrorMessage = errorMessage;

                //update the AccountError information as attribute;
                account.addAttributes(accountError.toAttributes());
            }

            //add AccountError in the AccountAttributes
            accountError.saveAttributes(context);

            account.save(context);
        }
    }

    /**
     * Clear the account error information for the requested account id if it exists
     *
     * @param context the application context
     * @param accountId the account id to clear data for
     */
    public static void clearAccountError(final Context context, final long accountId) {
        final AccountValue account = AccountValue.loadByIdWithAttributes(context, accountId);
        if(account == null) {
            Logger.warn(Logger.TAG, "non-existent account id %d", accountId);
        } else {
            // Deletes only when an error can be read back. The delete removes every attribute row
            // of pim_type AccountError for this account.
            if (getAccountError(context, accountId) != null) {

                final String[] accountArgs = new String[]{
                        Long.toString(accountId), "AccountError"
                };


                context.getContentResolver().delete(
                        EntityLinkContract.Attributes.CONTENT_URI, "account_key=? AND pim_type=?", accountArgs);
            }
        }
    }

    /**
     * Method that will get a valid {@code AccountError} object for the specified
     * account IF it exists in the database.
     *
     * @param context the application context
     * @param accountId the account id to query for.
     * @return an AccountError object, or null if one is not available
     */
    public static AccountError getAccountError(Context context, final long accountId) {
        AccountError accountError = null;
        final AccountAttributeStore accountAttributeStore = new AccountAttributeStore(context);
        final HashMap<String, AccountAttributeValue> accountErrorList =
                accountAttributeStore.getAttributes("AccountError",
                        accountId);

        // An empty map means no stored error, and null is returned. A non-empty map must hold
        // ErrorType, ErrorSubtype, ErrorCode and ErrorMessage; otherwise get returns null and
        // .valueBytes throws NullPointerException.
        if (!accountErrorList.isEmpty()) {

            accountError = new AccountError();
            accountError.accountId = accountId;

            // Values are stored as UTF-8 decimal text, e.g. the bytes "2" parse to 2. Text that is
            // not an integer throws NumberFormatException.
            int i = new Integer(new String(
                    accountErrorList.get("ErrorType").valueBytes,
                    StandardCharsets.UTF_8));
            // Types are stored by ordinal, so reordering or inserting ErrorType constants changes
            // what stored values mean. An ordinal with no match leaves errorType null.
            for (AccountError.ErrorType type : AccountError.ErrorType.values()) {
                if (type.ordinal() == i) {
                    accountError.errorType = type;
                    break;
                }
            }

            i = new Integer(new String(
                    accountErrorList.get("ErrorSubtype").valueBytes,
                    StandardCharsets.UTF_8));
            // Same ordinal rule as ErrorType; an ordinal with no match leaves errorSubtype null.
            for (AccountError.ErrorSubtype subtype : AccountError.ErrorSubtype.values()) {
                if (subtype.ordinal() == i) {
                    accountError.errorSubtype = subtype;
                    break;
                }
            }

            i = new Integer(new String(
                    accountErrorList.get("ErrorCode").valueBytes,
                    StandardCharsets.UTF_8));
            accountError.errorCode = i;

            final String errorMessage = new String(
                    accountErrorList.get("ErrorMessage").valueBytes,
                    StandardCharsets.UTF_8);
            accountError.mErrorMessage = errorMessage;
        }

        return accountError;
    }
}
