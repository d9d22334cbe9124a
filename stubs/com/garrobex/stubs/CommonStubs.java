/*
 * Installs the common part's stand-ins into Robolectric: the contacts provider's phone lookup
 * (com.android.contacts), which the common part's UrlPrefixes.getContactName queries.
 */
package com.garrobex.stubs;

import android.app.Application;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public final class CommonStubs {
    private CommonStubs() {
    }

    public static ContactsPhoneLookupProvider install(Application app) {
        return Robolectric.setupContentProvider(ContactsPhoneLookupProvider.class, ContactsContract.AUTHORITY);
    }
}
