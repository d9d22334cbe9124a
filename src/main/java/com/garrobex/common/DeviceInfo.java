package com.garrobex.common;

import android.Manifest;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.support.annotation.VisibleForTesting;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;

/**
 * This class collects various pieces of device information.
 *
 * {@link #isAvailable(Context)} should be called before any pieces of device information are
 * retrieved.
 *
 * Phone state information (such as current phone number, operator, etc..) can be collected
 * via the {@link #getPhoneInfo} method if {@link android.Manifest.permission#READ_PHONE_STATE}
 * permission is granted. This data is not collected in {@link #DeviceInfo(Context)}.
 */
public class DeviceInfo {
    private static final String UNKNOWN_MODEL = "Unknown";
    private static final String BLACKBERRY_TYPE = "BlackBerry";
    private static final String ANDROID_TYPE = "Android";

    /**
     * Singleton instance of DeviceInfo.
     */
    private static DeviceInfo instance = null;

    /**
     * The DeviceID of the device
     */
    public final String deviceId;

    /**
     * The Type of device
     */
    public final String type;

    /**
     * The model of the device, as reported by {@link Build#MODEL}, or "Unknown" if none is
     * reported.
     */
    public final String model;

    /**
     * The model name of the device, same value as {@link #model}.
     */
    public final String modelName;

    /**
     * The user agent of the android device.
     */
    public final String userAgent;

    /**
     * The OS version of the device. That is current Android version installed in the device.
     */
    public final String osVersion = ANDROID_TYPE + " " + Build.VERSION.RELEASE;

    /**
     * The color scheme of the device.
     */
    public final DeviceDisplay.ColorScheme colorScheme;

    /**
     * Indicates whether or not the device has an IR emitter
     */
    public final boolean hasIrEmitter;

    /**
     * Builds every field once for the singleton. Phone state is not read here, so READ_PHONE_STATE
     * is not needed to create the instance.
     */
    private DeviceInfo(Context context) {
        deviceId = readDeviceId(context);
        type = "blackberry".equals(Build.BRAND)
                ? BLACKBERRY_TYPE : ANDROID_TYPE;
        // A null or empty Build.MODEL becomes "Unknown". model and modelName always hold the same
        // value.
        if (Build.MODEL == null || TextUtils.isEmpty(Build.MODEL)) {
            modelName = UNKNOWN_MODEL;
            model = modelName;
        } else {
            modelName = Build.MODEL;
            model = modelName;
        }
        // Spaces become '_' and apostrophes become '-'. For example, model "Key One" with release
        // "8.1" gives "Android-Key_One/8.1".
        userAgent = "Android-" + modelName.replace(" ", "_").replace("'", "-") + "/"
                + Build.VERSION.RELEASE;
        colorScheme = DeviceDisplay.getColorScheme();

        ConsumerIrManager irManager =
                (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        // getSystemService returns null when there is no IR service, and that counts as no
        // emitter.
        hasIrEmitter = irManager != null && irManager.hasIrEmitter();
    }

    /**
     * Spaces become '-' here and apostrophes are kept. The osVersion argument only feeds
     * userAgent; the osVersion field still comes from Build. hasIrEmitter is always false.
     */
    @VisibleForTesting
    protected DeviceInfo(String deviceId, String type, String model, String modelName,
                         String osVersion) {
        this.deviceId = deviceId;
        this.type = type;
        this.model  =  model;
        this.modelName = modelName;
        colorScheme = DeviceDisplay.getColorScheme();
        userAgent = "Android-"+ this.modelName.replaceAll(" ", "-") + "/" + osVersion;
        hasIrEmitter = false;
    }

    /**
     * Get the singleton instance {@link DeviceInfo}.
     * @param context
     * @return
     */
    public static DeviceInfo getInstance(Context context) {
        return getSynchronizedInstance(context);
    }

    /**
     * Returns the singleton instance of the {@link DeviceInfo}.
     * @param context
     * @return
     */
    private static synchronized DeviceInfo getSynchronizedInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored once the instance
        // exists.
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Check whether encrypted storage is available or not.
     * @return true if encrypted storage is available. False otherwise.
     */
    public static boolean isAvailable(Context context) {
        return DeviceIds.isStorageEncrypted(context);
    }

    /**
     * Gets the device ID of the current device
     * @param context
     * @return Device ID of the current device if available, "0" otherwise.
     */
    private static String readDeviceId(Context context) {
        // "0" is returned when DeviceIds throws IOException. The exception is dropped, so callers
        // only see "0".
        String deviceId = "0";
        try {
            deviceId = DeviceIds.getDeviceId(context);
        } catch (IOException e) {
        }
        return deviceId;
    }

    /**
     * Retrieve phone state information of the device.
     *
     * This method requires READ_PHONE_STATE permission to be granted.
     *
     * @param context
     * @return Information about the device's phone state
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public PhoneInfo getPhoneInfo(Context context) {
        return new PhoneInfo(context);
    }

    /**
     * Represents phone state information of the device
     */
    public static class PhoneInfo {
        /**
         * The IMEI of the device
         */
        public final String deviceId;

        /**
         * The phone number of this phone line.
         */
        public final String line1Number;

        /**
         * The operator name and operator code (in brackets) or only one of them if the other is
         * empty.
         */
        public final String networkOperator;

        /**
         * When there is no telephony service, all three fields are null. Any of them may also be
         * null when TelephonyManager returns null.
         */
        private PhoneInfo(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
                line1Number = telephonyManager.getLine1Number();
                String operatorName = telephonyManager.getNetworkOperatorName();
                String operatorCode = telephonyManager.getNetworkOperator();
                // For example, name "Acme" and code "310260" give "Acme (310260)". When both are
                // empty, the code is returned unchanged, so the result may be empty or null.
                if (!TextUtils.isEmpty(operatorName) && !TextUtils.isEmpty(operatorCode)) {
                    networkOperator = operatorName + " (" + operatorCode + ")";
                } else if (!TextUtils.isEmpty(operatorName)) {
                    networkOperator = operatorName;
                } else {
                    networkOperator = operatorCode;
                }
            } else {
                deviceId = null;
                line1Number = null;
                networkOperator = null;
            }
        }

        /**
         * The argument order is line1Number and then deviceId, which differs from the field order.
         */
        @VisibleForTesting
        protected PhoneInfo(String line1Number, String deviceId, String networkOperator) {
            this.line1Number = line1Number;
            this.deviceId = deviceId;
            this.networkOperator = networkOperator;
        }
    }
}
