package com.garrobex.concierge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.garrobex.runtimepermissions.PermissionManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class that abstracts out checking for and starting up the BBCI service
 * in a multiple retry case.  Can be used with or without dependency checking.
 */
public abstract class SimpleDependencyCheck implements ConciergeSupport.ActionCallback {

    /**
     * The constructor appends ".ConciergeSimpleCheck" to the caller's tag.
     */
    final String logTag;
    final Context mContext;

    /**
     * Set when a prompt expects a follow-up retry. Listeners clear it before calling onRetry, so
     * each prompt triggers at most one retry.
     */
    boolean awaitingUpdate;

    /**
     * May be null, which means no dependency is treated as soft.
     */
    private final Set<String> softDependencies;

    /**
     * Built lazily on first use from softDependencies.
     */
    private Set<String> softDependencyKeys;

    /**
     * The tag should be unique to the application module.
     *
     * @param context Context that is required to open a dialog or do dependency checking
     * @param logTag A string to prefix logging tags with.
     * @param softDependencies A set of specific group:name artifact ids that should be
     *                         considered soft dependencies
     */
    public SimpleDependencyCheck(Context context, String logTag, Set<String> softDependencies) {
        if (context == null || logTag == null) {
            throw new IllegalArgumentException("context and logTag cannot be null.");
        }

        // Only context and logTag are required. softDependencies may be null.
        this.logTag = logTag + ".ConciergeSimpleCheck";
        this.mContext = context;
        this.softDependencies = softDependencies;
        this.awaitingUpdate = false;
    }


    /**
     * Verify dependencies and permissions for an app that depends on BBCI.
     * <p>
     * If the BBCI service is enabled, a listener is registered that calls
     * {@link SimpleDependencyCheck#onRetry} when the permissions are not all granted.
     * Otherwise the user is prompted to start, install, enable or update the missing modules.
     */
    public final void checkRequirements() {
        final ModuleRegistry modules = Concierge.getInstance().initServices(mContext);

        // If BBCI is not enabled, bring up a dialog for the missing modules.
        if (modules.isEnabled()) {
            Concierge.getInstance().registerListener(mContext, createCheckCallback());
        } else {
            promptForModules(modules);
        }
    }

    /**
     * Like checkRequirements, but registers the listener with registerListenerAndCheck.
     */
    public final void checkRequirementsDeferred() {
        final ModuleRegistry modules = Concierge.getInstance().initServices(mContext);

        // If BBCI is not enabled, bring up a dialog for the missing modules.
        if (modules.isEnabled()) {
            Concierge.getInstance().registerListenerAndCheck(mContext, createCheckCallback());
        } else {
            promptForModules(modules);
        }
    }

    @Deprecated
    public final void checkRequirementsLegacy() {
        checkRequirements();
    }

    /**
     * Creates a check callback that will call onRetry if the permissions are not all granted
     *
     * @return a check callback object
     */
    private PermissionCheckCallback createCheckCallback() {
        return new PermissionCheckCallback() {
            @Override
            public void onPermissionCheckResult(final ConciergePermissionCheckResult update) {
                if (update.isAllPermissionsGranted()) {
                    Log.i(logTag, "All dependencies and permissions met");
                } else {
                    // The activity is launched before onRetry, on whatever thread delivered the
                    // result.
                    PermissionManager.launchSkullAndCrossbonesActivity(mContext);
                    onRetry();
                }
            }
        };
    }

    /**
     * Called after a dependency change/permission change has occurred.  If a retry occurrs,
     * this may be called on an indeterminate thread.
     */
    public abstract void onRetry();

    /**
     * Subclasses may override this method and add custom actions.
     */
    protected void onCheckStart() {
    }

    /**
     * Subclasses to override this to defer processing of individual artifacts. 
     * 
     * @param artifact the artifact to check
     * @return if the artifact should be installed.
     */
    protected boolean shouldInstall(ArtifactCoordinate artifact) {
        return true;
    }

    /**
     * Subclasses may override this method to skip individual artifacts.
     *
     * @param artifact the artifact to check
     * @return if the artifact should be skipped.
     */
    protected boolean shouldSkip(ArtifactCoordinate artifact) {
        return false;
    }

    /**
     * The callback used if a hard dependency is determined to be missing
     *
     * @param dependency The dependency that is missing
     */
    protected void onMissingHardDependency(ArtifactCoordinate dependency) {
        Log.i(logTag, "BlackBerry Services must be updated."
                + " (Hard dependency:  " + dependency.getGroup() + ":"
                + dependency.getName() + ")");

        final Resources resources = mContext.getResources();
        final String bbciServicesName = resources
                .getString(R.string.apiconcierge_blackberry_services_name);

        // The order of tests is install, then enable, then update. The enable branch is taken when
        // isPackageDisabledByUser returns true.
        if (!ConciergeSupport.isPackageInstalled(mContext, "com.garrobex.infrastructure")) {
            ConciergeSupport.showInstallDialog(mContext,
                    "com.garrobex.infrastructure", bbciServicesName, this);
        } else if (ConciergeSupport.isPackageDisabledByUser(mContext, "com.garrobex.infrastructure")) {
            ConciergeSupport.showEnableDialog(mContext, "com.garrobex.infrastructure",
                    bbciServicesName, new ResumeCheckListener(this));
        } else {
            ConciergeSupport.showUpdateDialog(mContext, "com.garrobex.infrastructure",
                    bbciServicesName, this);
        }
    }

    /** Prompts to install, enable or update the given package. */
    protected final void ensureService(String packageName, String label) {
        if (!ConciergeSupport.isPackageInstalled(mContext, packageName)) {
            ConciergeSupport.showInstallDialog(mContext, packageName, label, this);
        } else if (ConciergeSupport.isPackageDisabledByUser(mContext, packageName)) {
            ConciergeSupport.showEnableDialog(mContext, packageName, label, new ResumeCheckListener(this));
        } else {
            ConciergeSupport.showUpdateDialog(mContext, packageName, label, this);
        }
    }

    protected final void showServicesStartupDialog() {
        ConciergeSupport.showStartupDialog(mContext,
                "com.garrobex.infrastructure",
                mContext.getResources()
                        .getString(R.string.apiconcierge_blackberry_services_name),
                new SettingsLaunchListener(this));
    }

    /** Builds an Intent to launch the application management screen in Settings */
    static Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        return intent;
    }
    /**
     * Picks a brand-specific auto-start screen for Xiaomi and OnePlus. For OPPO and vivo the
     * component is set but then replaced by the app-settings intent, so those brands get the same
     * screen as other brands.
     */
    static Intent createAutoStartIntent(){
        Intent intent = new Intent();
        if(Build.BRAND.equalsIgnoreCase("xiaomi")){
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        }else if(Build.BRAND.equalsIgnoreCase("oneplus")){
            // Only these two OnePlus devices use the security-app screen. Other OnePlus devices
            // get the Settings activity.
            if(Build.DEVICE.equalsIgnoreCase("oneplus3") || Build.DEVICE.equalsIgnoreCase("oneplus3t")) {
                intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
            }else{
                intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$BgOptimizeSwitchActivity"));
            }
        }else if(Build.BRAND.equalsIgnoreCase("oppo")){
            intent.setComponent(new ComponentName("com.colorossafecenter","com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            intent = createAppSettingsIntent();
        }else if(Build.BRAND.equalsIgnoreCase("vivo")){
            intent.setComponent(new ComponentName("com.vivo.permissionmanager","com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            intent = createAppSettingsIntent();
        }else{
            intent = createAppSettingsIntent();
        }
        return intent;
    }
    /** Builds an Intent to launch the top most Activity in Settings */
    static Intent createSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);
        return intent;
    }

    /** Callback only for ConciergeDependencyCheckActivity */
    @Override
    public void onDecline() {
    }

    /**
     * Installs the accepted package.
     */
    @Override
    public void onAccept(String packageName) {
        ConciergeSupport.installPackage(mContext, packageName);
    }

    /** Callback only for ConciergeDependencyCheckActivity */
    @Override
    public void onCancel() {
        // Retries only when a prompt had asked for one, and clears the flag first so the retry
        // happens once.
        if (awaitingUpdate) {
            awaitingUpdate = false;
            onRetry();
        }
    }

    /*
    * Prompts the user for the first module that is not started or has a missing dependency
    */
    private void promptForModules(ModuleRegistry modules) {

        // notUpdated is never filled here, so promptForMissing always sees it empty.
        final Set<ModuleRegistry.ModuleInfo> notInstalled = new HashSet<ModuleRegistry.ModuleInfo>();
        final Set<ModuleRegistry.ModuleInfo> notUpdated = new HashSet<ModuleRegistry.ModuleInfo>();
        final StringBuilder skipped = new StringBuilder();

        for (ModuleRegistry.ModuleInfo module : modules.getModules()) {
            // The first module that is not started ends the scan with a startup dialog. Later
            // modules are not examined.
            if (!module.isStarted()) {
                /** Display the dialog that launches settings */
                ConciergeSupport.showStartupDialog(mContext,
                        "com.garrobex.infrastructure",
                        mContext.getResources()
                                .getString(R.string.apiconcierge_blackberry_services_name),
                        new SettingsLaunchListener(this));
                return;
            }

            for (ArtifactCoordinate coordinate : module.getDependents()) {
                // A dependent that is not soft and belongs to the infrastructure package stops the
                // scan as a hard dependency. Any other dependent that is not soft marks its module
                // as missing.
                if (softDependencies != null &&
                        isSoftDependency(coordinate.getGroup() + ":" + coordinate.getName())) {
                    skipped.append(coordinate.getGroup()).append(':').
                            append(coordinate.getName()).append(' ');
                } else if ("com.garrobex.infrastructure".equals(module.packageName)) {
                    awaitingUpdate = true;
                    onMissingHardDependency(coordinate);
                    return;
                } else {
                    notInstalled.add(module);
                }
            }
        }

        promptForMissing(notInstalled, notUpdated, skipped);
    }

    private void promptForMissing(Set<ModuleRegistry.ModuleInfo> notInstalled,
                                  Set<ModuleRegistry.ModuleInfo> notUpdated,
                                  StringBuilder skipped){
        // Only logs when nothing is missing. Skipped soft dependencies are logged but do not block
        // the app.
        if (notUpdated.isEmpty() && notInstalled.isEmpty()) {
            if (skipped.length() > 0) {
                Log.i(logTag, "Missing support for one or more modules,"
                        + " application can continue to run. Missing: "
                        + skipped.toString());
            }
            // All dependencies resolved successfully, or the missing ones are marked skippable
        } else {
            final ModuleRegistry.ModuleInfo moduleInfo;
            if (notInstalled.isEmpty()) {
                // Sets are hash-based, so which module is prompted first is not defined. Only one
                // module is prompted per call.
                moduleInfo = notUpdated.iterator().next();
                awaitingUpdate = false;
            } else {
                moduleInfo = notInstalled.iterator().next();
                awaitingUpdate = true;
            }
            if (!moduleInfo.isInstalled()) {
                Log.i(logTag, "An APK needs to be installed. (" + moduleInfo.packageName + ")");
                ConciergeSupport.showInstallDialog(mContext, moduleInfo.packageName,
                        moduleInfo.label, SimpleDependencyCheck.this);
            } else if (moduleInfo.isDisabledByUser()) {

                Log.i(logTag, "An APK needs to be enabled. (" + moduleInfo.packageName + ")");
                ConciergeSupport.showEnableDialog(mContext, moduleInfo.packageName,
                        moduleInfo.label, new EnableCheckListener(this));
            } else {
                Log.i(logTag, "An APK needs to be updated. (" + moduleInfo.packageName + ")");
                ConciergeSupport.showUpdateDialog(mContext, moduleInfo.packageName,
                        moduleInfo.label, SimpleDependencyCheck.this);
            }
        }
    }

    private boolean isSoftDependency(String coordinate) {
        if (softDependencyKeys == null) {
            softDependencyKeys = new HashSet<String>();
            for (String dep : softDependencies) {
                // Only the first two colon-separated parts form the key. For example, "g:n:1.0"
                // becomes "g:n".
                String[] groups = dep.split("\\:");
                if (groups.length < 2) {
                    // Thrown lazily, at the first soft-dependency lookup rather than at
                    // construction.
                    throw new IllegalArgumentException("Invalid soft dependency" +
                            " string found. Must be specified as group:name.");
                }
                String key = groups[0] + ":" + groups[1];
                softDependencyKeys.add(key);
            }
        }
        return softDependencyKeys.contains(coordinate);
    }
}
