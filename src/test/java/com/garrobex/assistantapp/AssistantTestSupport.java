package com.garrobex.assistantapp;

import android.content.ContentValues;
import android.content.pm.ProviderInfo;

import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.assistantapp.history.UserHistoryDbHelper;
import com.garrobex.assistantapp.history.UserHistoryProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Shared set-up of the assistantapp tests. */
public final class AssistantTestSupport {
    private AssistantTestSupport() {
    }

    /**
     * Registers the app's history provider. Its database helper is a process-wide singleton that
     * would keep the previous test's (closed) database, so it is cleared first.
     */
    public static UserHistoryProvider installHistoryProvider() {
        try {
            Field instance = UserHistoryDbHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = UserHistoryContract.AUTHORITY;
        return Robolectric.buildContentProvider(UserHistoryProvider.class).create(info).get();
    }

    public static ContentValues historyRow(String title, long openedAt) {
        ContentValues values = new ContentValues();
        values.put("category_id", "universalsearch/vnd.bb.contact");
        values.put("primary_text", title);
        values.put("viewinfo", "lookup-" + title);
        values.put("duid", title.hashCode());
        values.put("profile_value", 0);
        values.put("search_term", "ann");
        values.put("result_opened_timestamp", openedAt);
        return values;
    }
}
