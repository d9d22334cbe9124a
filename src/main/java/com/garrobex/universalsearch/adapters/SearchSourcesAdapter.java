/*
 * Answers keyword searches from a search engine that combines several suggestion and action
 * handlers. The engine is built and given its handlers on the first call, then reused for the
 * adapter's lifetime, so it keeps the context of that first call. A non-empty keyword is passed to
 * the engine with a row limit; a null or empty keyword returns null.
 */
package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.nlp.SearchEngine;
import com.garrobex.universalsearch.email.SendEmailSuggestions;
import com.garrobex.universalsearch.email.MusicSuggestionProvider;
import com.garrobex.universalsearch.email.NavigationSuggestionProvider;
import com.garrobex.universalsearch.email.CreateNoteHandler;
import com.garrobex.universalsearch.email.CreateTaskHandler;
import com.garrobex.universalsearch.email.SendTextHandler;
import com.garrobex.universalsearch.email.CallActionHandler;

/**
 * Adapter for handling Search Sources.
 */
public class SearchSourcesAdapter extends CursorSearchAdapter {

    private static final String TAG = SearchSourcesAdapter.class.getSimpleName();

    private SearchEngine searchEngine = null;

    @Override
    public Cursor query(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        // Set up the search engine and its sources on first use.
        if (searchEngine == null) {
            searchEngine = new SearchEngine(context);
            searchEngine.addHandler(new CallActionHandler());
            searchEngine.addHandler(new SendEmailSuggestions());
            searchEngine.addHandler(new MusicSuggestionProvider());
            searchEngine.addHandler(new NavigationSuggestionProvider());
            searchEngine.addHandler(new CreateNoteHandler());
            searchEngine.addHandler(new CreateTaskHandler());
            searchEngine.addHandler(new SendTextHandler());
        }

        if (keyword != null && !keyword.isEmpty()) {
            // Defaults to the engine's maximum. A limit string that fails to parse is logged and
            // this default stays, so "abc" searches with MAX_RESULTS.
            int limit = SearchEngine.MAX_RESULTS;

            if (limitStr != null && !limitStr.isEmpty()) {
                try {
                    limit = Integer.parseInt(limitStr);
                } catch (NumberFormatException nfe) {
                    Logger.e(TAG, "Invalid limit: " + limit, nfe);
                }
            }

            cursor = searchEngine.query(keyword, limit);
        }

        return cursor;
    }
}
