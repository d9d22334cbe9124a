/*
 * Shows a full-screen list of remote directory contacts that match a search term passed in the
 * launching intent's extras. onCreate builds the toolbar with a back button and creates a
 * RemoteContactAdapter for the term and directory. It attaches the adapter to a RecyclerView with
 * a linear layout and registers it with the LoaderManager as the loader callbacks. The adapter
 * reports result counts back through onCountsChanged, which removes the progress bar and shows the
 * empty-state view when nothing was found.
 */
package com.garrobex.assistantapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.ui.search.SearchResultsAdapter;

/**
 * Full-screen view displaying remote contact search results.
 */
public class RemoteContactSearchActivity extends Activity implements SearchResultsAdapter.ResultCountListener {

	/**
	 * Loader ID passed to initLoader; it only has to be unique among the loaders of this
	 * activity's LoaderManager.
	 */
	private static final int loaderId = 2;
	private RemoteContactAdapter adapter;
    private RecyclerView mRecyclerView;
	private View noResultsView;
	private ProgressBar progressBar;

	/**
	 * Intent extra keys read in onCreate; callers must put the search term and the directory under
	 * these exact names.
	 */
	public final static String SEARCH_TERM_KEY = "searchTerm";
    public final static String REMOTE_DIRECTORY_KEY = "remoteDirectory";
    private ImageView backButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_contact);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBar(toolbar);

        // Add the tool_bar_remote_contact layout to the toolbar
		LayoutInflater factory = (LayoutInflater) toolbar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the layout params come from the toolbar, while the
        // view itself is added explicitly further down.
        final View toolBarLayout = factory.inflate(R.layout.tool_bar_remote_contact, toolbar, false);
        backButton = (ImageView) toolBarLayout.findViewById(R.id.search_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow behaves like the system back key.
                onBackPressed();
            }
        });

        toolbar.addView(toolBarLayout);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		noResultsView = findViewById(R.id.no_results_view);

		// getExtras() returns null when the intent carries no extras, so callers must supply them;
		// a missing key only yields a null string.
		Bundle extras = getIntent().getExtras();
		String searchTerm = extras.getString(SEARCH_TERM_KEY);
        String remoteDirectory = extras.getString(REMOTE_DIRECTORY_KEY);

        // create the adapter for search results view with a current application context
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter gets the application context for its work and this activity as the
        // ResultCountListener that later receives onCountsChanged.
        adapter = new RemoteContactAdapter(getApplicationContext(), searchTerm, remoteDirectory, this);
        mRecyclerView.setAdapter(adapter);

        // Use linear layour for recycler view
        setLayoutManagerType(MoreListFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER);

        // register loader callbacks
		getLoaderManager().initLoader(loaderId, null, adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so the helper is given this activity
		// again and permissions are rechecked each time it returns to the foreground.
		SearchHelper.getInstance().attachConciergeFragment(this);
		SearchHelper.getInstance().checkPermissions(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu show, but nothing is inflated into it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; every other item falls through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Performs the same toolbar setup that onCreate does inline: it installs the toolbar as the
	 * action bar and appends the back-button layout to it.
	 */
	private void setupToolbar() {
		// Set the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBar(toolbar);

		// Add the tool_bar_remote_contact layout to the toolbar
		LayoutInflater factory = (LayoutInflater) toolbar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View toolBarLayout = factory.inflate(R.layout.tool_bar_remote_contact, toolbar, false);
        backButton = (ImageView) toolBarLayout.findViewById(R.id.search_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.addView(toolBarLayout);
	}

    /*
     * Set RecyclerView's LayoutManager
     */
    public void setLayoutManagerType(MoreListFragment.LayoutManagerType layoutManagerType) {
        // When a layout manager is already set, the list is kept at its first fully visible row,
        // and the cast requires that manager to be a LinearLayoutManager; on the first call a
        // linear manager is installed and the list starts at the top.
        if (mRecyclerView.getLayoutManager() != null) {
            int scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
            mRecyclerView.scrollToPosition(scrollPosition);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Called by the adapter with the total match count and the number returned; the progress bar
     * is hidden on the first call, whatever the counts are.
     */
    @Override
    public void onCountsChanged(int total, int returned) {
        // Once counts arrive, hide the progress bar
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // Only a total of zero or less changes the empty-state view; a positive total leaves its
        // visibility as it was.
        if (noResultsView != null) {
            if (total <= 0)
                noResultsView.setVisibility(View.VISIBLE);
        }
    }
}
