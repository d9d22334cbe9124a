package com.garrobex.integrity;

import android.util.Log;

/**
 * Guards the integrity of the bundled production certificate. Concierge's verification task
 * derives the expected checksum from this object and calls {@link #onMismatch()} when the
 * certificate bytes do not match it; the certificate has been dropped by then.
 */
public final class IntegrityGuard {
    private static final String TAG = "IntegrityGuard";

    /**
     * Called when the certificate checksum does not match.
     */
    public void onMismatch() {
        // Only logs; dropping the certificate has already happened in the verification task before
        // this call.
        Log.w(TAG, "Certificate integrity check failed; the certificate is not trusted");
    }
}
