/*
 * Forwards content-provider, cross-profile and sync-adapter requests to a provider in another
 * Android user profile through the local ContentResolver. Query, type, insert, update, delete and
 * file calls rewrite their Uri with ProfileUtils.buildProxyUri(uri, profile, uid). The variants
 * ending in 3 first look up the target with ProfileUtils.getOtherUserId, then delegate to the
 * matching variant ending in 2. Sync-adapter requests go through callAgent, which packs method,
 * argument, extras, authority and caller uid into one Bundle for the provider at
 * HYBRID_PROVIDER_URI. Observers are registered remotely by sending their binder to that provider.
 * Several methods log failures and return a default value instead of throwing.
 */
package com.garrobex.hybridagentclient;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

@SuppressWarnings("unused")
public class HybridContentResolver {
    /**
     * query2 sends INNER_CURSOR_KEY mapped to INNER_CURSOR_VALUE through Cursor.respond, then
     * reads the reply's cursor descriptor parcelable under CURSOR_KEY.
     */
    private static final String CURSOR_KEY = "cursor";
    private static final String INNER_CURSOR_KEY = "com.garrobex.HybridAgent.getInnerCursorKey";
    private static final String INNER_CURSOR_VALUE = "com.garrobex.HybridAgent.getInnerCursorValue";

    private static final String CROSS_PROFILE_PACKAGE_ENABLED_METHOD = "com.garrobex.HybridAgent.getCrossProfilePackageEnabled";
    /**
     * Result keys are the method name with ".result" appended, so the provider's reply has to use
     * that combined string as the key.
     */
    private static final String CROSS_PROFILE_PACKAGE_ENABLED_RESULT = CROSS_PROFILE_PACKAGE_ENABLED_METHOD + ".result";
    private static final String COMPONENT_NAME_EXTRA = "com.garrobex.hybridagent.componentname";

    private static final String CROSS_PROFILE_STATE_METHOD = "com.garrobex.HybridAgent.getCrossProfileState";
    private static final String CROSS_PROFILE_STATE_RESULT = CROSS_PROFILE_STATE_METHOD + ".result";

    private static final String TAG = "HybridContentResolver";
	/**
	 * Fixed authority used by callAgent and both registerRemoteContentObserver overloads; these
	 * calls are not rewritten with buildProxyUri and carry the target profile as the string
	 * argument instead.
	 */
	private static final Uri HYBRID_PROVIDER_URI = Uri.parse("content://hybridclientcontentprovider");
	private static final String AUTHORITY_EXTRA = "com.garrobex.hybridagent.authority";
    private static final String METHOD_EXTRA = "com.garrobex.hybridagent.method";
    private static final String ARG_EXTRA = "com.garrobex.hybridagent.arg";
    private static final String EXTRAS_EXTRA = "com.garrobex.hybridagent.extras";
    private static final String CALL_COMMAND = "com.garrobex.hybridagent.callCommand";
	/**
	 * getCrossProfileState, callAgent and both observer registrations store the caller's uid under
	 * this key.
	 */
	public static final String CALLING_APPLICATION_UID_EXTRA = "com.garrobex.hybridagent.callingApplication.uid";

	// Observer service
	private static final String REMOTE_OBSERVER_METHOD = "com.garrobex.hybridagent.remoteContentObserver.method";
	/**
	 * The observer binder is stored with putBinder, so it crosses processes as a live binder
	 * reference rather than a copy.
	 */
	private static final String REMOTE_OBSERVER_BINDER_EXTRA = "com.garrobex.hybridagent.remoteContentObserver.iContentObserver";
	private static final String REMOTE_OBSERVER_URI_EXTRA = "com.garrobex.hybridagent.remoteContentObserver.uri";
	private static final String REMOTE_OBSERVER_NOTIFY_DESCENDANTS_EXTRA = "com.garrobex.hybridagent.remoteContentObserver.notifyForDecedents";
	/**
	 * Both registration overloads store the target profile id under this key, while the caller's
	 * uid goes under CALLING_APPLICATION_UID_EXTRA.
	 */
	private static final String REMOTE_OBSERVER_UID_EXTRA = "com.garrobex.hybridagent.remoteContentObserver.uid";
    private static final String ACCOUNT_EXTRA = "com.garrobex.hybridagent.account";

	// for SyncAdapter methods
    private static final String SYNC_REQUEST_EXTRA = "com.garrobex.hybridagent.syncrequest";
    /**
     * The sync-adapter helpers read each answer from this key of the Bundle that callAgent
     * returns.
     */
    private static final String METHOD_RESULT_EXTRA = "com.garrobex.hybridagent.method.result";

    private static final String GET_IS_SYNCABLE_METHOD = "com.garrobex.hybridagent.method.getIsSyncable";
    private static final String GET_SYNC_ADAPTER_TYPES_METHOD = "com.garrobex.hybridagent.method.getSyncAdapterTypes";
    private static final String GET_SYNC_AUTOMATICALLY_METHOD = "com.garrobex.hybridagent.method.getSyncAutomatically";
    private static final String IS_SYNC_ACTIVE_METHOD = "com.garrobex.hybridagent.method.isSyncActive";
    private static final String IS_SYNC_PENDING_METHOD = "com.garrobex.hybridagent.method.isSyncPending";
    private static final String REQUEST_SYNC_METHOD = "com.garrobex.hybridagent.method.requestSync";

    /**
     * query2 rebuilds the cursor by reflection only while SDK_INT is below this value; on level 28
     * and above, the resolver's cursor is returned unchanged.
     */
    private static final int ANDROID_P_API_LEVEL = 28;

	/**
	 * Asks the provider behind the proxy Uri for profileId and uid whether the package of cn is
	 * enabled across profiles. It sends cn in the extras and the profile id as the string
	 * argument. The method returns false on IllegalStateException, or when the key is absent,
	 * because getBoolean defaults to false.
	 */
	public static boolean isCrossProfilePackageEnabled(Context context, ComponentName cn, int profileId, int uid) {
        Bundle result;
		boolean isCrossProfilePackageEnabled = false;
        try {
            Bundle crossProfilePackageEnabledBundle = new Bundle(1);
            crossProfilePackageEnabledBundle.putParcelable(COMPONENT_NAME_EXTRA, cn);

            ContentResolver contentResolver = context.getContentResolver();
            result = contentResolver.call(ProfileUtils.buildProxyUri(Uri.EMPTY, profileId, uid),
                    CROSS_PROFILE_PACKAGE_ENABLED_METHOD, Integer.toString(profileId), crossProfilePackageEnabledBundle);
            // A null result Bundle leaves the default of false.
            isCrossProfilePackageEnabled = result != null && result.getBoolean(CROSS_PROFILE_PACKAGE_ENABLED_RESULT);
        }
        catch (IllegalStateException e) {
            Log.e(TAG, "getCrossProfilePackageEnabled error", e);
        }
        return isCrossProfilePackageEnabled;
    }

    /**
     * Returns the current CrossProfile state for a specified application.
     *
     * @param profileId - The profileId to return the state for.
     * @param context - Applications Context.
     * @param uid - The uid for the application to return state for.
     * @return - A CrossProfileState representing the cross profile state, UNKNOWN on error.
     */
    public static CrossProfileState getCrossProfileState(final int profileId, final Context context, final int uid) {
        CrossProfileState crossProfileState = CrossProfileState.UNKNOWN;
        try {
            // Pass the context UID to Service.
            Bundle crossProfileStateBundle = new Bundle(1);
            crossProfileStateBundle.putInt(CALLING_APPLICATION_UID_EXTRA, uid);

            // Request the CROSS_PROFILE_STATE from the provider.
            ContentResolver contentResolver = context.getContentResolver();
            Bundle result = contentResolver.call(ProfileUtils.buildProxyUri(Uri.EMPTY, profileId, uid), CROSS_PROFILE_STATE_METHOD,
                    Integer.toString(profileId), crossProfileStateBundle);

            // Extract the CrossProfileState from the return result.
			CrossProfileState state = (CrossProfileState) result.getSerializable(CROSS_PROFILE_STATE_RESULT);
			// A missing key yields null and keeps UNKNOWN; a null result Bundle has already thrown
			// NullPointerException on the line above, and the catch also maps that to UNKNOWN.
			if (state != null) crossProfileState = state;

		} catch (IllegalArgumentException | NullPointerException | IllegalStateException e) {
			Log.e(TAG, "getCrossProfileState error", e);
		}
		return crossProfileState;
	}

	/**
	 * Targets the profile that ProfileUtils.getOtherUserId returns, then behaves exactly like
	 * query2.
	 */
	public static Cursor query3(Uri uri,
			String[] projection, String selection,
			String[] selectionArgs, String sortOrder,
			Context context, int uid) {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return query2(uri, projection, selection, selectionArgs, sortOrder, toProfile, context, uid);
	}

	/**
	 * Queries the proxy Uri for toProfile and uid. It returns the resolver's cursor, a
	 * BulkCursorWrapper around a locally rebuilt cursor below API level 28, or null when the
	 * resolver returns null or any listed exception is caught. The caller owns the returned cursor
	 * and has to close it.
	 */
	public static Cursor query2(Uri uri, String[] projection, String selection,
										 String[] selectionArgs, String sortOrder, int toProfile,
										 Context context, int uid) {
		Cursor remoteCursor = null;
		try {
			ContentResolver crossProfileResolver = context.getContentResolver();
			remoteCursor = crossProfileResolver.query(ProfileUtils.buildProxyUri(uri, toProfile, uid), projection, selection,
					selectionArgs, sortOrder);
			if (remoteCursor == null) {
				Log.e(TAG, "Hybrid Agent returned a null cursor.");
			} else if (Build.VERSION.SDK_INT < ANDROID_P_API_LEVEL) {
				remoteCursor.getCount();// cursor is window filled;
				// This request Bundle asks the remote cursor, through respond, for its inner
				// cursor; the reply has to hold a BulkCursorDescriptor parcelable under
				// CURSOR_KEY.
				Bundle in = new Bundle();
				in.putString(INNER_CURSOR_KEY, INNER_CURSOR_VALUE);
				Bundle res = remoteCursor.respond(in);
				Parcelable bcd = res.getParcelable(CURSOR_KEY);
				// BulkCursorDescriptor and BulkCursorToCursorAdaptor are not public SDK types.
				// They are therefore loaded by name, and the adaptor is built with its no-argument
				// constructor and then initialize(descriptor) through reflection. Any reflection
				// failure lands in the catch, and the method returns null.
				Class cBcd = Class.forName("android.database.BulkCursorDescriptor");
				Class cAdaptor = Class.forName("android.database.BulkCursorToCursorAdaptor");

				Object mt = cAdaptor.newInstance();
				Method method = cAdaptor.getMethod("initialize", cBcd);
				method.invoke(mt, bcd);
				// The adaptor supplies the rows, while the resolver's original cursor is kept for
				// close and for observer calls; see BulkCursorWrapper.
				remoteCursor = new BulkCursorWrapper((Cursor) mt, remoteCursor);
			}
		}
		catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException
				| ClassNotFoundException | IllegalStateException e) {
			Log.e(TAG, "contentResolver.query() error: ", e);
			remoteCursor = null;
		}

		return remoteCursor;
	}

	/**
	 * Same pattern as the other variants ending in 3: resolve the other profile's id, then
	 * delegate.
	 */
	public static String getType3(Uri uri, Context context, int uid) {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return getType2(uri, toProfile, context, uid);
	}

	/**
	 * Unlike query2, this method and the insert, bulkInsert, delete, update and file variants
	 * catch nothing, so resolver exceptions reach the caller.
	 */
	public static String getType2(Uri uri, int toProfile, Context context, int uid) {
		ContentResolver crossProfileResolver = context.getContentResolver();
		return crossProfileResolver.getType(ProfileUtils.buildProxyUri(uri, toProfile, uid));
	}

	public static Uri insert3(Uri uri, ContentValues values, Context context,
			int uid) {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return insert2(uri, values, toProfile, context, uid);
	}

	/**
	 * Returns whatever Uri the resolver's insert yields for the proxy Uri; per ContentResolver,
	 * that can be null.
	 */
	public static Uri insert2(Uri uri, ContentValues values, int toProfile, Context context,
			int uid) {
		ContentResolver crossProfileResolver = context.getContentResolver();
		return crossProfileResolver.insert(ProfileUtils.buildProxyUri(uri, toProfile, uid), values);
	}

	public static int bulkInsert3(Uri uri, ContentValues[] values,
			Context context, int uid) {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return bulkInsert2(uri, values, toProfile, context, uid);
	}

	/**
	 * Passes the array unchanged to bulkInsert on the proxy Uri and returns the row count that the
	 * provider reports.
	 */
	public static int bulkInsert2(Uri uri, ContentValues[] values, int toProfile,
			Context context, int uid) {
		ContentResolver crossProfileResolver = context.getContentResolver();
		return crossProfileResolver.bulkInsert(ProfileUtils.buildProxyUri(uri, toProfile, uid), values);
	}

	public static int delete3(Uri uri, String selection, String[] selectionArgs, Context context, int uid) {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return delete2(uri, selection, selectionArgs, toProfile, context, uid);
	}

	/**
	 * Returns the number of deleted rows that the provider behind the proxy Uri reports.
	 */
	public static int delete2(Uri uri, String selection, String[] selectionArgs, int toProfile, Context context, int uid) {
		ContentResolver crossProfileResolver = context.getContentResolver();
		return crossProfileResolver.delete(ProfileUtils.buildProxyUri(uri, toProfile, uid), selection, selectionArgs);
	}

	public static int update3(Uri uri, ContentValues values, String selection,
			String[] selectionArgs, Context context, int uid) {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return update2(uri, values, selection, selectionArgs, toProfile, context, uid);
	}

	/**
	 * Returns the number of updated rows that the provider behind the proxy Uri reports.
	 */
	public static int update2(Uri uri, ContentValues values, String selection, String[] selectionArgs,
							  int toProfile, Context context, int uid) {
		ContentResolver crossProfileResolver = context.getContentResolver();
		return crossProfileResolver.update(ProfileUtils.buildProxyUri(uri, toProfile, uid), values, selection, selectionArgs);
	}

    /**
     * Overload that sends the call to the profile from ProfileUtils.getOtherUserId.
     */
    public static Bundle callAgent(Uri authority, String method, String arg, Bundle extras, Context context, int uid)
			throws RemoteException {
        int toProfile = ProfileUtils.getOtherUserId(context);
        return callAgent(authority, method, arg, extras, toProfile, context, uid);
    }

	/**
	 * Wraps a provider call in one Bundle and sends it to the provider at HYBRID_PROVIDER_URI as
	 * CALL_COMMAND, with the profile id as the string argument; for example, profileId 10 becomes
	 * "10". It returns the provider's Bundle, which may be null. It returns an empty Bundle when
	 * no client can be acquired or the call throws IllegalStateException. A null authority throws
	 * NullPointerException before anything is sent.
	 */
	public static Bundle callAgent(Uri authority, String method, String arg, Bundle extras, int profileId, Context context, int uid)
			throws RemoteException {
		if (authority == null)
			throw new NullPointerException("Authority can not be null.");
		// The capacity of 5 matches the five entries put below; the authority travels as its
		// string form and the caller's extras as a nested Bundle.
		Bundle args = new Bundle(5);
		args.putString(METHOD_EXTRA, method);
		args.putString(ARG_EXTRA, arg);
		args.putBundle(EXTRAS_EXTRA, extras);
		args.putString(AUTHORITY_EXTRA, authority.toString());
		args.putInt(CALLING_APPLICATION_UID_EXTRA, uid);
		ContentProviderClient contentProviderClient = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			// An unstable client means a crash of the provider process is reported to this caller
			// instead of killing this process; the finally block releases the client on every
			// path, including the early return.
			contentProviderClient = contentResolver.acquireUnstableContentProviderClient(HYBRID_PROVIDER_URI);
			if (contentProviderClient != null) {
					return contentProviderClient.call(CALL_COMMAND, Integer.toString(profileId), args);
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "ContentResolver.call() error: ", e);
		} finally {
			if (contentProviderClient != null)
				contentProviderClient.release();
		}

		// Reached when no client was acquired or IllegalStateException was caught, so those cases
		// give an empty Bundle rather than null.
		return new Bundle();
	}

	/**
	 * Registers observer with the provider at HYBRID_PROVIDER_URI for uri in the profile from
	 * getOtherUserId; apart from that lookup, it matches the overload that takes toProfile.
	 */
	public static void registerRemoteContentObserver(ContentObserver observer, Uri uri, boolean notifyDescendants,
				Context context, int uid) {

		int toProfile = ProfileUtils.getOtherUserId(context);
		/*
			Reflect getContentObserver to obtain the IContentObserver binder
			of the given observer.
		 */
		try {
			Method s = observer.getClass().getMethod("getContentObserver");
			Object remote = s.invoke(observer);
			@SuppressWarnings("SpellCheckingInspection")
			Class biInterface = Class.forName("android.database.IContentObserver");
			// The cast to the loaded IContentObserver class throws ClassCastException for any
			// other type; the later cast to IBinder relies on the same object also being a Binder.
			Object icObserver = biInterface.cast(remote);

			Bundle bundle = new Bundle(5);
			//noinspection ConstantConditions
			bundle.putBinder(REMOTE_OBSERVER_BINDER_EXTRA, (IBinder) icObserver);
			bundle.putString(REMOTE_OBSERVER_URI_EXTRA, uri.toString());
			bundle.putBoolean(REMOTE_OBSERVER_NOTIFY_DESCENDANTS_EXTRA, notifyDescendants);
			bundle.putInt(REMOTE_OBSERVER_UID_EXTRA, toProfile);
			bundle.putInt(CALLING_APPLICATION_UID_EXTRA, uid);

			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.call(HYBRID_PROVIDER_URI, REMOTE_OBSERVER_METHOD, Integer.toString(toProfile), bundle);
		} catch (InvocationTargetException | NoSuchMethodException | ClassNotFoundException | IllegalAccessException e) {
			// Reflection failures are only printed, and the method returns normally without
			// registering anything.
			e.printStackTrace();
		}
	}

	/**
	 * Same as the other overload, but with an explicit target profile; a change to the Bundle
	 * layout has to be made in both.
	 */
	public static void registerRemoteContentObserver(ContentObserver observer, Uri uri,
													 boolean notifyDescendants, int toProfile, Context context, int uid) {
		try {
			Method s = observer.getClass().getMethod("getContentObserver");
			Object remote = s.invoke(observer);
			@SuppressWarnings("SpellCheckingInspection")
			Class biInterface = Class.forName("android.database.IContentObserver");
			Object icObserver = biInterface.cast(remote);

			Bundle bundle = new Bundle(5);
			//noinspection ConstantConditions
			bundle.putBinder(REMOTE_OBSERVER_BINDER_EXTRA, (IBinder) icObserver);
			bundle.putString(REMOTE_OBSERVER_URI_EXTRA, uri.toString());
			bundle.putBoolean(REMOTE_OBSERVER_NOTIFY_DESCENDANTS_EXTRA, notifyDescendants);
			bundle.putInt(REMOTE_OBSERVER_UID_EXTRA, toProfile);
			bundle.putInt(CALLING_APPLICATION_UID_EXTRA, uid);

			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.call(HYBRID_PROVIDER_URI, REMOTE_OBSERVER_METHOD, Integer.toString(toProfile), bundle);
		} catch (InvocationTargetException | NoSuchMethodException | ClassNotFoundException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters through the local resolver only, and sends no request to the provider at
	 * HYBRID_PROVIDER_URI.
	 */
	public static void unregisterRemoteContentObserver(ContentObserver observer, Context context, int uid) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.unregisterContentObserver(observer);
	}

	public static AssetFileDescriptor openTypedAssetFileDescriptor3(Context context, Uri uri, String mimeType,
				Bundle opts, int uid) throws FileNotFoundException {
		int toProfile = ProfileUtils.getOtherUserId(context);
		return openTypedAssetFileDescriptor2(context, uri, mimeType, opts, toProfile, uid);
	}

	/**
	 * Opens a typed descriptor through the proxy Uri; FileNotFoundException from the resolver goes
	 * straight to the caller.
	 */
	public static AssetFileDescriptor openTypedAssetFileDescriptor2(Context context, Uri uri, String mimeType,
															Bundle opts, int toProfile, int uid) throws FileNotFoundException {
		ContentResolver crossProfileResolver = context.getContentResolver();
		return crossProfileResolver.openTypedAssetFileDescriptor(ProfileUtils.buildProxyUri(uri, toProfile, uid), mimeType, opts);
	}

	// SyncAdapter methods
    public static int getIsSyncable(final Account account, final String authority, final Context context, final int uid) {
        // In ContentResolver.getIsSyncable, -1 means unknown. This method also returns -1 on
        // RemoteException, on a null reply, or when METHOD_RESULT_EXTRA is missing; a provider
        // reply of 1, for example, yields 1.
        int isSyncable = -1;
        Bundle accountBundle = new Bundle(1);
        accountBundle.putParcelable(ACCOUNT_EXTRA, account);
        Bundle result;
        try {
            // The account travels in the extras under ACCOUNT_EXTRA, and the parsed authority
            // becomes the Uri that callAgent forwards as a string.
            result = callAgent(Uri.parse(authority), GET_IS_SYNCABLE_METHOD, null, accountBundle, context, uid);
            isSyncable = result != null ? result.getInt(METHOD_RESULT_EXTRA, -1) : -1;
        }
        catch (RemoteException e) {
            Log.e(TAG, "getIsSyncable:call() error: ", e);
        }
        return isSyncable;
    }

    /**
     * Asks for all sync adapter types, with Uri.EMPTY as the authority and no extras; on
     * RemoteException, or when the reply holds no array, it returns null rather than an empty
     * array.
     */
    public static SyncAdapterType[] getSyncAdapterTypes(final Context context, final int uid) {
        SyncAdapterType[] syncAdapterTypes = null;
        Bundle result;
        try {
            result = callAgent(Uri.EMPTY, GET_SYNC_ADAPTER_TYPES_METHOD, null, null, context, uid);
            Parcelable[] parcels = result != null ? result.getParcelableArray(METHOD_RESULT_EXTRA) : null;
            if (parcels != null) {
                // Copies the Parcelable[] into a SyncAdapterType[] of the same length, so 3
                // parcels give 3 types; each element has to be a SyncAdapterType, or the copy
                // throws ArrayStoreException.
                syncAdapterTypes = Arrays.copyOf(parcels, parcels.length, SyncAdapterType[].class);
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "getSyncAdapterTypes:call() error: ", e);
        }
        return syncAdapterTypes;
    }

    /**
     * Returns false on RemoteException, on a null reply or on a missing result key, so false does
     * not distinguish "off" from a failed call.
     */
    public static boolean getSyncAutomatically(final Account account, final String authority, final Context context,
                                               final int uid) {
        boolean syncAutomatically = false;
        Bundle accountBundle = new Bundle(1);
        accountBundle.putParcelable(ACCOUNT_EXTRA, account);
        Bundle result;
        try {
            result = callAgent(Uri.parse(authority), GET_SYNC_AUTOMATICALLY_METHOD, null, accountBundle, context, uid);
            syncAutomatically = result != null && result.getBoolean(METHOD_RESULT_EXTRA, false);
        }
        catch (RemoteException e) {
            Log.e(TAG, "getSyncAutomatically:call() error: ", e);
        }
        return syncAutomatically;
    }

    /**
     * Same request shape and false-on-failure rule as getSyncAutomatically.
     */
    public static boolean isSyncActive(final Account account, final String authority, final Context context,
                                       final int uid) {
        boolean syncActive = false;
        Bundle accountBundle = new Bundle(1);
        accountBundle.putParcelable(ACCOUNT_EXTRA, account);
        Bundle result;
        try {
            result = callAgent(Uri.parse(authority), IS_SYNC_ACTIVE_METHOD, null, accountBundle, context, uid);
            syncActive = result != null && result.getBoolean(METHOD_RESULT_EXTRA, false);
        }
        catch (RemoteException e) {
            Log.e(TAG, "isSyncActive:call() error: ", e);
        }
        return syncActive;
    }

    /**
     * Same request shape and false-on-failure rule as getSyncAutomatically.
     */
    public static boolean isSyncPending(final Account account, String authority, Context context, int uid) {
        boolean isSyncPending = false;
        Bundle accountBundle = new Bundle(1);
        accountBundle.putParcelable(ACCOUNT_EXTRA, account);
        Bundle result;
        try {
            result = callAgent(Uri.parse(authority), IS_SYNC_PENDING_METHOD, null, accountBundle, context, uid);
            isSyncPending = result != null && result.getBoolean(METHOD_RESULT_EXTRA, false);
        }
        catch (RemoteException e) {
            Log.e(TAG, "isSyncPending:call() error: ", e);
        }
        return isSyncPending;
    }

    /**
     * Puts the caller's extras under EXTRAS_EXTRA, and callAgent nests this whole Bundle again
     * under its own EXTRAS_EXTRA, so the sync extras sit two levels deep. Failures are only
     * logged.
     */
    public static void requestSync(final Account account, final String authority, final Bundle extras,
                                   final Context context, final int uid) {

        Bundle requestSyncBundle = new Bundle(2);
        requestSyncBundle.putParcelable(ACCOUNT_EXTRA, account);
        requestSyncBundle.putBundle(EXTRAS_EXTRA, extras);
        try {
            callAgent(Uri.parse(authority), REQUEST_SYNC_METHOD, null, requestSyncBundle, context, uid);
        }
        catch (RemoteException e) {
            Log.e(TAG, "requestSync:call() error: ", e);
        }
    }

    /**
     * Uses the same REQUEST_SYNC_METHOD as the account overload, with Uri.EMPTY as the authority;
     * the provider can tell the two apart only by the key, SYNC_REQUEST_EXTRA instead of
     * ACCOUNT_EXTRA.
     */
    public static void requestSync(final SyncRequest request, final Context context, final int uid) {

        Bundle syncRequestBundle = new Bundle(1);
        syncRequestBundle.putParcelable(SYNC_REQUEST_EXTRA, request);
        try {
            callAgent(Uri.EMPTY, REQUEST_SYNC_METHOD, null, syncRequestBundle, context, uid);
        }
        catch (RemoteException e) {
            Log.e(TAG, "requestSync:call() error: ", e);
        }
    }

	/**
	 * Combines two cursors: row data and movement come from the wrapped cursor, while close and
	 * all observer and notification-Uri calls go to a second cursor.
	 */
	private static class BulkCursorWrapper extends CursorWrapper {
		/**
		 * The second cursor; in query2, it is the cursor that the resolver originally returned.
		 */
		private Cursor cursor;

		public BulkCursorWrapper(Cursor c) {
			super(c);
		}

		/**
		 * query2 passes the reflectively built adaptor first and the resolver's cursor second.
		 */
		public BulkCursorWrapper(Cursor cursor, Cursor cursor2) {
			super(cursor);
			this.cursor = cursor2;
		}

		@Override
		public void close() {
			// Closes only the second cursor; the wrapped adaptor's close is not called from here.
			cursor.close();
		}

		@Override
		public void registerContentObserver(ContentObserver co) {
			// Observers attach to the resolver's cursor, so change notifications follow that
			// cursor rather than the adaptor.
			cursor.registerContentObserver(co);
		}

		@Override
		public void unregisterContentObserver(ContentObserver co) {
			cursor.unregisterContentObserver(co);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver o) {
			cursor.registerDataSetObserver(o);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver o) {
			cursor.unregisterDataSetObserver(o);
		}

		@Override
		public void setNotificationUri(ContentResolver cr, Uri uri) {
			// The notification Uri is also set on the second cursor, keeping it with the observers
			// registered there.
			cursor.setNotificationUri(cr, uri);
		}
	}
}
