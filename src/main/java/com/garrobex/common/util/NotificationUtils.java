package com.garrobex.common.util;

import android.content.Context;

import com.garrobex.common.R;

/**
 * Notification channel ids shared by the apps.
 */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    /** The id of the general channel (also used as its group id). */
    public static String getGeneralChannelId(final Context context) {
        return context.getString(R.string.common_general_channel_id);
    }
}
