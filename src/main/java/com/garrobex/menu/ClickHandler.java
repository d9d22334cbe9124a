package com.garrobex.menu;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * Handles clicks on menu items and views by launching the associated item or intent.
 */
class ClickHandler implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

    private Context mContext;
    private MenuItemDetails details;
    private MenuItem.OnMenuItemClickListener clickListener;
    private MenuItemDetails.MenuItemFilter detailsFilter;
    private boolean useService = false;
    private ProfileValue profile = null;

    /**
     * ClickHandler which launches the clicked item's intent.
     *
     * @param context       the context used to launch the intent
     * @param useService    whether the intent is started as a service or as an activity
     * @param clickListener listener notified after a successful launch
     * @param profile       the profile to launch in, or null for the current one
     */
    ClickHandler(Context context, boolean useService, MenuItem.OnMenuItemClickListener clickListener,
            ProfileValue
            profile) {
        // Has no details, so clicks fall back to the MenuItem's own intent.
        this.mContext = context;
        this.useService = useService;
        this.clickListener = clickListener;
        this.profile = profile;
    }


    /**
     * The item's listener registry both filters the launch and hears a successful one.
     */
    ClickHandler(Context context, boolean useService, ListenerRegistry listeners, ProfileValue profile,
            MenuItemDetails details) {
        this.mContext = context;
        this.useService = useService;

        this.details = details;
        clickListener = listeners;
        this.profile = profile;
        this.detailsFilter = listeners;
    }

    @VisibleForTesting
    MenuItemDetails getDetails() {
        return details;
    }

    /**
     * Launch the given Intent on the profile.
     *
     * @param intent the intent to launch
     * @return boolean  true if the intent could be launched, false otherwise
     * @deprecated Use the MenuItemDetails version.
     */
    @Deprecated
    private boolean launchIntent(Intent intent) {
        // A null profile launches in the current profile, and useService picks startService over
        // startActivity.
        if (intent == null) {
            return false;
        }

        if (useService) {
            if (profile == null) {
                mContext.startService(intent);
            } else {
                ProfileManager.startServiceForProfile(mContext, profile, intent);
            }
        } else {
            if (profile == null) {
                mContext.startActivity(intent);
            } else {
                ProfileManager.startActivityForProfile(mContext, profile, intent);
            }
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean couldStart = true;
        // A filter that accepts the details suppresses the launch. couldStart then stays true, so
        // the click still counts as handled.
        if (detailsFilter == null || !detailsFilter.accept(details)) {
            if (details != null) {
                couldStart = details.launch(mContext);
            } else {
                Intent i = menuItem.getIntent();
                couldStart = launchIntent(i);
            }

            // The listener is told only after a successful launch.
            if (couldStart && clickListener != null) {
                clickListener.onMenuItemClick(menuItem);
            }
        }
        return couldStart;
    }

    @Override
    public void onClick(View view) {
        // details is used without a null check, so this works only for handlers built with the
        // details constructor.
        if (detailsFilter == null || !detailsFilter.accept(details)) {
            details.launch(mContext);
        }
    }
}
