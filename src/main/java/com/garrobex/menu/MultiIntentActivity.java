package com.garrobex.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Activity used to execute multiple intents through a single intent.  In most
 * cases this will not be used by clients.
 */
public class MultiIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();
        final ArrayList<MenuItemDetails> details
            = intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");

        // Items launch in list order with this activity as context. A missing or empty extra
        // launches nothing.
        if (null != details && details.size() > 0) {
            for (final MenuItemDetails d : details) {
                d.launch(this);
            }
        }
        // Finishes in every case, so the activity never stays open after dispatching.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
