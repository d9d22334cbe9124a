/*
 * Installs the contracts/profile part's stand-ins into Robolectric as a device would hold them:
 * the infrastructure app's hybrid agent (provider and client service) and the messaging app's
 * account, attachment and certificate providers, and the device's sync manager.
 */
package com.garrobex.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public final class ProfileStubs {

    public final HybridAgentProvider agentProvider;
    public final HybridAgentService agentService;
    public final AccountProviderStub accounts;
    public final AttachmentProviderStub attachments;
    public final CertificateProviderStub certificates;

    private ProfileStubs(Application app) {
        agentProvider = Robolectric.buildContentProvider(HybridAgentProvider.class)
                .create(HybridAgentProvider.AUTHORITY).get();
        agentService = new HybridAgentService(app);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HybridAgentService.ACTION).setPackage(HybridAgentService.PACKAGE),
                new ComponentName(HybridAgentService.PACKAGE, "com.garrobex.hybridagent.HybridClientService"),
                agentService);
        accounts = Robolectric.buildContentProvider(AccountProviderStub.class)
                .create(AccountProviderStub.AUTHORITY).get();
        attachments = Robolectric.buildContentProvider(AttachmentProviderStub.class)
                .create(AttachmentProviderStub.AUTHORITY).get();
        certificates = Robolectric.buildContentProvider(CertificateProviderStub.class)
                .create(CertificateProviderStub.AUTHORITY).get();
        ShadowContentResolver.registerProviderInternal(CertificateProviderStub.UNIFIED_AUTHORITY, certificates);
        SyncManagerStub.install();
    }

    public static ProfileStubs install(Application app) {
        return new ProfileStubs(app);
    }
}
