/*
 * Stands in for the device's telemetry agent, the provider at TelemetryClient.AGENT_AUTHORITY
 * that TelemetryClient talks to. It answers the user's consent and the sending permission from its
 * own flags (off until the user - a test - agrees) and keeps each event it takes in SQLite;
 * query() returns them (column "event", the JSON) in arrival order.
 */
package com.garrobex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.ddt.telemetry.TelemetryClient;

public class TelemetryAgentStub extends EmptyProvider {

    public volatile boolean consentGranted;
    public volatile boolean managedProfileAllowed;
    public volatile boolean sendEnabled;

    private SQLiteDatabase db;

    /** The user agrees to telemetry and its sending. */
    public void agree() {
        consentGranted = true;
        managedProfileAllowed = true;
        sendEnabled = true;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)");
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (TelemetryClient.METHOD_GET_STATE.equals(method)) {
            Bundle state = new Bundle();
            state.putBoolean(TelemetryClient.KEY_CONSENT_GRANTED, consentGranted);
            state.putBoolean(TelemetryClient.KEY_MANAGED_PROFILE_ALLOWED, managedProfileAllowed);
            state.putBoolean(TelemetryClient.KEY_SEND_ENABLED, sendEnabled);
            return state;
        }
        if (TelemetryClient.METHOD_SEND_EVENT.equals(method)) {
            if (!sendEnabled) {
                throw new SecurityException("sending telemetry is not permitted");
            }
            if (arg == null) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("event", arg);
            Bundle result = new Bundle();
            result.putLong("id", db.insert("events", null, values));
            return result;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("events", projection, selection, selectionArgs, null, null, sortOrder == null ? "_id" : sortOrder);
    }
}
