/*
 * Installs the common part's stand-ins into Robolectric: the contacts provider's phone lookup
 * (com.android.contacts), which the common part's UrlPrefixes.getContactName queries.
 */
package com.garrobex.stubs;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public final class CommonStubs {
    private CommonStubs() {
    }

    public static ContactsPhoneLookupProvider install(Application app) {
        final ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return Robolectric.buildContentProvider(ContactsPhoneLookupProvider.class).create(info).get();
    }
}
