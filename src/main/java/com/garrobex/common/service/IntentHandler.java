/*
 * Single-method contract for code that processes an Android Intent.
 */
package com.garrobex.common.service;

import android.content.Intent;

public interface IntentHandler {
    void onHandleIntent(final Intent intent);
}
