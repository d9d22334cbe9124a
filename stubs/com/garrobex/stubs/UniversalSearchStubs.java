package com.garrobex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.garrobex.universalsearch.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

/**
 * Entry point of the universalsearch part's stand-ins: puts into Robolectric what a device holds
 * for the search engine, namely the searchables meta-data of the infrastructure and help packages
 * (their XML lives in this app's resources), the search source apps' providers, and an enabled
 * English keyboard, whose subtype the command classifier reads (its subtype list needs
 * {@link ShadowEnabledSubtypes} in the test's or run's shadows).
 */
public final class UniversalSearchStubs {

    public static final String INFRASTRUCTURE_PACKAGE = "com.garrobex.infrastructure";
    public static final String HELP_PACKAGE = "com.garrobex.help";

    private UniversalSearchStubs() {
    }

    public static void install(Application app) {
        Bundle infrastructure = new Bundle();
        infrastructure.putInt("universalsearch.searchables", R.xml.universalsearch_searchables);
        infrastructure.putInt("message.searchables", R.xml.message_searchables);
        addMetaData(app, INFRASTRUCTURE_PACKAGE, infrastructure);
        Bundle help = new Bundle();
        help.putInt("universalsearch.searchables", R.xml.universalsearch_help_searchables);
        addMetaData(app, HELP_PACKAGE, help);

        Robolectric.setupContentProvider(UnifiedContactsProvider.class, UnifiedContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(UnifiedCalendarProvider.class, UnifiedCalendarProvider.AUTHORITY);
        Robolectric.setupContentProvider(UnifiedMediaProvider.class, UnifiedMediaProvider.AUTHORITY);
        Robolectric.setupContentProvider(UnifiedNoteProvider.class, UnifiedNoteProvider.AUTHORITY);
        Robolectric.setupContentProvider(UnifiedTaskProvider.class, UnifiedTaskProvider.AUTHORITY);
        Robolectric.setupContentProvider(UnifiedMessageProvider.class, UnifiedMessageProvider.AUTHORITY);
        Robolectric.setupContentProvider(ChatSearchProvider.class, "com.garrobex.unified.bbm.provider");
        Robolectric.setupContentProvider(ChatSearchProvider.class, "com.garrobex.unified.bbme.provider");
        Robolectric.setupContentProvider(GenericSearchProvider.class, "com.garrobex.unified.extended.provider");
        Robolectric.setupContentProvider(GenericSearchProvider.class, "com.garrobex.unified.setting.provider");
        Robolectric.setupContentProvider(GenericSearchProvider.class, "com.garrobex.help.provider");

        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        InputMethodSubtype english = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale("en_US").setSubtypeMode("keyboard").build();
        shadowOf(imm).setCurrentInputMethodSubtype(english);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                new InputMethodInfo("com.garrobex.stubs.keyboard", "Keyboard", "Keyboard", null),
                Collections.singletonList(english))));
    }

    /**
     * Adds meta-data to the package, installing it first if no other stand-in has; the package's
     * resources are this app's, so loadXmlMetaData finds the XML.
     */
    private static void addMetaData(Application app, String packageName, Bundle metaData) {
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
        }
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putAll(metaData);
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(packageName, app.getResources());
    }
}
