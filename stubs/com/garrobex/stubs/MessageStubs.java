/*
 * Entry point of the message part's stand-ins: puts the message app's provider (MessageProviderStub)
 * into Robolectric as a device would hold it.
 */
package com.garrobex.stubs;

import android.app.Application;

import com.garrobex.provider.ProviderContracts;

import org.robolectric.Robolectric;

public final class MessageStubs {

    private MessageStubs() {
    }

    /** Registers the message provider stand-in at ProviderContracts.AUTHORITY. */
    public static MessageProviderStub install(Application application) {
        return Robolectric.setupContentProvider(MessageProviderStub.class, ProviderContracts.AUTHORITY);
    }
}
