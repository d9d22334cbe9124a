package com.garrobex.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

/**
 * URL prefixes for links made from text, and the phone-number helpers behind them.
 */
public final class UrlPrefixes {
    public static final String TEL = "tel:";

    /**
     * A rule that finds spans of text to turn into links and formats them (see TextRule).
     */
    public interface Rule {
        boolean findMatches(String s, List<LinkMatch> out);

        String format(String s);

        String formatMatch(String s, LinkMatch m);

        String[] getSkipTags();
    }

    private UrlPrefixes() {
    }

    /** The link prefix for a phone number. */
    public static String getPrefix(final String number) {
        // Every number gets the tel: prefix, whatever its form.
        return TEL;
    }

    /**
     * Formats a phone number for display: nationally when it belongs to the device's country,
     * else internationally. Returns null when the number cannot be parsed.
     */
    public static String formatNumber(final Context context, final String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // An empty region lets only numbers written in + international form parse; others end in
        // NumberParseException and null.
        final String region = getRegion(context);
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            final Phonenumber.PhoneNumber parsed = util.parse(number, region);
            // A number whose region cannot be told never equals the device region, so it is shown
            // INTERNATIONAL.
            final PhoneNumberUtil.PhoneNumberFormat format = region.equals(util.getRegionCodeForNumber(parsed))
                    ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                    : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
            return util.format(parsed, format);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The display name of the contact holding the number, or null when there is none. */
    public static String getContactName(final Context context, final String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Uri.encode stops characters such as '#' or '/' in the number from breaking the lookup
        // path.
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts share the number, only the first row's name is used.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed on every path, including when getString throws.
            cursor.close();
        }
    }

    private static String getRegion(final Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country comes first, then the default locale's country. That one may be
        // empty but is never null, so region is never null.
        String region = tm != null ? tm.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        // Region codes are upper case, and the network ISO code can be lower case, e.g. "us"
        // becomes "US".
        return region.toUpperCase(Locale.US);
    }
}
