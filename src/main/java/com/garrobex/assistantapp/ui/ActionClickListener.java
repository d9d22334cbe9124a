/*
 * Handles a tap on a search result action by handing it to the inherited handleClick. Any
 * exception from that call is caught, logged and shown as a long toast, so a failed launch never
 * reaches the caller.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.EnterKeyCoachMark;
import com.garrobex.common.util.Logger;

public class ActionClickListener extends SearchResultLauncher implements View.OnClickListener {
    private static final String TAG = ActionClickListener.class.getSimpleName();

    public ActionClickListener(SearchResult searchResult) {
        super(searchResult);
    }

    @Override
    public void onClick(final View v) {
        // A view that is already selected increments the coach mark counter before the launch is
        // attempted, so the count rises even when the launch then fails.
        if (v.isSelected()) {
            EnterKeyCoachMark.getInstance().incrementCount();
        }
        final Context c = v.getContext();
        try {
            handleClick(v);
        } catch (Exception e) {
            Logger.e(TAG, "Unable to start action", e);
            Toast.makeText(c, c.getString(R.string.toast_launch_activity_fail), Toast.LENGTH_LONG).show();
        }
    }
}
