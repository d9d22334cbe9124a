/*
 * Classifies a search string into a JSON array of NLP results and turns each result into a cursor
 * through registered suggestion providers. For each result, the first registered provider whose
 * accepts returns true builds the cursor; the engine then merges all of them, in result order,
 * into one cursor. Providers must be added with addHandler before query, and their order decides
 * which one wins when several accept the same result.
 */
package com.garrobex.universalsearch.nlp;

import android.content.Context;
import android.database.Cursor;

import com.garrobex.common.cursor.MergeCursor2;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.commands.locale.CommandClassifier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngine {

    public static final int MAX_RESULTS = 200;

    @SuppressWarnings ( "unused" )
    private final static String TAG = SearchEngine.class.getSimpleName ();

    private Context mContext = null;

    private CommandClassifier classifier = null;

    private ArrayList<SearchSuggestionProvider> handlers = new ArrayList<> ();

    public SearchEngine ( Context context ) {
        mContext = context;
        classifier = new CommandClassifier ( mContext );
        handlers = new ArrayList<> ();
    }

    public void addHandler ( SearchSuggestionProvider provider ) {
        handlers.add ( provider );
    }

    public void removeHandler ( SearchSuggestionProvider provider ) {
        handlers.remove ( provider );
    }

    public Cursor query ( String terms, int maxResults ) {
        // Classify the search terms
        JSONArray nlpResults = classifier.classify ( terms );

        Cursor result = null;

        if ( nlpResults != null && nlpResults.length () > 0 ) {
            final int N = nlpResults.length ();
            // A slot stays null when JSON extraction fails or no provider accepts the result, so
            // the merged cursor may receive null entries.
            Cursor[] cursors = new Cursor[N];

            for ( int i = 0; i < N; i++ ) {

                try {
                    JSONObject json = (JSONObject) nlpResults.get ( i );

                    // The same maxResults is passed to every provider, so the merged total can be
                    // up to N times that number.
                    cursors[i] = findCursor ( json, maxResults );

                } catch ( JSONException e ) {
                    Logger.error ( TAG, "Problem extracting JSON from nlpResults" + Logger.prefix ( "universalsearch", nlpResults.toString () ), e );
                }
            }

            try {
                // If MergeCursor2 throws IllegalArgumentException, result stays null and the
                // caller gets no cursor at all.
                result = new MergeCursor2 ( cursors );
            } catch ( IllegalArgumentException e ) {
                // Ignore intentionally
            }

        }
        return result;
    }

    private Cursor findCursor ( JSONObject json, int maxResults ) {
        // Providers are asked in the order they were added, and the first one that accepts builds
        // the cursor; later providers are never consulted for that result.
        for ( SearchSuggestionProvider provider : handlers ) {
            if ( provider.accepts ( json ) ) {
                return provider.buildCursor ( json, maxResults, mContext );
            }
        }
        //No cursor
        return null;
    }
}
