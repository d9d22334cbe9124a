/*
 * Stands in for the installed infrastructure app, com.garrobex.infrastructure ("Garrobex
 * Services"), as a user's device holds it: an installed, enabled package signed with a
 * certificate of its own. The placeholder certificate is neither of the certificates bundled in
 * the app's raw resources, so the app's signature trust check fails closed as it would for any
 * package not signed by the maker. Its meta-data names the searchables XML that universal search
 * reads (this app's res/xml, registered as the package's resources).
 */
package com.garrobex.stubs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.garrobex.universalsearch.R;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.robolectric.Shadows.shadowOf;

public final class InfrastructurePackage {
    public static final String PACKAGE_NAME = "com.garrobex.infrastructure";
    public static final String LABEL = "Garrobex Services";
    public static final String VERSION_NAME = "2.0.0";

    private InfrastructurePackage() {
    }

    /**
     * Installs the infrastructure package in Robolectric's package manager and gives every
     * installed package that has none (the app's own included) the placeholder signature.
     *
     * @return the installed package's info, which other stand-ins may add meta-data to
     */
    public static PackageInfo install(Application application) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE_NAME;
        info.versionName = VERSION_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE_NAME;
        info.applicationInfo.nonLocalizedLabel = LABEL;
        info.applicationInfo.enabled = true;
        // The searchables the package declares for universal search; its XML is in this app's
        // resources, which stand in for the package's own.
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("universalsearch.searchables", R.xml.universalsearch_searchables);
        info.applicationInfo.metaData.putInt("message.searchables", R.xml.message_searchables);
        ShadowPackageManager.resources.put(PACKAGE_NAME, application.getResources());
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo installed = packageManager.getInternalMutablePackageInfo(PACKAGE_NAME);
        if (installed != null && installed.applicationInfo != null) {
            // keeps what another stand-in already put there (e.g. searchables meta-data)
            info.applicationInfo.metaData = installed.applicationInfo.metaData;
        }
        packageManager.installPackage(info);
        signUnsignedPackages(application);
        return packageManager.getInternalMutablePackageInfo(PACKAGE_NAME);
    }

    /** Gives each installed package without signatures the placeholder signature. */
    public static void signUnsignedPackages(Application application) {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        for (PackageInfo installed : application.getPackageManager().getInstalledPackages(0)) {
            PackageInfo info = packageManager.getInternalMutablePackageInfo(installed.packageName);
            if (info != null && info.signatures == null) {
                info.signatures = new Signature[] {placeholderSignature()};
            }
        }
    }

    /** The placeholder signing certificate (self-signed X.509, DER). */
    public static Signature placeholderSignature() {
        try (InputStream in = InfrastructurePackage.class.getResourceAsStream("placeholder_signer.der")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new Signature(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("placeholder certificate missing", e);
        }
    }
}
