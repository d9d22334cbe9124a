/*
 * Entry point of the universalsearch part's stand-ins: puts into Robolectric what a device holds
 * for the search engine: the infrastructure package (InfrastructurePackage, which carries the
 * searchables meta-data) unless another stand-in installed it, the help package with its
 * searchables meta-data (the XML lives in this app's resources), the search source apps'
 * providers, and an enabled English keyboard, whose subtype the command classifier reads (its subtype list needs
 * {@link ShadowEnabledSubtypes} in the test's or run's shadows).
 */
package com.garrobex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.garrobex.universalsearch.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

public final class UniversalSearchStubs {

    public static final String INFRASTRUCTURE_PACKAGE = "com.garrobex.infrastructure";
    public static final String HELP_PACKAGE = "com.garrobex.help";

    private UniversalSearchStubs() {
    }

    public static void install(Application app) {
        if (shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(INFRASTRUCTURE_PACKAGE) == null) {
            InfrastructurePackage.install(app);
        }
        PackageInfo help = new PackageInfo();
        help.packageName = HELP_PACKAGE;
        help.applicationInfo = new ApplicationInfo();
        help.applicationInfo.packageName = HELP_PACKAGE;
        help.applicationInfo.metaData = new Bundle();
        help.applicationInfo.metaData.putInt("universalsearch.searchables", R.xml.universalsearch_help_searchables);
        shadowOf(app.getPackageManager()).installPackage(help);
        ShadowPackageManager.resources.put(HELP_PACKAGE, app.getResources());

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
}
