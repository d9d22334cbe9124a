package com.garrobex.ddt.event;

/**
 * Name and version of the reporting application.
 */
public class AppInfo {
    /** Version of the reporting application */

    private final String appVersion;
    /**
     * Neither value is checked here; EventBuilder.build() rejects a null or empty name or version
     * with EventException(-2) or (-3).
     */
    private final String appName;

    /**
     * Creates new application information
     *
     * @param name application name
     * @param version application version
     */
    public AppInfo(final String name, final String version) {
        this.appVersion = version;
        this.appName = name;
    }

    public String getAppName() { return appName; }

    public String getAppVersion() { return appVersion; }
}
