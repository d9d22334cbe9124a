/*
 * Runs the search screen. Every edit of the search field stores the term in SearchState and feeds
 * the autocomplete helper. Once SearchHelper reports through onReady that it did not handle
 * start-up, each edit also swaps the single fragment container between HistoryFragment and
 * CardListFragment. Until then no fragment is shown. The more list is pushed on the back stack
 * under one tag, so both Back and the next keystroke pop it. Fragment, key and menu callbacks
 * route predictions into the autocomplete mirror, and preference changes into CategoryManager.
 */
package com.garrobex.assistantapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import com.garrobex.assistantapp.helpers.AutoCompleteHelper;
import com.garrobex.assistantapp.helpers.EnterKeyCoachMark;
import com.garrobex.assistantapp.helpers.IntroCoachMark;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.ui.BaseCardListFragment;
import com.garrobex.assistantapp.ui.CardListFragment;
import com.garrobex.assistantapp.ui.HistoryFragment;
import com.garrobex.assistantapp.ui.MoreListFragment;
import com.garrobex.assistantapp.ui.ResultCard;
import com.garrobex.universalsearch.results.SearchItem;

/**
 * The launcher activity: a search field over one fragment container that shows the history while
 * the field is empty and the result cards otherwise.
 */
public class MainActivity extends Activity implements BaseCardListFragment.OnPredictionSelectedListener,
        MoreListFragment.SearchableListener, ResultCard.MoreClickListener, SearchHelper.ReadyListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default-preferences flag for the intro coach mark. It is written before the mark is shown,
     * so the mark appears at most once while the flag stays stored.
     */
    private static final String INTRO_SHOWN_KEY = "IntroCoachMarkShown";
    /**
     * Back-stack name shared by the more-list push and every pop. An inclusive pop removes that
     * entry and anything above it.
     */
    private static final String MORE_LIST_TAG = "more_list";

    private EditText searchField;
    private AutoCompleteHelper autoComplete;
    /**
     * Stays false until onReady(false). While it is false, text changes update state but never
     * touch the fragments.
     */
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActionBar((Toolbar) findViewById(R.id.toolbar));

        // SearchHelper keeps the first caller's context for good: prime it with the application's.
        SearchHelper.getInstance().getUniversalSearch(getApplicationContext());

        searchField = (EditText) findViewById(R.id.search_text);
        autoComplete = new AutoCompleteHelper(searchField, (EditText) findViewById(R.id.search_text_mirror));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s.toString());
            }
        });
        // Both the IME search action and a hardware Enter key-down open the selected card.
        // Requiring ACTION_DOWN keeps the key-up of the same press from opening it a second time.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    openSelectedCard();
                    return true;
                }
                return false;
            }
        });

        // Passes the activity, which implements SearchHelper.ReadyListener and so can receive the
        // onReady call that gates the fragment display.
        SearchHelper.getInstance().checkConcierge(this);
    }

    @Override
    public void onReady(boolean handled) {
        // When handled is true, ready stays false, so no fragment, category refresh or coach mark
        // follows.
        if (handled) {
            return;
        }
        ready = true;
        CategoryManager.getInstance().refreshCategories(this);
        // Replays any text typed before readiness so the matching fragment appears at once. ready
        // must be set first, or onSearchTextChanged returns early.
        onSearchTextChanged(searchField.getText().toString());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean(INTRO_SHOWN_KEY, false)) {
            preferences.edit().putBoolean(INTRO_SHOWN_KEY, true).apply();
            IntroCoachMark.getInstance().setContainer((ViewGroup) findViewById(R.id.alertViewPlaceholder));
            IntroCoachMark.getInstance().showIntroCoachMark();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchHelper.getInstance().attachConciergeFragment(this);
        SearchHelper.getInstance().checkPermissions(this);
        // Registered on every resume but removed only in onDestroy. As a result, changes made in
        // SettingsActivity while this activity is paused still reach CategoryManager.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key can be null when the preferences are cleared; CategoryManager is not told about
        // that case.
        if (key != null) {
            CategoryManager.getInstance().onPreferenceChanged(this, key);
        }
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // Singletons are released only when the activity really finishes, not on a
        // configuration-change recreation. The coach marks also drop their container views so they
        // stop holding this layout.
        if (isFinishing()) {
            SearchHelper.getInstance().release();
            IntroCoachMark.getInstance().setContainer(null);
            EnterKeyCoachMark.getInstance().setContainer(null);
        }
        super.onDestroy();
    }

    /**
     * The field is the only source of the search term: an empty term shows the history, any other
     * the result cards, whose onResume searches the current term.
     */
    private void onSearchTextChanged(String text) {
        SearchState.getInstance().setSearchTerm(text);
        autoComplete.onSearchTermChanged(text);
        if (!ready) {
            return;
        }
        // Any keystroke first closes an open more list. The container is then replaced only when
        // the kind of fragment must change. For example, going from "ab" to "a" keeps the card
        // list, and deleting the last "a" swaps in HistoryFragment.
        getFragmentManager().popBackStackImmediate(MORE_LIST_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment current = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (text.isEmpty()) {
            if (!(current instanceof HistoryFragment)) {
                showFragment(new HistoryFragment());
            }
        } else if (!(current instanceof CardListFragment)) {
            showFragment(new CardListFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        // Runs the replace at once so findFragmentById sees the new fragment at the next keystroke
        // or Enter press. Otherwise a fast second edit would add another fragment of the same
        // kind.
        getFragmentManager().executePendingTransactions();
    }

    private void openSelectedCard() {
        Fragment current = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Enter does nothing when the container holds no BaseCardListFragment.
        if (current instanceof BaseCardListFragment) {
            ((BaseCardListFragment) current).openSelectedCard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tab or D-pad right accepts the suggestion held in the mirror field. When
        // restoreFromMirror reports nothing to restore, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (autoComplete.restoreFromMirror()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the more list and leaves the activity only when no such entry is on
        // the stack.
        if (!getFragmentManager().popBackStackImmediate(MORE_LIST_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPredictionSelected(String prediction, String term) {
        // Only a strictly longer, case-insensitive extension of the typed term becomes a
        // suggestion. For term "cal", prediction "Calendar" appends "endar", while "Cal" and
        // "kalender" are ignored.
        if (prediction != null && term != null && prediction.length() > term.length()
                && prediction.toLowerCase().startsWith(term.toLowerCase())) {
            autoComplete.appendSuggestion(prediction.substring(term.length()), term);
        }
    }

    @Override
    public void onSearchableChanged(SearchItem si) {
        // A null item puts the app name back as the title.
        setTitle(si != null ? si.getLabel(this) : getString(R.string.app_name));
    }

    @Override
    public void onMoreRequested(SearchItem searchable) {
        EventTracker.sendSettingsEvent(EventTracker.SettingsEvent.MORE_BUTTON_CLICKED);
        MoreListFragment fragment = new MoreListFragment();
        fragment.setSearchable(searchable);
        // Unlike showFragment, this goes on the back stack under MORE_LIST_TAG and commits
        // asynchronously, so Back or the next keystroke can pop it.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(MORE_LIST_TAG).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
