package com.garrobex.assistantapp;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.assistantapp.history.UserHistoryDbHelper;
import com.garrobex.assistantapp.history.UserHistoryProvider;
import com.garrobex.assistantapp.ui.CardListFragment;
import com.garrobex.assistantapp.ui.ResultCard;

import com.garrobex.concierge.ConciergeContract;
import com.garrobex.stubs.AssistantAppStubs;
import com.garrobex.stubs.ConciergeStubs;
import com.garrobex.stubs.UnifiedContactsProvider;
import com.garrobex.stubs.UniversalSearchStubs;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
            // The field is looked up by name, so renaming it in UserHistoryDbHelper fails every
            // caller with an AssertionError.
            Field instance = UserHistoryDbHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // It is a static field, so the target object is null.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ProviderInfo info = new ProviderInfo();
        // Registered under the contract's authority, so resolver calls on UserHistoryContract URIs
        // reach this instance.
        info.authority = UserHistoryContract.AUTHORITY;
        return Robolectric.buildContentProvider(UserHistoryProvider.class).create(info).get();
    }

    public static ContentValues historyRow(String title, long openedAt) {
        ContentValues values = new ContentValues();
        values.put("category_id", "universalsearch/vnd.bb.contact");
        values.put("primary_text", title);
        values.put("viewinfo", "lookup-" + title);
        // duid is derived from the title, so rows with the same title share a duid.
        values.put("duid", title.hashCode());
        values.put("profile_value", 0);
        values.put("search_term", "ann");
        values.put("result_opened_timestamp", openedAt);
        return values;
    }

    public static final String CONTACT = "universalsearch/vnd.bb.contact";
    private static final Uri CONTACTS = Uri.parse("content://" + UnifiedContactsProvider.AUTHORITY + "/contacts");

    /**
     * The search engine as the app starts it: the stand-ins of the search sources, the runtime
     * permissions granted, and the app-wide search singletons fresh for this test's application.
     * Fragments of earlier tests were never paused, so they are dropped from the search term's
     * observers, or a term typed here would start their searches too.
     */
    public static Application startSearch() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        UniversalSearchStubs.install(app);
        AssistantAppStubs.install(app);
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        // Order matters: the old search is released and the old observers dropped before the term
        // is cleared. Only then is the search built again for this test's application.
        SearchHelper.getInstance().release();
        SearchState.getInstance().unregisterAll();
        // The term is cleared after unregistering, so no stale fragment hears the change.
        SearchState.getInstance().setSearchTerm("");
        SearchHelper.getInstance().getUniversalSearch(app);
        return app;
    }

    public static void addContact(Application app, String name) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("lookup", "lookup-" + name);
        values.put("account_name", "work");
        app.getContentResolver().insert(CONTACTS, values);
    }

    /** Runs the main looper until the condition holds (search results arrive from worker threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // A 30-second wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // The main looper is idled on each pass so posted results are delivered; the sleep
            // gives worker threads time to post.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ResultCard card(CardListFragment fragment, String mimeType) {
        // Every child of cardsLayout is cast to ResultCard, so any other child type fails the
        // cast.
        ViewGroup cards = fragment.getView().findViewById(R.id.cardsLayout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            ResultCard card = (ResultCard) cards.getChildAt(i);
            // The first card whose searchable has this MIME type is returned.
            if (mimeType.equals(card.getSearchable().getMimeType())) {
                return card;
            }
        }
        throw new AssertionError("no card for " + mimeType);
    }

    /**
     * The app started on a device holding the search sources and the concierge service, past its
     * gate: the ready callback the gate calls has said go ahead.
     */
    public static MainActivity startBehindTheGate(String... contacts) {
        Application app = startSearch();
        ConciergeStubs.install(app);
        Shadows.shadowOf(app).grantPermissions(ConciergeContract.ALL_PERMISSIONS);
        installHistoryProvider();
        for (String name : contacts) {
            addContact(app, name);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted during set-up runs before the ready callback is called by hand.
        ShadowLooper.idleMainLooper();
        // Called here as the gate would call it, which puts the activity past the gate.
        activity.onReady(false);
        // Activities started during start-up are dropped, so tests see only those their own steps
        // start.
        Shadows.shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    public static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
