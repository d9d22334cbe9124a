/*
 * Tests two parts of MenuService: folding entries that share an action, and looking up menu items
 * through content providers tied to MIME types. The second test reads the call log of each
 * RecordingMenuProvider to see how requests are split into batches and how results come back.
 */
package com.garrobex.menu.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.MenuServiceHelper;
import com.garrobex.menu.RequestedItem;
import com.garrobex.stubs.MenuWidgetStubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest {

    private static List<MenuItemDetails> lookUp(Application app, String mime, int count) {
        MenuService service = new MenuService();
        List<RequestedItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new RequestedItem(Uri.parse("content://items/" + i), mime));
        }
        service.addRequestedItems(items);
        return service.getMenuItems(app);
    }

    @Test
    public void duplicateActionsFoldIntoOneItemKeepingEveryIntent() {
        Application app = RuntimeEnvironment.getApplication();
        List<MenuItemDetails> details = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            details.add(new MenuItemDetails(new Intent(Intent.ACTION_VIEW, Uri.parse("content://items/" + i)), 16,
                    "com.test", "View", 0));
        }
        // Works on the caller's list in place, shrinking three entries to one.
        MenuService.mergeDuplicateActions(app, details);
        assertEquals(1, details.size());
        assertEquals(3, details.get(0).getMultiSelectItems().size());
    }

    @Test
    public void manyItemsGoInBatchesAndLargeResultsArePaged() {
        Application app = RuntimeEnvironment.getApplication();
        MenuWidgetStubs.install(app);
        RecordingMenuProvider batched = Robolectric.setupContentProvider(RecordingMenuProvider.class, "test.batch");
        RecordingMenuProvider paged = Robolectric.setupContentProvider(RecordingMenuProvider.class, "test.paged");
        // Each MIME type is tied to its own authority, so the two lookups below reach separate
        // provider instances and separate call logs.
        MenuServiceHelper.registerOwner(app, "vnd.test/batch", Uri.parse("content://test.batch"));
        MenuServiceHelper.registerOwner(app, "vnd.test/paged", Uri.parse("content://test.paged"));

        List<MenuItemDetails> thirty = lookUp(app, "vnd.test/batch", 30);
        // Thirty items take two putRequestedItems calls. Sixty take three below, so the batch size
        // lies between 20 and 29.
        assertEquals(List.of("putRequestedItems", "putRequestedItems", "getMenuItems"), batched.calls);
        assertEquals(30, thirty.size());

        List<MenuItemDetails> sixty = lookUp(app, "vnd.test/paged", 60);
        assertEquals(3, paged.count("putRequestedItems"));
        // Here results come back through one getResultMenuItemDetails call per item instead of a
        // single getMenuItems call.
        assertEquals(60, paged.count("getResultMenuItemDetails"));
        assertEquals(60, sixty.size());
        // The last result still matches the last requested item, so batching and paging keep
        // request order.
        assertEquals(Intent.ACTION_VIEW, sixty.get(59).getIntent().getAction());
        assertEquals(Uri.parse("content://items/59"), sixty.get(59).getIntent().getData());
    }
}
