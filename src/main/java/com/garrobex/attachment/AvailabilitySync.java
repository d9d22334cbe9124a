/*
 * Asks the calendar sync adapter for recipients' availability by building an extras bundle and
 * passing it to a sync request for an account built from a name and type. Also answers whether a
 * stored account has a given capability flag set.
 */
package com.garrobex.attachment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.garrobex.message.service.AccountValue;

import java.util.List;
import java.util.UUID;

public final class AvailabilitySync {
    public static final String AVAILABILITY = "Availability";
    public static final String RESOLVE_RECIPIENTS_AVAILABILITY_KEY = "ResolveRecipientsAvailability";
    public static final String AVAILABILITY_SERVICE_CLASS = "com.garrobex.calendar.availability.AvailabilityService";
    public static final String AVAILABILITY_PROXY = "com.garrobex.calendar.availabilityProxy";
    public static final String AVAILABILITY_STATUS_KEY = "AvailabilityStatus";
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_5 = 5;
    public static final int STATUS_CODE_6 = 6;
    public static final String QUERY_ID_KEY = "QueryID";

    private AvailabilitySync() {

    }

    /**
     * Each recipient is followed by ";", so ["a", "b"] becomes "a;b;" and an empty list becomes an
     * empty string. Every call adds a new random QueryID.
     */
    private static Bundle buildRequestBundle(long startTime, long endTime, List<String> recipients) {
        Bundle bundle = new Bundle();
        bundle.putLong(RESOLVE_RECIPIENTS_AVAILABILITY_KEY, 1);
        bundle.putLong("__startTime__", startTime);
        bundle.putLong("__endTime__", endTime);

        StringBuilder builder = new StringBuilder();
        for (String s : recipients) {
            builder.append(s).append(";");
        }
        bundle.putString("__contacts__", builder.toString());
        bundle.putString(QUERY_ID_KEY, UUID.randomUUID().toString());
        return bundle;
    }

    public static void requestAvailability(String account, String accountType, long startTime, long endTime,
            List<String> recipients) {
        final Account myAccount = new Account(account, accountType);

        Bundle bundle = buildRequestBundle(startTime, endTime, recipients);
        // The bundle's entries travel as sync extras on the calendar authority.
        ContentResolver.requestSync(myAccount, CalendarContract.AUTHORITY, bundle);
    }

    public static boolean isAccountEnabled(Context context, long accountId) {
        AccountValue account = AccountValue.loadById(context, accountId);
        // An id with no stored account returns false rather than failing.
        return (account == null) ? false : account.hasCapability(131072L);
    }

}
