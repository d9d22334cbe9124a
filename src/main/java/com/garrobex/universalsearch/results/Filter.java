/*
 * Describes one filter that a search source declares. It has a name that is matched against column
 * names, a value type (TEXT or NUMERIC), an application type (selection condition or URI
 * parameter), an enabled flag and a resource name for its label. The constructor sets the defaults
 * TEXT, SELECTION_PARAM, enabled and empty names. The package-private setters then overwrite
 * these; setType and setApplicationType log and keep the old value for anything but their two
 * allowed strings. getLabel looks up the label string in the owning package's resources.
 */
package com.garrobex.universalsearch.results;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.garrobex.common.util.Logger;

/**
 * Filter details.
 */
public class Filter {
    public static final String TEXT = "TEXT";
    public static final String NUMERIC = "NUMERIC";
    public static final String SELECTION_PARAM = "SELECTION_PARAM";
    public static final String URI_PARAM = "URI_PARAM";
    private static final String TAG = Filter.class.getSimpleName();
    private String name = "";
    private String resourceName = "";
    private String packageName = "";
    private String type;
    private String applicationType;
    private boolean enabled;

    public Filter(final String packageName) {
        resourceName = "";
        type = "TEXT";
        name = "";
        applicationType = SELECTION_PARAM;
        this.packageName = packageName;
        enabled = true;
    }

    public String getResourceName() {
        return resourceName;
    }

    void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    void setType(String type) {
        // The check is case-sensitive and a null type throws NullPointerException; e.g. "numeric"
        // is logged and the type stays TEXT.
        if (!type.equals("NUMERIC") && !type.equals("TEXT")) {
            Logger.e(TAG, "invalid Filter type: " + type);
        } else {
            this.type = type;
        }
    }

    void setApplicationType(String applicationType) {
        // Same rule as setType: any other string, such as lowercase "uri_param", is logged and
        // leaves SELECTION_PARAM or the earlier value in place.
        if (!applicationType.equals("URI_PARAM") && !applicationType.equals("SELECTION_PARAM")) {
            Logger.e(TAG, "invalid Filter application type: " + applicationType);
        } else {
            this.applicationType = applicationType;
        }
    }

    public String getApplicationType() {
        return applicationType;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel(Context context) {
        if (context != null) {
            try {
                // get resource package name.  If we cannot find a package name, display no label.
                String resourcePackage = packageName;
                // A null or empty package gives an empty label without calling PackageManager.
                if (resourcePackage == null || resourcePackage.isEmpty()) {
                    return "";
                }

                Resources sourceResources = null;
                PackageManager manager = context.getPackageManager();
                sourceResources = manager.getResourcesForApplication(resourcePackage);
                if (sourceResources != null) {
                    // With a null type argument, getIdentifier needs the name in type/name form,
                    // such as string/label; a result of 0 means not found and falls through to an
                    // empty label.
                    final int id = sourceResources.getIdentifier(getResourceName(), null, resourcePackage);
                    if (id != 0) {
                        return sourceResources.getString(id);
                    }
                } else {
                    Logger.e(TAG, "resource package is not valid: " + resourcePackage);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is logged, its stack trace printed, and the method returns an
                // empty label.
                Logger.e(TAG, "package name not found: " + packageName);
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, "resource does not exist: " + getResourceName());
                // A missing resource is logged and rethrown to the caller, unlike a missing
                // package.
                throw e;
            }
        }
        return "";
    }

    void setEnabled(String enabled) {
        // Only a case-insensitive "false" disables the filter; null, "no" or any other text
        // enables it.
        if (enabled != null && enabled.toLowerCase().equals("false")) {
            this.enabled = false;
        } else {
            this.enabled = true;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
