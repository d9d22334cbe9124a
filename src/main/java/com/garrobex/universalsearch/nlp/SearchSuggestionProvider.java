package com.garrobex.universalsearch.nlp;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * This interface is used by the SearchEngine class to abstract the logic required to get a Cursor for a particular JSON object representing a Suggestion Result.
 */
public interface SearchSuggestionProvider {

    /**
     * Provides the interface for invoking JSON->Cursor on an individual handler
     *
     * @param json        - the individual JSONObject in the search result
     * @param limit       - the max number of results
     * @param context     - the context
     *
     * @return - results in cursor format
     */
    Cursor buildCursor ( JSONObject json, int limit, Context context );

    /**
     * SearchEngine will loop through its list of handlers and use the first one that accepts the result
     *
     * @param json        - the individual JSONObject in the search result
     *
     * @return - true if this handler builds the cursor for the result
     */
    boolean accepts ( JSONObject json );
}
