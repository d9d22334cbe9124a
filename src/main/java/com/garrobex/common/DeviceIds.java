package com.garrobex.common;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.garrobex.common.util.IdHasher;
import com.garrobex.common.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Utility class for retrieving device and settings information.
 */
@SuppressWarnings("unused")
public class DeviceIds {
    /**
     * This system property is read by reflection in isGoogleServicesEnabled; only the value
     * "disabled" turns the result false.
     */
    private static final String GOOGLE_SERVICES_PROPERTY = "ro.product.google.services";
    /**
     * The null value means not yet computed. Each result is cached for the process lifetime after
     * the first call.
     */
    private static Boolean googleServicesEnabled = null;
    private static Boolean hijackPresent = null;

    /**
     * The cached ID is written only inside the synchronized getDeviceId, so concurrent first calls
     * read or create the file once.
     */
    private static String cachedDeviceId = null;

    /**
     * Returns a generated unique ID for this device. This ID will stay the same until the
     * application data is cleared.
     *
     * @param ctx The caller context.
     * @return A persistent, unique ID for this device.
     * @throws IOException if the ID cannot be persisted to disk.
     */
    public static synchronized String getDeviceId(Context ctx) throws IOException {
        if (cachedDeviceId == null) {
            cachedDeviceId = readOrCreateDeviceId(ctx);
        }
        return cachedDeviceId;
    }

    /**
     * The ID is read from the first line of the app-private file "deviceName". If the file is
     * missing, empty or unreadable, a new ID is generated and written to it.
     */
    private static String readOrCreateDeviceId(Context ctx) throws IOException {
        if (ctx == null) {
            throw new IllegalStateException("getDeviceId requires a Context");
        }

        String deviceId;
        File f = ctx.getFileStreamPath("deviceName");

        if (f.exists()) {
            if (f.canRead()) {
                // If readLine throws, the reader is not closed before the IOException propagates.
                BufferedReader in = new BufferedReader(new FileReader(f), 128);
                deviceId = in.readLine();
                in.close();
                if (deviceId != null) {
                    return deviceId;
                }

                // An empty file gives a null line; the file is deleted, and the FileWriter below
                // overwrites it anyway if deletion fails.
                if (!f.delete()) {
                    Logger.e(CommonConstants.LOG_TAG, "Can't delete null deviceName file; try overwrite.");
                }
            } else {
                Logger.d(CommonConstants.LOG_TAG, f.getAbsolutePath() + ": File exists, but can't read?  Trying to remove.");
                if (!f.delete()) {
                    Logger.d(CommonConstants.LOG_TAG, "Remove failed. Tring to overwrite.");
                }
            }
        }

        // Opening the writer creates or truncates the file before the ID is known, so an exception
        // between here and close leaves an empty file. The next call then treats that as a null
        // line and regenerates the ID.
        BufferedWriter out = new BufferedWriter(new FileWriter(f), 128);
        String serial = Build.SERIAL;
        String hwId = null;
        // Let's make sure the device has serial number
        if (!TextUtils.isEmpty(serial)) {
            hwId = IdHasher.hash(serial);
        } else {
            // Let's check again if the device has android_id
            serial = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (serial != null) {
                hwId = IdHasher.hash(serial);
            }
        }

        // Hardware-based IDs are prefixed "androidc". Without a serial or ANDROID_ID, a timestamp
        // is used instead, for example "android" followed by the current time in milliseconds, so
        // that ID only stays stable through the file.
        if (hwId != null) {
            deviceId = "androidc" + hwId;
        } else {
            deviceId = "android" + System.currentTimeMillis();
        }

        out.write(deviceId);
        out.close();
        return deviceId;
    }

    /**
     * Retrieve a unique android id based on device hardware.
     *
     * @param ctx Context
     * @return An id unique to this hardware and likely to change only if the hardware is somehow changed.
     */
    public static String getHardwareId(Context ctx) {
        // Let's check if the device has serial number
        String serial = Build.SERIAL;
        // Let's check again if the device has android_id if there is no serial property
        if (TextUtils.isEmpty(serial)) {
            // A non-empty serial takes precedence; ANDROID_ID is consulted only when the serial is
            // empty, and null is returned when neither exists.
            serial = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (serial == null) {
                return null;
            }
        }
        return IdHasher.hash(serial);
    }

    /**
     * Returns true if the device has a removable SD card, or more than one external
     * storage location
     * 
     * @param ctx Context
     * @return true if the SD card is swappable, false if not
     */
    @SuppressWarnings("deprecation")
    public static boolean hasSwappableStorage(Context ctx) {
        final File[] dirs = ContextCompat.getExternalCacheDirs(ctx);
        // A removable primary external storage counts as swappable on its own.
        final boolean isExternalStorageRemovable = Environment.isExternalStorageRemovable();

        // More than one external cache dir means a secondary storage volume is present
        return isExternalStorageRemovable || (dirs != null && dirs.length > 1);
    }

    /**
     * Returns true if the emulated external storage is encrypted.
     *
     * @param ctx The caller context.
     * @return boolean      {@code true} if the storage is encrypted else {@code false}.
     */
    public static boolean isStorageEncrypted(final Context ctx) {
        final DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Only the active statuses (ENCRYPTION_STATUS_ACTIVE and the later active variants) return true.
        return (dpm.getStorageEncryptionStatus() >= DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
    }

    /**
     * @return true if Android Google services are enabled on this device, otherwise false.
     */
    public static boolean isGoogleServicesEnabled() {
        if (googleServicesEnabled == null) {
            try {
                // SystemProperties is not public API, so it is reached by reflection. Any failure,
                // such as the class or method being absent, counts as services enabled.
                Class clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class);
                String value = (String) method.invoke(null, GOOGLE_SERVICES_PROPERTY);
                // A missing or empty property also yields true; only the exact string "disabled"
                // yields false.
                googleServicesEnabled = "disabled".equals(value) ? Boolean.FALSE : Boolean.TRUE;
            } catch (Exception e) {
                googleServicesEnabled = Boolean.TRUE;
            }
        }
        return googleServicesEnabled.booleanValue();
    }

    /**
     * @return true if the HijackApplication is in used on this device, otherwise false.
     */
    public static boolean isHijackApplicationPresent() {
        if (hijackPresent == null) {
            try {
                // The result depends only on whether the class can be loaded in this process, and
                // it is cached after the first check.
                Class.forName("com.apperian.hijack.HijackApplication");
                hijackPresent = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                hijackPresent = Boolean.FALSE;
            }
        }
        return hijackPresent.booleanValue();
    }

}
