/*
 * Maintains a singleton that checks whether a core services package and the modules this app
 * requires are installed, enabled, new enough and signed with one of two bundled certificates, and
 * reports failures as a ModuleRegistry. It also runs runtime-permission checks. When the running
 * package is the core package, the check is done locally; otherwise it calls a content provider.
 * Callbacks are queued until a background task dispatches one shared result. License state per
 * package is fetched asynchronously from a licensing provider, cached in maps, turned into
 * purchase and nag intents, and announced to StatusListener callbacks when it changes. Certificate
 * matches are cached in ignoredPackages, and the cache is trusted only while a package-change
 * receiver is registered to clear it.
 */
package com.garrobex.concierge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garrobex.common.DeviceIds;
import com.garrobex.concierge.ModuleRegistry.ModuleInfo;
import com.garrobex.concierge.module.ModuleList;
import com.garrobex.concierge.module.Version;
import com.garrobex.integrity.IntegrityGuard;
import com.garrobex.profile.ProfileManager;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Checks the BlackBerry Services modules, runtime permissions and license state
 * of the packages that use this library.
 */
public final class Concierge {
    private static final String TAG = "Concierge";

    private static final boolean debugLogging;
    /**
     * Parsed by ArtifactCoordinate.parse into the parent coordinate of the core module, both in
     * buildServiceState and in the fallback path of initServices.
     */
    private static final String bbciGroup = "com.garrobex:bbci";
    /**
     * Mutable and shared by every caller; initServices overwrites it from a string resource on
     * each call.
     */
    public static String servicesName = "BlackBerry Services";

    /**
     * Both ids are stored as bitwise complements. openRawResource with altInputStream false
     * applies ~ again, and since ~~x equals x, the real raw resource id is what gets opened.
     */
    private static final int devCertResId = ~R.raw.bbas_dev_cert_rsa;
    private static final int prodCertResId = ~R.raw.bbas_prod_cert_rsa;

    /**
     * Weak references, so a parsed certificate can be collected and is then re-read from
     * resources. The matching hash fields keep the last value even after collection.
     */
    private WeakReference<X509Certificate> devCertRef;
    private int devCertHash;
    private WeakReference<X509Certificate> prodCertRef;
    private int prodCertHash;
    /**
     * Never assigned here, so it holds the int default of zero. getPackageCertHash returns it when
     * nothing matches, and anyNullOrZero treats it as a failure.
     */
    private int noMatchHash;

    /**
     * Scratch slots handed from loadProdCertificate to the VerificationTask thread. They are set
     * before that thread starts and cleared in loadProdCertificate's finally block.
     */
    private Object cachedCertificate;
    private Object cachedCertificateBytes;

    // Runtime Permissions Structures
    private HashMap<Integer, PermissionCheckTask> tasksByContext = new HashMap<Integer, PermissionCheckTask>();
    /**
     * tasksByContext holds at most one running PermissionCheckTask per context hashCode.
     * listenersByHandle holds callbacks waiting for that task's result. dispatchResult empties the
     * listeners and removes the task entry together.
     */
    private HashMap<PermissionCheckCallback, PendingPermissionCheck> listenersByHandle = new HashMap<PermissionCheckCallback, PendingPermissionCheck>();

    boolean enabled;

    /**
     * Guarded by this; notifyPackageChanged copies it under the lock before calling out.
     */
    private Set<StatusListener> callbacks = new HashSet<StatusListener>();

    /**
     * A trial with this many days or fewer left moves to the second nag stage. For example, 15
     * days gives stage 2, while 16 days gives stage 1.
     */
    private static final int nagDaysThreshold = 15;

    /**
     * These per-package caches are written only in applyLicenseBundle. trialActive stays null
     * until the first license result arrives, and while it is null isTrialActive reports false.
     */
    private HashMap<String, LicenseState> licenseStates = new HashMap<String, LicenseState>();
    private HashMap<String, Integer> teaTimes = new HashMap<String, Integer>();
    private HashMap<String, Integer> nagStates = new HashMap<String, Integer>();
    private Boolean trialActive = null;

    /**
     * A key is present while a license query for that package is in flight. The value true means
     * no other request has arrived since the query started. refreshLicense flips the value to
     * false when a request arrives during flight, which makes applyLicenseBundle issue one more
     * query.
     */
    private HashMap<String, Boolean> pendingQueries = new HashMap<String, Boolean>();

    /**
     * Numbers the renamed permission-check threads; getAndIncrement gives each task a distinct
     * suffix.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    /**
     * Maps a package name to the certificate hash it matched, plus the special key
     * is_def_ignored_allowed. The map is synchronized because receivers and worker threads touch
     * it.
     */
    private Map<String, Integer> ignoredPackages = null;
    private PackageChangeReceiver packageReceiver = null;
    private LcsReceiver lcsReceiver = null;

    /**
     * Caches the outcome of the last runtime-permission check, so checkRuntimePermissions can
     * answer without a provider call.
     */
    private PermissionCache permissionState = null;

    /**
     * Typed as Object and cast to Runnable when loadProdCertificate starts it on its own thread.
     */
    private Object verificationTask;


    static {
        debugLogging = false;
    }

    /**
     * Initializes the singleton instance.
     */
    private Concierge() {
        // Both receivers are created unregistered. They register lazily, on the first certificate
        // match or the first license query.
        ignoredPackages = Collections.synchronizedMap(new HashMap<String, Integer>());
        packageReceiver = new PackageChangeReceiver();
        verificationTask = new VerificationTask();
        lcsReceiver = new LcsReceiver();

        permissionState = new PermissionCache();
    }

    /**
     * Uses the holder idiom: InstanceHolder is initialized on the first call, and class
     * initialization guarantees that exactly one Concierge is built, even across threads.
     */
    public static Concierge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final Concierge INSTANCE = new Concierge();
    }

    /**
     * A null context is rejected before anything else. After that, no exception escapes: a failed
     * full check falls back to a core-only registry, and a failed fallback falls back to an empty,
     * disabled registry.
     */
    public ModuleRegistry initServices(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException(
                    "Argument 'applicationContext' cannot be null");
        }

        // Normalized so that receivers registered later through this context are tied to the
        // application rather than to an activity.
        applicationContext = applicationContext.getApplicationContext();
        servicesName = applicationContext.getResources().getString(R.string.apiconcierge_blackberry_services_name);

        ModuleRegistry registry;
        try {
            // This is the full path: package checks on the core package, then per-module
            // installation, trust, enablement and version checks.
            registry = buildServiceState(applicationContext);
        } catch (Exception ex) {
            Log.e(TAG, "Unexpected exception. Fail-safe exception handler engaged", ex);
            // The fallback registry is disabled and lists the core module as owning every required
            // module. If the modulerequirements resource is also missing, loadRequiredModules
            // throws and the inner catch below is used.
            try {
                // if we have an exception extracting the full set of modules, just return the core module by itself
                ModuleInfo module = new ModuleInfo("com.garrobex.infrastructure",
                        applicationContext.getResources().getString(R.string.apiconcierge_blackberry_services_name),
                        ArtifactCoordinate.parse(bbciGroup));
                module.dependents.addAll(Concierge.loadRequiredModules(applicationContext));
                registry = new ModuleRegistry(false);
                // Keyed by the parent coordinate's string form, the same key scheme that
                // resolveDependencies uses.
                registry.modules.put(module.parent.toString(), module);

            } catch (Exception exVital) {
                // if even that fails, return an empty registry that is not enabled
                registry = new ModuleRegistry(false);
            }
        }

        return registry;
    }

    /**
     * Exceptions from the provider call are not caught here and reach the caller.
     */
    public static ProviderLockState queryContentProvider(Context applicationContext, Uri uri, String cp) {

        if (applicationContext == null) {
            throw new IllegalArgumentException(
                    "Argument 'applicationContext' cannot be null");
        }

        // Starts unlocked. The state becomes locked only when the returned bundle is non-null and
        // carries EXTRA_RETURN_RESULT set to true.
        ProviderLockState state = new ProviderLockState(false);

        Bundle bundle = applicationContext.getContentResolver().call(uri, cp, null, null);
        if (bundle != null && bundle.containsKey(Intent.EXTRA_RETURN_RESULT)) {
            state.locked = bundle.getBoolean(Intent.EXTRA_RETURN_RESULT);
            if (state.isLocked()) {
                Log.i(TAG, String.format("CP for %s is locked.", uri));
            }
        }

        return state;
    }

    /**
     * Adds a listener that will be dispatched the result of the permission check.
     *
     * @param listener The listener instance.
     */
    public void registerListener(Context applicationContext, PermissionCheckCallback listener) {
        // Delegates to attachListener with the application context, so the per-context task lookup
        // always keys on the same object.
        if (applicationContext == null) {
            throw new IllegalArgumentException(
                    "Argument 'applicationContext' cannot be null");
        }
        attachListener(applicationContext.getApplicationContext(), listener, false);
    }

    /**
     * Removes a listener.
     *
     * @param handle The listener handle.
     */
    public void unregisterListener(PermissionCheckCallback handle) {
        // Removing a callback does not cancel a running task; the remaining listeners still get
        // its result.
        synchronized (this) {
            listenersByHandle.remove(handle);
        }
    }

    /**
     * Attaches a listener that will be dispatched the result of the permission check. If the permissions
     * are already granted the listener will be invoked immediately.
     *
     * @param listener    The listener.
     */
    public void attachListener(Context applicationContext, PermissionCheckCallback listener,
                               boolean isIndepent) {
        // A check starts only for a new listener when no task exists for this context. Note that
        // addListenerIfAbsent still stores the listener even when a task is already running, so
        // that task's dispatch will also reach it. In every other case, the service is only asked
        // to bring its permission screen to the front.
        if (applicationContext == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Argument 'listener' cannot be null");
        }

        // If its a new listener then attach it using the given Application Context instance.
        if (addListenerIfAbsent(listener, false) && !tasksByContext.containsKey(applicationContext.hashCode())) {
            // Fast path: when permissions are already granted, dispatchResult calls every queued
            // listener, not only this one, and then clears them all.
            if (checkRuntimePermissions(applicationContext)) {
                dispatchResult(applicationContext, new ConciergePermissionCheckResult(true));
            } else {
                // The extras are empty, unlike in registerListenerAndCheck, so the service does
                // not get the BUNDLE_INDEPENDENT flag on this path.
                Bundle extras = new Bundle();
                executePermissionCheck(applicationContext, extras);
            }
        } else {
            // Failures of this provider call are only logged, and the listener stays queued until
            // some later dispatch.
            final String contentProvider = "content://com.garrobex.concierge.service";
            final Uri uri = Uri.parse(contentProvider);
            try {
                applicationContext.getContentResolver().call(uri,
                        "com.garrobex.concierge.MOVE_PERMISSION_TO_FRONT", null, null);
            } catch (Exception ex) {
                Log.e(TAG, "error calling runtime permission check in service", ex);
            }
        }
    }

    /**
     * Attaches a listener that will be dispatched the result of the permission check.
     *
     * @param listener The listener.
     */
    public void registerListenerAndCheck(Context applicationContext, PermissionCheckCallback listener) {
        // Unlike attachListener, this method never takes the local fast path: a new listener
        // always triggers a provider check.
        if (applicationContext == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Argument 'listener' cannot be null");
        }
        // The same BUNDLE_INDEPENDENT extras travel with both the check and the move-to-front
        // call.
        Bundle extras = new Bundle();
        extras.putBoolean("com.garrobex.concierge.BUNDLE_INDEPENDENT", true);
        if (addListenerIfAbsent(listener, false) && !tasksByContext.containsKey(applicationContext.hashCode())) {
            Log.d(TAG, "checkCCL, addingListener, calling");
            executePermissionCheck(applicationContext, extras);
        } else {
            Log.d(TAG, "checkCCL, listener already added, movingToFront");

            final String contentProvider = "content://com.garrobex.concierge.service";
            final Uri uri = Uri.parse(contentProvider);
            try {
                applicationContext.getContentResolver().call(uri,
                        "com.garrobex.concierge.MOVE_PERMISSION_TO_FRONT", null, extras);
            } catch (Exception ex) {
                Log.e(TAG, "error calling runtime permission check in service", ex);
            }
        }
    }

    /**
     * Checks the runtime permissions, using the result carried by the intent if there is one.
     *
     * @param applicationContext the application context.
     * @param pendingIntent      the pending intent.
     * @param data               the intent that may carry the result.
     * @return The permission check result.
     */
    public ConciergePermissionCheckResult checkPermissionsFromIntent(Context applicationContext,
                                                                     @NonNull PendingIntent pendingIntent, @NonNull Intent data) {
        // The @NonNull annotations do not stop nulls at run time, so each argument is still
        // checked explicitly.
        if (applicationContext == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Argument 'intent' cannot be null");
        }
        if (pendingIntent == null) {
            throw new IllegalArgumentException("Argument 'pendingIntent' cannot be null");
        }

        ConciergePermissionCheckResult result;
        // An intent that already carries EXTRA_RESULT is taken as the service's answer to an
        // earlier request and is parsed rather than re-checked.
        if (data.hasExtra("com.garrobex.extra.EXTRA_RESULT")) {
            result = parseResult(data.getExtras());
        } else {
            // The current state is returned at once. When it is not granted, a background request
            // is also sent to the service, carrying the PendingIntent it can use to report back.
            boolean granted = checkRuntimePermissions(applicationContext);
            if (!granted) {
                Bundle extras = new Bundle();
                extras.putParcelable("com.garrobex.concierge.BUNDLE_PENDING_INTENT", pendingIntent);
                extras.putBoolean("com.garrobex.concierge.BUNDLE_ASYNC_CASE", true);

                Log.d(TAG, "Calling checkRuntimePermissionsBackground in service at content://com.garrobex.concierge.service");
                final String contentProvider = "content://com.garrobex.concierge.service";
                final Uri uri = Uri.parse(contentProvider);
                try {
                    applicationContext.getContentResolver().call(uri,
                            "com.garrobex.concierge.CHECK_PERMISSIONS", null, extras);
                } catch (Exception ex) {
                    Log.e(TAG, "error calling runtime permission check in service", ex);
                }

            }
            result = new ConciergePermissionCheckResult(granted);
        }
        return result;
    }

    /**
     * The same as checkPermissionsFromIntent without a result intent: it returns the synchronous
     * answer and, if not granted, starts the service's asynchronous check with no way to report
     * back to this caller.
     */
    public ConciergePermissionCheckResult checkPermissions(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }

        boolean granted = checkRuntimePermissions(applicationContext);
        if (!granted) {
            Bundle extras = new Bundle();
            extras.putBoolean("com.garrobex.concierge.BUNDLE_ASYNC_CASE", true);

            Log.d(TAG, "Calling checkRuntimePermissionsBackground in service at content://com.garrobex.concierge.service");
            final String contentProvider = "content://com.garrobex.concierge.service";
            final Uri uri = Uri.parse(contentProvider);
            try {
                applicationContext.getContentResolver().call(uri,
                        "com.garrobex.concierge.CHECK_PERMISSIONS", null, extras);
            } catch (Exception ex) {
                Log.e(TAG, "error calling runtime permission check in service", ex);
            }

        }
        return new ConciergePermissionCheckResult(granted);
    }

    /**
     * This method does not start CHECK_PERMISSIONS. It can still make the provider's non-prompting
     * check through checkRuntimePermissions.
     */
    public ConciergePermissionCheckResult getPermissionCheckResult(Context applicationContext) {
        boolean granted = checkRuntimePermissions(applicationContext);
        return new ConciergePermissionCheckResult(granted);
    }

    public boolean checkIgnoredAllowed(Context applicationContext) {
        // The cached flag is dropped unless the package receiver is registered, because only that
        // receiver clears the cache when packages change.
        if (!packageReceiver.isRegistered()) {
            // just to make sure we're not ignoring packages if we can't catch their removal
            ignoredPackages.clear();
        }
        boolean result = true;
        // Once the flag is cached, the method returns true without touching the context at all.
        if (!ignoredPackages.containsKey("is_def_ignored_allowed")) {
            if (applicationContext == null) {
                throw new IllegalArgumentException("ApplicationContext cannot be null.");
            }
            // A wrapper context with no base attached can throw NullPointerException from
            // getApplicationContext; that case is reported as an invalid argument.
            try {
                applicationContext.getApplicationContext();
            } catch (final NullPointerException e) {
                throw new IllegalArgumentException("ApplicationContext cannot be null.");
            }

            applicationContext = applicationContext.getApplicationContext();

            // The answer is true when either the core package or the calling package is signed
            // with the development certificate. If that certificate fails to load, both lookups
            // return the no-match value and the result is false.
            X509Certificate certificate = loadDevCertificate(applicationContext);

            // Only a positive result is cached and registers the receiver. A negative result is
            // recomputed on every call.
            Integer ihc = getPackageCertHash(applicationContext, "com.garrobex.infrastructure", certificate);
            if (!anyNullOrZero(ihc)) {
                logStatus(12);
                ignoredPackages.put("is_def_ignored_allowed", 1);
                packageReceiver.register(applicationContext);
            } else {
                String packageName = applicationContext.getPackageName();
                ihc = getPackageCertHash(applicationContext, packageName, certificate);
                if (!anyNullOrZero(ihc)) {
                    logStatus(13, packageName);
                    ignoredPackages.put("is_def_ignored_allowed", 1);
                    packageReceiver.register(applicationContext);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }


    /**
     * On a cache miss, this returns INIT and starts an asynchronous refresh. The real state shows
     * up on a later call, or when a StatusListener is told the package changed.
     */
    public LicenseState getLicenseState(Context applicationContext, String pkg) {
        LicenseState state = licenseStates.get(pkg);
        if (state == null) {
            state = LicenseState.INIT;
            refreshLicense(applicationContext, pkg);
        }

        // The log records the enum ordinal, not its name.
        Log.i(TAG, "Last known code: " + state.ordinal());
        return state;
    }

    /**
     * Uses the same monitor as notifyPackageChanged, so an add or remove never overlaps the copy
     * taken there.
     */
    public void addCallback(StatusListener callback) {
        synchronized (this) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusListener callback) {
        synchronized (this) {
            callbacks.remove(callback);
        }
    }

    /**
     * Returns -1 unless the cached state is TRIAL. If the state is TRIAL but the day count is not
     * cached yet, it also starts a refresh and still returns -1.
     */
    public int getTrialRemaining(Context applicationContext, String pkg) {
        int tteaT = -1;
        LicenseState state = licenseStates.get(pkg);
        if (state == LicenseState.TRIAL) {
            Integer teaT = teaTimes.get(pkg);
            if (teaT == null) {
                teaT = tteaT;
                refreshLicense(applicationContext, pkg);
            }
            tteaT = teaT;
            Log.i(TAG, "Last known tea time: " + teaT);
        }

        return tteaT;
    }

    /**
     * Runs the licensing provider's method 2 for the active profile off the main thread.
     * onPostExecute then runs on the main thread with the bundle, which is null if the call threw.
     */
    public void refreshTrialStatus(Context applicationContext) {
        final Context context = applicationContext;
        new AsyncTask() {

            protected Bundle queryTrialStatus(Void... v) {
                Bundle result = null;
                // The license-change receiver is registered first, so later broadcasts trigger
                // refreshLicense for the named package.
                if (!lcsReceiver.isRegistered()) {
                    Context bgCtx = context.getApplicationContext();
                    lcsReceiver.register(bgCtx);
                }
                try {
                    result = ProfileManager.callForProfile(context, ConciergeProfiles.getActiveProfile(context).serialNumber,
                            Uri.parse("content://com.garrobex.licensing.service"),
                            Integer.toString(2), null, null);
                } catch (Exception ex) {
                    Log.e(TAG, "error calling ET in service");
                }

                return result;
            }

            protected void markTrialActive(Bundle b) {
                trialActive = true;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return queryTrialStatus((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                markTrialActive((Bundle) result);
            }

        }.execute(new Void[0]);
    }

    /**
     * Returns false while the flag is still unknown and starts a refresh. applyLicenseBundle later
     * sets the flag from the result's adsSupported value.
     */
    public boolean isTrialActive(Context context, String pkg) {
        boolean active = false;
        if (trialActive == null) {
            refreshLicense(context, pkg);
        } else {
            active = trialActive;
        }
        return active;
    }


    /**
     * Returns null for INIT and PAID states. Otherwise the branches are tried in order. Example:
     * TRIAL with 20 days and nag state 0 gives mode 1 and new state 1; at 12 days with state 1 it
     * gives mode 2 and state 2; with state 2 it gives nothing until the days reach 0. At that
     * point, or for NOT_PAID, it gives mode 2 and state 3.
     */
    public Intent createNagIntent(Context context, String pkg, boolean isSameThread) {
        LicenseState state = getLicenseState(context, pkg);
        Intent intent = null;
        if ((state != LicenseState.INIT) && (state != LicenseState.PAID)) {
            int teaTime = getTrialRemaining(context, pkg);
            int nagState = nagStates.get(pkg);
            intent = null;

            if (isNagRequired(state, teaTime, nagState, false)) {
                intent = buildPurchaseIntent(pkg, false, 2);
                intent.putExtra("com.garrobex.exra.UPDATED_NAG_STATE", 3);
            } else if (isTrialExpiring(state, teaTime, nagState)) {
                intent = buildPurchaseIntent(pkg, false, 1);
                // Example: teaTime 10 gives state 2, jumping past the first stage; teaTime 30
                // gives state 1.
                int newState = (teaTime <= nagDaysThreshold) ? 2 : 1;
                intent.putExtra("com.garrobex.exra.UPDATED_NAG_STATE", newState);
            } else if (isTrialNagDue(state, teaTime, nagState)) {
                intent = buildPurchaseIntent(pkg, false, 2);
                intent.putExtra("com.garrobex.exra.UPDATED_NAG_STATE", 2);
            }  // no nag required if we get here
        }

        return intent;
    }

    /**
     * With isSameThread false, checkNoHit is always true, so NOT_PAID always nags whatever the nag
     * state. An expired trial (0 days or fewer) also always nags.
     */
    private static boolean isNagRequired(LicenseState stateValue, int daysRemainingValue, int nagStateValue,
                                         boolean isSameThread) {
        boolean checkNoHit = !isSameThread || nagStateValue < 3;
        return (((stateValue == LicenseState.NOT_PAID) && checkNoHit)
                || ((stateValue == LicenseState.TRIAL)
                && (daysRemainingValue <= 0)));
    }

    /**
     * Matches only the first nag of a running trial, before any nag state is recorded.
     */
    private static boolean isTrialExpiring(LicenseState stateValue, int daysRemainingValue, int nagStateValue) {
        return (stateValue == LicenseState.TRIAL)
                && (daysRemainingValue > 0)
                && (nagStateValue < 1);
    }

    /**
     * Matches the second stage: a trial already nagged once that has reached the day threshold.
     */
    private static boolean isTrialNagDue(LicenseState stateValue, int daysRemainingValue, int nagStateValue) {
        return (stateValue == LicenseState.TRIAL)
                && (daysRemainingValue <= nagDaysThreshold)
                && (nagStateValue == 1);
    }

    /**
     * Unlike createNagIntent, this ignores days and nag state: any state other than INIT or PAID
     * gets a mode-3 purchase intent.
     */
    public Intent createPurchaseIntent(Context context, String pkg, boolean isSameThread) {
        Intent intent = null;
        LicenseState state = getLicenseState(context, pkg);
        if ((state != LicenseState.INIT) && (state != LicenseState.PAID)) {
            intent = buildPurchaseIntent(pkg, false, 3);
        }
        return intent;
    }

    /**
     * The intent carries only the action and extras, with no component set, so whoever handles the
     * action receives it.
     */
    private static Intent buildPurchaseIntent(String appPkg, boolean supportsAds, int nagMode) {
        Intent intent = new Intent("com.garrobex.concierge.action.LICENSE_PURCHASE");
        intent.putExtra("com.garrobex.extra.PACKAGE_NAME", appPkg);
        intent.putExtra("com.garrobex.extra.SUPPORTS_ADS", supportsAds);
        intent.putExtra("com.garrobex.extra.PURCHASE_MODE", nagMode);

        return intent;
    }

    /**
     * Fire-and-forget request to the service; failures are only logged and nothing is returned.
     */
    public static void checkDependentPackages(Context applicationContext, boolean foreground) {
        final String contentProvider = "content://com.garrobex.concierge.service";
        final Uri uri = Uri.parse(contentProvider);
        try {
            Bundle data = new Bundle();
            data.putBoolean("com.garrobex.concierge.BUNDLE_FOREGROUND", foreground);
            applicationContext.getContentResolver().call(uri,
                    "com.garrobex.concierge.ACTION_CHECK_DEPENDENT_PACKAGES", null, data);
        } catch (Exception ex) {
            Log.e(TAG, "error calling runtime permission check in service", ex);
        }
    }

    /**
     * Load the individual modules this particular configuration of the BB Android SDK requires.
     *
     * @param applicationContext the application context.
     * @return a set of module coordinates representing the modules this configuration requires.
     */
    static Set<ArtifactCoordinate> loadRequiredModules(Context applicationContext) {
        // The resource is looked up by name in the calling app's package. A missing resource
        // throws NotFoundException, which initServices catches.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null");
        }
        Resources resources = applicationContext.getResources();

        int resourceId = resources.getIdentifier("modulerequirements", "raw", applicationContext.getPackageName());

        if (resourceId == 0) {
            String message = "Unable to obtain 'modulerequirements.json' resource";
            Log.e(TAG, message);
            throw new Resources.NotFoundException(message);
        }

        // altInputStream true passes the id through unchanged, since this id came from
        // getIdentifier rather than from a complemented constant.
        InputStream moduleRequirementsJsonStream = openRawResource(resources, true, resourceId);

        Set<ArtifactCoordinate> requiredDependencies = new HashSet<ArtifactCoordinate>();

        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(moduleRequirementsJsonStream));


            String line;

            // readLine drops line terminators and the lines are joined with no separator, which is
            // harmless for JSON outside string values.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Exception: " + ex.getClass().getSimpleName(), ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getClass().getSimpleName(), ex);
                }
            }
        }

        // Expects a top-level object with a required-modules array of coordinate strings. On a
        // read or parse error, the error is logged and the coordinates parsed so far are returned,
        // which may be none.
        try {
            JSONObject jsonRequiredDependencies =
                    new JSONObject(stringBuilder.toString());

            JSONArray moduleArray = jsonRequiredDependencies.getJSONArray("required-modules");

            for (int i = 0; i < moduleArray.length(); i++) {
                requiredDependencies.add(
                        ArtifactCoordinate.parse(moduleArray.getString(i)));
            }

        } catch (JSONException ex) {
            Log.e(TAG, "Exception: " + ex.getClass().getSimpleName(), ex);
        }

        return requiredDependencies;
    }


    /**
     * Records on the core ModuleInfo whether it is installed, which certificate it matched and
     * whether the user disabled it. If the core is not started, the registry is disabled and the
     * core is listed in it.
     */
    private void checkPackageStatus(Context applicationContext, ModuleInfo core, int count,
                                    ModuleRegistry serviceState) {
        // Check installation
        core.installed = ConciergeSupport.isPackageInstalled(applicationContext, "com.garrobex.infrastructure") ? 1
                : 0;

        // For a missing package, only the status is logged here. If the registry is still enabled,
        // buildPackageList then fails the core because installed is 0.
        if (anyNullOrZero(core.installed)) {
            logStatus(2);
            core.mStarted = true;
        } else {
            // Check version
            checkPackageTrust(applicationContext, core);
            // Logs when the core matched neither certificate, when the production hash is zero, or
            // when both certificate hashes are equal.
            if (anyNullOrZero(core.updated, prodCertHash, prodCertHash - devCertHash)) {
                logStatus(1);
            }

            // Check enablement
            core.disabledFlag = ConciergeSupport.isPackageDisabledByUser(applicationContext, "com.garrobex.infrastructure") ? 0 : 2;

            // The core uses 2 for enabled while modules use 1; both are tested only for zero.
            if (anyNullOrZero(core.disabledFlag)) {
                logStatus(3);
            }

            // Note that this requires the package to be installed and not disabled by the user,
            // with at least one module listed.
            core.mStarted = core.isInstalled() && !core.isDisabledByUser() && count > 0;
        }
        if (!core.isStarted()) {
            serviceState.enabled = false;
            serviceState.modules.put(core.parent.toString(), core);
        }
    }

    /**
     * The core counts as started when it is installed and enabled, both certificate hashes are
     * non-zero and distinct, and its matched hash equals one of them. Example: updated equal to
     * devCertHash makes devCertHash minus updated zero, so the second test passes. Alternatively,
     * it counts as started when it is installed and enabled and
     * DeviceIds.isHijackApplicationPresent returns true.
     */
    private void buildPackageList(Set<ArtifactCoordinate> dependencies, ModuleRegistry serviceState, ModuleInfo core) {
        boolean started = (!anyNullOrZero(core.installed, prodCertHash, prodCertHash - devCertHash,
                core.updated, core.disabledFlag)
                && anyNullOrZero(prodCertHash - core.updated, devCertHash - core.updated))
                || (!(anyNullOrZero(core.installed, core.disabledFlag)) && DeviceIds.isHijackApplicationPresent());

        // A failed core disables the registry and is listed as owning every required module.
        if (!started) {
            serviceState.enabled = false;
            serviceState.modules.put(core.parent.toString(), core);
            core.dependents.addAll(dependencies);
        }
    }

    /**
     * The order matters: core installation, then core trust and enablement, then per-module
     * checks. The module checks run only while the registry stays enabled.
     */
    private ModuleRegistry buildServiceState(Context applicationContext) {
        ModuleList moduleList = new ModuleList();
        moduleList.load(applicationContext);
        Set<ArtifactCoordinate> dependencies = Concierge.loadRequiredModules(applicationContext);
        ModuleInfo core = new ModuleInfo("com.garrobex.infrastructure", applicationContext.getResources().getString(
                R.string.apiconcierge_blackberry_services_name),
                ArtifactCoordinate.parse(bbciGroup));
        ModuleRegistry serviceState = new ModuleRegistry(true);

        // Only the count is used here: with no modules listed, the core is not marked started.
        int count = moduleList.modulesByName.size();

        ///////////////////////////////////////////////////////////////////
        /// Package Level Checks

        // Check installation
        checkPackageStatus(applicationContext, core, count, serviceState);

        // Check signatures and enablement
        if (serviceState.isEnabled()) {
            buildPackageList(dependencies, serviceState, core);

            ///////////////////////////////////////////////////////////////////
            /// Dependency Level Checks
            if (serviceState.isEnabled()) {
                // The core is added so its fields feed the same failure test, but its installation
                // and trust checks are not repeated.
                Set<ModuleInfo> packages = new HashSet<ModuleInfo>();
                packages.add(core);
                for (ArtifactCoordinate dependency : dependencies) {
                    // The module list is keyed by group and name concatenated with no separator.
                    Pair pair = moduleList.modulesByName.get(dependency.getGroup()
                            + dependency.getName());

                    if (pair != null) {
                        packages.add((ModuleInfo) pair.second);
                    }
                }

                Set<ArtifactCoordinate> failedModules = new HashSet<ArtifactCoordinate>();
                for (ModuleInfo pkg : packages) {
                    if (pkg != core) {
                        // Check installation
                        pkg.installed = ConciergeSupport.isPackageInstalled(applicationContext,
                                pkg.packageName) ? 1 : 0;
                        if (anyNullOrZero(pkg.installed)) {
                            logStatus(5, pkg.label);
                        }
                        else {
                            // Check version
                            checkPackageTrust(applicationContext, pkg);
                            // Logs when the two certificate hashes are equal or when the module
                            // matched neither certificate.
                            if (anyNullOrZero(prodCertHash - devCertHash, pkg.updated)) {
                                logStatus(4, pkg.label);
                            }

                            // Check enablement
                            pkg.disabledFlag = ConciergeSupport.isPackageDisabledByUser(applicationContext, pkg.packageName)
                                    ? 0 : 1;

                            if (anyNullOrZero(pkg.disabledFlag)) {
                                logStatus(6, pkg.label);
                            }

                        }
                    }

                    // A module fails when any of installed, updated or disabledFlag is null or
                    // zero. The one exception: when it is installed and enabled and only its
                    // signature is unmatched, it passes if isHijackApplicationPresent returns
                    // true.
                    boolean failed = anyNullOrZero(pkg.installed, pkg.updated, pkg.disabledFlag)
                            && (anyNullOrZero(pkg.installed, pkg.disabledFlag) || !DeviceIds
                            .isHijackApplicationPresent());

                    if (failed) {
                        failedModules.add(pkg.parent);
                    }
                }

                // Failures are attributed to owners only here, after all modules have been
                // checked.
                resolveDependencies(moduleList, dependencies, core, serviceState, failedModules);
            }
        }
        return serviceState;
    }

    /**
     * Each required coordinate is unresolved in one of three cases: it is absent from the module
     * list (charged to the core), its module failed the checks, or either version is null or the
     * required one compares greater. Any unresolved coordinate disables the registry.
     */
    private static void resolveDependencies(ModuleList moduleList, Set<ArtifactCoordinate> dependencies, ModuleInfo core,
                                            ModuleRegistry serviceState, Set<ArtifactCoordinate> failedModules) {
        for (ArtifactCoordinate dependency : dependencies) {
            Pair pair = moduleList.modulesByName.get(dependency.getGroup()
                    + dependency.getName());

            // When pair is null, pkg is null and the version branch below is never reached, so
            // pair.first is read only when pair exists.
            ModuleInfo pkg = (pair != null) ? (ModuleInfo) pair.second : null;

            ModuleInfo owner = null;
            ArtifactCoordinate unresolved = null;
            if (pkg == null) {
                logStatus(7, dependency.getName());
                unresolved = dependency;
                owner = core;
            }
            else {
                if (failedModules.contains(pkg.parent)) {
                    owner = pkg;
                    unresolved = dependency;
                    logStatus(8, owner, unresolved);
                }

                if (unresolved == null) {
                    Version eaVer = dependency.getVersion();
                    Version actVer = ((ArtifactCoordinate) pair.first).getVersion();
                    // A null version on either side counts as unresolved, not as a match.
                    if ((eaVer == null) || (actVer == null) || eaVer.isGreaterThan(actVer)) {
                        logStatus(9, dependency, actVer, eaVer);
                        unresolved = dependency;
                        owner = pkg;
                    }
                }
            }


            if (unresolved != null) {
                serviceState.enabled = false;
                // Entries are keyed by the owner's parent coordinate string, so several unresolved
                // dependencies of one owner gather in one entry.
                String key = owner.parent.toString();
                ModuleInfo info = serviceState.modules.get(key);
                if (info == null) {

                    String packageName = owner.packageName;
                    String label = owner.label;
                    // The first entry for an owner is a new ModuleInfo with a copied coordinate,
                    // so adding dependents does not change the ModuleInfo held in the module list.
                    ArtifactCoordinate parent = new ArtifactCoordinate(owner.parent);
                    info = new ModuleInfo(packageName, label, parent);

                    serviceState.modules.put(key, info);
                }
                info.dependents.add(unresolved);
            }
        }
    }

    private void checkPackageTrust(Context applicationContext, ModuleInfo pkg) {
        // Cached matches are discarded unless the receiver that clears them on package changes is
        // registered.
        if (!packageReceiver.isRegistered()) {
            ignoredPackages.clear();
        }
        String pkgName = pkg.getPackageName();
        // A cached hash skips the certificate parsing entirely.
        Integer ihc = ignoredPackages.get(pkgName);

        if (ihc != null) {
            pkg.updated = ihc;
        } else {
            // The production certificate is tried first, then the development one. On a match, the
            // known certificate hash is stored and the receiver is registered. With no match,
            // pkg.updated is left as it was.
            X509Certificate certificate = loadProdCertificate(applicationContext);
            if (certificate == null) {
                logDelay(1);
            }
            ihc = getPackageCertHash(applicationContext, pkgName, certificate);
            // Rejects both a zero result and one equal to noMatchHash, because noMatchHash minus
            // ihc is zero exactly when they are equal.
            if (!anyNullOrZero(ihc, noMatchHash - ihc)) {
                ignoredPackages.put(pkgName, prodCertHash);
                packageReceiver.register(applicationContext);
                pkg.updated = prodCertHash;
            } else {
                certificate = loadDevCertificate(applicationContext);
                if (certificate == null) {
                    logDelay(2);
                }
                ihc = getPackageCertHash(applicationContext, pkgName, certificate);

                if (!anyNullOrZero(ihc, noMatchHash - ihc)) {
                    logDelay(3);
                    ignoredPackages.put(pkgName, devCertHash);
                    packageReceiver.register(applicationContext);
                    pkg.updated = devCertHash;
                }
            }

        }
    }

    /**
     * Compares against the development certificate only; a production-signed package returns
     * false.
     */
    public boolean isPackageSigned(Context applicationContext, String pkgName) {
        X509Certificate certificate = loadDevCertificate(applicationContext);
        return certificate != null && getPackageCertHash(applicationContext, pkgName, certificate) == devCertHash;
    }

    /**
     * Returns the reference certificate's hashCode when any signer of the package is equal to it.
     * Otherwise it returns noMatchHash, including when the package is missing, a signature cannot
     * be parsed, or ref is null.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private int getPackageCertHash(Context applicationContext, String packageName, X509Certificate ref) {
        PackageManager pm = applicationContext.getPackageManager();

        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            // GET_SIGNATURES returns the package's signing certificates, and each one is parsed
            // back into X.509 form for comparison.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] pkgCertficates = info.signatures;

            for (Signature signature : pkgCertficates) {
                byte[] certificateBytes = signature.toByteArray();

                X509Certificate pkgCert = (X509Certificate) factory
                        .generateCertificate(new ByteArrayInputStream(certificateBytes));

                // Certificate.equals compares encoded forms, so this is a byte-for-byte match
                // against the bundled certificate.
                if ((ref != null) && ref.equals(pkgCert)) {
                    return ref.hashCode();
                }

            }
        } catch (PackageManager.NameNotFoundException ex) {
            logStatus(10, packageName);
        } catch (CertificateException ex) {
            logStatus(11);
        }

        return noMatchHash;
    }

    /**
     * Synchronized with loadDevCertificate, so the scratch fields and hash fields are not written
     * by two loads at once.
     */
    private synchronized X509Certificate loadProdCertificate(Context applicationContext) {
        X509Certificate certificate = null;
        if (prodCertRef != null) {
            certificate = prodCertRef.get();
        }

        // A reload happens on the first call, or after the weak reference has been cleared by
        // garbage collection.
        if (certificate == null) {
            InputStream inputStream = null;
            try {
                // false makes openRawResource complement prodCertResId back to the real resource
                // id.
                inputStream = openRawResource(applicationContext.getResources(),
                        false, prodCertResId);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The bytes are kept because VerificationTask checksums the exact resource bytes,
                // not the parsed certificate.
                copyStreamLong(inputStream, baos);
                byte[] bytes = baos.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                cachedCertificate = CertificateFactory
                        .getInstance("X.509").generateCertificate(bais);
                cachedCertificateBytes = bytes;

                // the verification task clears the certificate if its bytes don't match
                Thread verifyThread = new Thread((Runnable) verificationTask);
                // join waits for the verifier and makes its writes to cachedCertificate and
                // prodCertHash visible here before they are read. If it is interrupted,
                // certificate stays null.
                verifyThread.start();
                verifyThread.join();

                prodCertRef = new WeakReference<X509Certificate>(
                        (X509Certificate) cachedCertificate);
                certificate = (X509Certificate) cachedCertificate;

                if (certificate != null) {
                    // This runs only when verification left the certificate in place. A
                    // verification failure nulls it, so the no-match hash set there is not
                    // overwritten.
                    prodCertHash = certificate.hashCode();
                    // A zero hashCode would read as no match, so the byte checksum is used
                    // instead.
                    if (anyNullOrZero(prodCertHash)) {
                        prodCertHash = Checksum.computeChecksum(bytes);
                    }
                }
            } catch (CertificateException ex) {
                logDelay(4);
            } catch (InterruptedException ex) {
                certificate = null;
            } catch (IOException ex) {
                logDelay(14);
            } finally {
                closeQuietly(inputStream);
                // Cleared on every path, so the raw bytes and certificate are not kept beyond this
                // call.
                cachedCertificate = null;
                cachedCertificateBytes = null;
            }
        }
        return certificate;
    }

    /**
     * Added to the expected value in VerificationTask.run.
     */
    private static int getHashOffset() {
        return 14331;
    }

    /**
     * Compares a value derived from IntegrityGuard against the checksum of the production
     * certificate bytes. It runs on its own thread, started and joined by loadProdCertificate.
     */
    private class VerificationTask implements Runnable {
        private IntegrityGuard hashCalculator = new IntegrityGuard();

        @Override
        public void run() {
            // A string length is never negative, so the IntegrityGuard-derived value always
            // replaces this starting value. Both the product and the checksum use wrapping 32-bit
            // int arithmetic.
            int expectedHash = 65427;
            if (hashCalculator.toString().length() >= 0) {
                expectedHash = hashCalculator.hashCode() * 100000;
            }
            expectedHash += Concierge.getHashOffset();
            compareHashes(expectedHash, Checksum.computeChecksum(cachedCertificateBytes));
        }

        /**
         * On a mismatch, the pending certificate is dropped, so loadProdCertificate returns null.
         * prodCertHash becomes the no-match value and IntegrityGuard.onMismatch is called.
         */
        private void compareHashes(int firstHash, int secondHash) {
            if (firstHash != secondHash) {
                cachedCertificate = null;
                prodCertHash = noMatchHash;
                logDelay(7);
                hashCalculator.onMismatch();
            } else {
                logDelay(6);
            }
        }
    }

    /**
     * A polynomial rolling checksum with seed 12 and multiplier 37, wrapping on int overflow. Null
     * gives -13 and an empty array gives 12. Example: bytes {1, 2} give 12*37+1 = 445, then
     * 445*37+2 = 16467.
     */
    public static class Checksum {
        public static int computeChecksum(Object s) {
            int checksum = 12;
            if (s == null) {
                checksum = -13;
            } else {
                // The argument must be a byte array; any other type throws ClassCastException.
                byte[] data = (byte[]) s;
                int multiplier = 37;
                // Java bytes are signed, so values above 127 contribute negative amounts.
                for (byte ch : data) {
                    int product = checksum * multiplier;
                    checksum = ch + product;
                }
            }
            return checksum;
        }
    }


    /**
     * Unlike loadProdCertificate, this parses directly from the stream with no checksum
     * verification. On a parse failure it returns null and leaves devCertHash at its previous
     * value.
     */
    private synchronized X509Certificate loadDevCertificate(Context applicationContext) {
        X509Certificate certificate = null;
        if (devCertRef != null) {
            certificate = devCertRef.get();
        }

        if (certificate == null) {
            InputStream inputStream = null;

            try {
                inputStream = openRawResource(applicationContext.getResources(),
                        false, devCertResId);

                certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(inputStream);

                devCertRef = new WeakReference<X509Certificate>(certificate);

                // Set only on success. A later collection of the certificate keeps this hash until
                // the next reload.
                devCertHash = certificate.hashCode();
            } catch (CertificateException ex) {
                logDelay(5);
            } finally {
                closeQuietly(inputStream);
            }
        }

        return certificate;
    }

    /**
     * Closes the inputStream, logging any IOExceptions.
     *
     * @param inputStream the input stream to be closed.
     */
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex) {
                Log.w(TAG, "Failed to close stream", ex);
            }
        }
    }

    /**
     * Check if we have runtime permissions granted.
     *
     * @return True if check passes.
     */
    private boolean checkRuntimePermissions(Context applicationContext) {
        // A cached grant answers at once. Otherwise the core package checks itself locally, and
        // any other package asks the service without prompting the user.
        boolean systemCheck = false;
        boolean runtimeCheck = false;
        if (permissionState.isGranted()) {
            runtimeCheck = true;
        } else {
            // The local path requires every system permission in ALL_PERMISSIONS. When Google
            // services are not enabled, the INTERNET runtime permission is also required.
            if (applicationContext.getPackageName().equals("com.garrobex.infrastructure")) {
                systemCheck = true;
                for (String perm : ConciergeContract.ALL_PERMISSIONS) {
                    if (!PermissionManager.hasSystemPermission(applicationContext, perm)) {
                        systemCheck = false;
                        break;
                    }
                }
                if (systemCheck && !DeviceIds.isGoogleServicesEnabled() && !PermissionManager.isRuntimePermissionGranted(
                        applicationContext,
                        new RuntimePermission.RuntimePermissionBuilder(Manifest.permission.INTERNET).setEssential(true)
                                .setOverridable(true).build())) {
                    systemCheck = false;
                }
            }

            if (systemCheck) {
                permissionState.markPending(true);
                runtimeCheck = true;
            } else {
                // Also reached by the core package when its local check fails.
                final String contentProvider = "content://com.garrobex.concierge.service";
                final Uri uri = Uri.parse(contentProvider);

                try {
                    Bundle bundle = applicationContext.getContentResolver().call(uri,
                            "com.garrobex.concierge.ACTION_CHECK_PERMISSIONS_DO_NOT_REQUEST", null, null);
                    // A null bundle throws here, is caught below and logged, and the method
                    // returns false.
                    runtimeCheck = bundle.getBoolean("com.garrobex.extra.EXTRA_RESULT", false);
                    // Stores both the answer and the service's binder in the cache, so a later
                    // call can skip the provider when it was granted.
                    permissionState.setGranted(runtimeCheck, bundle.getBinder("binder"));
                } catch (Exception ex) {
                    Log.e(TAG, "error calling runtime permission check in service", ex);
                }
            }
        }
        return runtimeCheck;
    }

    /**
     * Check if the core package itself has the permissions granted.
     *
     * @return True if check passes.
     */
    private static boolean hasRuntimePermissions(Context applicationContext) {
        // Applies the same test as the local branch of checkRuntimePermissions, but neither reads
        // nor updates the permission cache. Any package other than the core returns false at once.
        boolean checkResult = false;
        if (!applicationContext.getPackageName().equals("com.garrobex.infrastructure")) return checkResult;

        for (String perm: ConciergeContract.ALL_PERMISSIONS) {
            if (!PermissionManager.hasSystemPermission(applicationContext, perm)) {
                return checkResult;
            }
        }

        if (!DeviceIds.isGoogleServicesEnabled()) {
            if (!PermissionManager.isRuntimePermissionGranted(applicationContext,
                    new RuntimePermission.RuntimePermissionBuilder(Manifest.permission.INTERNET)
                            .setEssential(true)
                            .setOverridable(true)
                            .build())) {
                return checkResult;
            }
        }
        checkResult = true;
        return checkResult;
    }

    /**
     * Parse the result provided by the service.
     */
    private static ConciergePermissionCheckResult parseResult(Bundle result) {

        ConciergePermissionCheckResult pcResult;
        // A missing bundle or a missing EXTRA_RESULT key both count as not granted.
        if (result == null) {
            pcResult = new ConciergePermissionCheckResult(false);
        } else {
            pcResult = new ConciergePermissionCheckResult(result.getBoolean("com.garrobex.extra.EXTRA_RESULT", false));
        }
        return pcResult;
    }

    /**
     * Handle the result bundle and dispatch it.
     */
    private void handleResultBundle(Context applicationContext, Bundle bundle) {
        // Receives a null bundle when the provider call failed, which dispatches a not-granted
        // result.
        dispatchResult(applicationContext, parseResult(bundle));
    }

    /**
     * Dispatch the result to all listeners.
     */
    private void dispatchResult(Context applicationContext, ConciergePermissionCheckResult result) {
        // Holding the lock keeps listeners from being added during dispatch. Each callback's
        // exception is caught so the others still run.
        synchronized (this) {
            boolean skullAndBonesInvoked = false;
            for (PendingPermissionCheck ppc : listenersByHandle.values()) {
                try {
                    ppc.getCallback().onPermissionCheckResult(result);
                    // At most one SkullAndCrossbones activity is launched per dispatch, and only
                    // for a pending listener when some permission is missing.
                    if (!skullAndBonesInvoked && ppc.isPending() && !result.isAllPermissionsGranted()) {
                        skullAndBonesInvoked = true;
                        PermissionManager.launchSkullAndCrossbonesActivity(applicationContext);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "at callback ", ex);
                }
            }
            // Every listener is dropped after one result, and the context's task entry is removed,
            // so the next attach starts a fresh check.
            listenersByHandle.clear();
            tasksByContext.remove(applicationContext.hashCode());
        }
    }

    /**
     * Add listener to internal structure if not already there.
     *
     * @return true if the listener was added.
     */
    private boolean addListenerIfAbsent(PermissionCheckCallback listener, boolean isPending) {
        // The check and the insert run under one lock, so two threads adding the same callback
        // leave exactly one entry, and only one of them sees true.
        boolean isNewHandle;
        synchronized (this) {
            isNewHandle = !listenersByHandle.containsKey(listener);
            if (isNewHandle) {
                listenersByHandle.put(listener, new PendingPermissionCheck(listener, false));
            }
        }
        return isNewHandle;
    }

    /**
     * Remove listener from internal structure.
     */
    private void removeListener(PermissionCheckCallback listener) {
        // Has the same effect as unregisterListener.
        synchronized (this) {
            listenersByHandle.remove(listener);
        }
    }

    /**
     * Execute the permission check on a background thread.
     */
    private void executePermissionCheck(Context applicationContext, Bundle extras) {
        // The lock ties the contains check to the put, so at most one task per context hash
        // starts.
        synchronized (this) {

            // Removed again in dispatchResult, which also runs for a null result bundle.
            Integer key = applicationContext.hashCode();
            if (!tasksByContext.containsKey(key)) {
                Log.d(TAG, "Calling executePermissionCheck in service at content://com.garrobex.concierge.service");

                PermissionCheckTask task = new PermissionCheckTask(applicationContext);
                tasksByContext.put(key, task);
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extras);
            }
        }
    }

    /**
     * Calls the licensing provider's method 1 with the package name as its argument, for the
     * active profile. It returns null if the call throws.
     */
    private Bundle queryLicense(Context context, String pkg) {
        Bundle result = null;

        if (!lcsReceiver.isRegistered()) {
            Context applicationContext = context.getApplicationContext();
            lcsReceiver.register(applicationContext);
        }

        try {
            result = ProfileManager.callForProfile(context, ConciergeProfiles.getActiveProfile(context).serialNumber,
                    Uri.parse("content://com.garrobex.licensing.service"),
                    Integer.toString(1), pkg, null);
        } catch (Exception ex) {
            Log.e(TAG, "error calling GLI in service");
        }
        return result;
    }

    private void refreshLicense(Context applicationContext, String packageName) {
        // Coalesces requests. Example: call A stores true and starts a query; call B during flight
        // stores false and returns. When A's result is applied, remove returns false, so one more
        // query runs. Without B, remove returns true and the refresh stops.
        synchronized (Concierge.this) {
            if (pendingQueries.containsKey(packageName)) {
                pendingQueries.put(packageName, false);
                return;
            }
            pendingQueries.put(packageName, true);
        }
        final String pkg = packageName;
        final Context context = applicationContext;

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadLicenseBundle((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object bundle) {
                applyLicenseBundle((Bundle) bundle);
            }


            protected Bundle loadLicenseBundle(Void... v) {
                return queryLicense(context, pkg);
            }

            protected void applyLicenseBundle(Bundle result) {
                // force ends true only when no request arrived during the query; false triggers
                // the follow-up query at the end.
                boolean force = false;
                boolean modified = false;
                if (result != null) {
                    synchronized (Concierge.this) {
                        try {
                            // Needed so the nested result bundle unmarshals with this library's
                            // class loader.
                            result.setClassLoader(getClass().getClassLoader());

                            Bundle classifiedResult = result.getBundle("com.garrobex.extra.EXTRA_RESULT");
                            if (classifiedResult != null) {
                                ConciergeContract.ConciergeLicenseQueryResult qr = ConciergeContract.ConciergeLicenseQueryResult
                                        .fromBundle(classifiedResult);

                                // The trial flag is global, not per package, so the last result
                                // for any package decides it.
                                trialActive = qr.adsSupported;
                                nagStates.put(pkg, qr.purchaseMode);

                                // Listeners are notified only when the license state or the day
                                // count actually changed.
                                if ((licenseStates.get(pkg) != qr.licenseState)
                                        || (teaTimes.get(pkg).intValue() != qr.daysLeft)) {
                                    modified = true;
                                    licenseStates.put(pkg, qr.licenseState);
                                    teaTimes.put(pkg, qr.daysLeft);
                                }
                            } else {
                                Log.e(TAG, "Null bundle parsing result from service");
                            }

                            // Unboxes the stored flag and also ends the in-flight marker for this
                            // package.
                            force = pendingQueries.remove(pkg);
                        } catch (Exception e) {
                            // On a parse error, the marker is cleared and force is false, so one
                            // more query is issued.
                            pendingQueries.remove(pkg);
                            Log.e(TAG, "Error parsing result from service: " + e.toString());
                            force = false;
                        }
                    }

                    // Runs after the synchronized block, so listeners are called without the lock
                    // held.
                    if (modified) {
                        notifyPackageChanged(pkg);
                    }
                    if (!force) {
                        refreshLicense(context, pkg);
                    }
                }
            }
        }.execute(new Void[0]);
    }

    private void notifyPackageChanged(String pkg) {
        List<StatusListener> listeners;
        synchronized (Concierge.this) {
            // Copies under the lock, so a listener can add or remove callbacks while being
            // notified without disturbing this loop.
            listeners = new ArrayList<StatusListener>(callbacks);
        }
        for (StatusListener callback : listeners) {
            callback.onStatus(pkg);
        }
    }

    private static void logDelay(int delay) {
        // The logged figure is delay times 100 plus the current milliseconds modulo 100. Example:
        // delay 7 at a time ending in 42 ms logs 742.
        int chk = (int) (System.currentTimeMillis() % 100L);
        Log.w(TAG, "Long delay in library loading " + (delay * 100 + chk) + "ms");
    }

    /**
     * Logs the code, followed by the arguments joined with spaces using their toString forms.
     */
    private static void logStatus(int code, Object... args) {
        if (args.length > 0) {
            Log.i(TAG, String.valueOf(code) + " " + TextUtils.join(" ", args));
        } else {
            Log.i(TAG, String.valueOf(code));
        }
    }


    /**
     * AsyncTask which calls the service and returns the result back to all listeners.
     */
    private class PermissionCheckTask extends AsyncTask<Bundle, Void, Bundle> {

        /**
         * The context.
         */
        private Context mContext = null;

        /**
         * PermissionCheck constructor initializes the context.
         *
         * @param context The application context.
         */
        protected PermissionCheckTask(Context context) {
            // Always given the same context whose hashCode keyed the task in tasksByContext, so
            // deliverResult clears the right entry.
            mContext = context;
        }

        /**
         * Executes the permission check on a background thread.
         */
        @Override
        protected Bundle doInBackground(Bundle... args) {
            // Runs on a pool thread, so the provider call never blocks the main thread.
            return runPermissionCheck(args);
        }

        /**
         * Calls the service. Sets the thread name so we can see that the check is happening
         * on a background thread.
         *
         * @param args The bundle
         * @return The bundle result.
         */
        protected Bundle runPermissionCheck(Bundle... args) {
            Bundle bundle = null;
            Log.d(TAG, "starting Async task");
            String threadName = Thread.currentThread().getName();
            // Pool threads are reused, so the original name is saved and restored in finally.
            Thread.currentThread()
                    .setName("DoRuntimePermissionCheck #" + threadCounter.getAndIncrement());

            final String contentProvider = "content://com.garrobex.concierge.service";
            final Uri uri = Uri.parse(contentProvider);

            try {
                // args[0] is the extras bundle passed by executePermissionCheck.
                Bundle extras = args[0];
                bundle = mContext.getContentResolver().call(uri,
                        "com.garrobex.concierge.CHECK_PERMISSIONS", null, extras);
            } catch (Exception ex) {

                Log.e(TAG, "error calling runtime permission check in service", ex);
            } finally {
                Thread.currentThread().setName(threadName);
            }
            return bundle;
        }

        /**
         * Called on the UI thread.  Posts the result to the listener.
         *
         * @param bundle The permission check result bundle.
         */
        @Override
        protected void onPostExecute(Bundle bundle) {
            // Runs on the main thread and always dispatches, even for a null bundle, so the task
            // entry is always removed.
            deliverResult(bundle);
        }

        /**
         * Deliver the permission result on the UI thread.
         *
         * @param bundle The permission check result bundle.
         */
        protected void deliverResult(Bundle bundle) {
            handleResultBundle(mContext, bundle);
        }
    }

    /**
     * Package broadcast event receiver
     */
    public class PackageChangeReceiver extends BroadcastReceiver {
        /**
         * Shadows the outer TAG within this receiver.
         */
        private static final String TAG = "Concierge-rec";
        /**
         * Set to true before registering and never reset here, so registration happens at most
         * once per instance.
         */
        private boolean registered = false;

        @Override
        public void onReceive(Context applicationContext, Intent intent) {
            // Any package broadcast clears the whole cache, including the is_def_ignored_allowed
            // flag, so every match is recomputed afterwards.
            ignoredPackages.clear();
        }

        /**
         * The package data scheme is required; without it, package broadcasts do not match the
         * filter.
         */
        public synchronized void register(Context applicationContext) {
            if (!registered) {
                registered = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                filter.addAction(Intent.ACTION_INSTALL_PACKAGE);
                filter.addAction(Intent.ACTION_UNINSTALL_PACKAGE);
                filter.addDataScheme("package");

                applicationContext.registerReceiver(this, filter);
            }
        }

        public synchronized boolean isRegistered() {
            return registered;
        }
    }

    /**
     * License change broadcast receiver
     */
    public class LcsReceiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(Context applicationContext, Intent intent) {
            // Refreshes only the package named in the broadcast extra.
            String pkg = intent.getStringExtra("com.garrobex.extra.PACKAGE_NAME");
            refreshLicense(applicationContext, pkg);
        }

        public synchronized void register(Context applicationContext) {
            if (!registered) {
                registered = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.garrobex.concierge.action.LCS");

                applicationContext.registerReceiver(this, filter);
            }
        }

        public synchronized boolean isRegistered() {
            return registered;
        }
    }

    /**
     * Util method to read the full content from an input stream.
     *
     * @param inputStream the input stream.
     * @return the stream content.
     * @throws IOException if there was an error reading the stream.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        // Reads to the end of the stream; the caller still owns and closes it.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStreamLong(inputStream, output);
        return output.toByteArray();
    }

    /**
     * Util method to copy the full contents of one input stream to another. Limited to a size that can be held in an
     * int.
     *
     * @param input  the input stream to copy from.
     * @param output the output stream to copy to.
     * @return the number of bytes copied over, or -1 if that does not fit in an int.
     * @throws IOException if an IO error occurs.
     * @see {@link #copyStreamLong(InputStream, OutputStream)} if handling
     * streams of greater than 2^31 bytes in length.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        // The copy always runs to the end of the stream. Only the returned count becomes -1 when
        // more than Integer.MAX_VALUE bytes were copied.
        byte[] buffer = new byte[4096];
        long count = 0;
        int read = 0;
        while (-1 != (read = input.read(buffer))) {
            output.write(buffer, 0, read);
            count += read;
        }
        if (count > 2147483647L) {
            count = -1;
        }
        return (int) count;
    }

    /**
     * Util method to copy the full contents of one input stream to another.
     *
     * @param input  the input stream to copy from.
     * @param output the output stream to copy to.
     * @return the number of bytes copied over.
     * @throws IOException if an IO error occurs.
     */
    public static long copyStreamLong(InputStream input, OutputStream output) throws IOException {
        // Neither stream is closed here; the caller closes both.
        byte[] buffer = new byte[4096];
        long count = 0;
        int read = 0;
        while (-1 != (read = input.read(buffer))) {
            output.write(buffer, 0, read);
            count += read;
        }
        return count;
    }

    private static InputStream openRawResource(Resources resources, boolean altInputStream, int resourceId) {
        // Example: prodCertResId holds the complement of the raw id, and passing false complements
        // it again to the real id. getIdentifier results are passed with true and used as they
        // are.
        int id = altInputStream ? resourceId : ~resourceId;

        return openRawResourceById(resources, id);
    }

    private static InputStream openRawResourceById(Resources resources, int id) {
        return resources.openRawResource(id);
    }

    /**
     * Returns false for no arguments. intValue truncates, so a long whose low 32 bits are zero
     * counts as zero. Example: anyNullOrZero(5, 0) is true and anyNullOrZero(5, 7) is false.
     */
    private static boolean anyNullOrZero(Number... numbers) {
        boolean result = false;
        if (numbers.length != 0) {
            for (Number number : numbers) {
                if ((number == null) || (number.intValue() == 0)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
