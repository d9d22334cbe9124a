/*
 * Calls a menu provider subclass through ContentResolver.call using a Bundle protocol. For a fresh
 * request, getMenuItems returns the item details directly. When the request reports 50 previous
 * items, the reply only sets the per-action fetch flag. The items are then pulled one at a time
 * with getResultMenuItemDetails and an offset.
 */
package com.garrobex.menu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseMenuProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://test.menu7");

    private static Bundle request(int items, int previousCount) {
        ArrayList<RequestedItem> list = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            list.add(new RequestedItem(Uri.parse("content://items/" + i), "vnd.test/x"));
        }
        Bundle extras = new Bundle();
        extras.putInt("com.garrobex.menu.service.type", 7);
        extras.putParcelableArrayList("com.garrobex.menu.service.items", list);
        extras.putInt("com.garrobex.menu.service.previousItemsCount", previousCount);
        return extras;
    }

    @Test
    public void subclassItemsAnswerGetMenuItemsDirectlyOrPagedAfterFiftyPreviousItems() {
        Robolectric.setupContentProvider(RecordingMenuProvider.class, PROVIDER.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // With no previous items, the reply holds one detail per requested item.
        Bundle direct = resolver.call(PROVIDER, "getMenuItems", null, request(2, 0));
        ArrayList<MenuItemDetails> items = direct.getParcelableArrayList("com.garrobex.menu.service.items");
        assertEquals(2, items.size());
        // Each returned detail's intent data is the requested item's URI, in request order.
        assertEquals(Uri.parse("content://items/1"), items.get(1).getIntent().getData());

        Bundle paged = resolver.call(PROVIDER, "getMenuItems", null, request(3, 50));
        assertTrue(paged.getBoolean("com.garrobex.menu.service.requiresPerActionFetch"));
        // In paged mode the items key is absent from the reply.
        assertNull(paged.getParcelableArrayList("com.garrobex.menu.service.items"));

        Bundle offset = new Bundle();
        offset.putInt("com.garrobex.menu.service.offset", 0);
        // Offset 0 returns the first item, and newoffset 1 points at the next one.
        Bundle first = resolver.call(PROVIDER, "getResultMenuItemDetails", null, offset);
        assertNotNull(first.getParcelable("com.garrobex.menu.service.items"));
        assertEquals(1, first.getInt("com.garrobex.menu.service.newoffset"));
        offset.putInt("com.garrobex.menu.service.offset", 2);
        // Offset 2 is the last of the three items, so the reply holds an item but no newoffset,
        // which marks the end.
        Bundle last = resolver.call(PROVIDER, "getResultMenuItemDetails", null, offset);
        assertNotNull(last.getParcelable("com.garrobex.menu.service.items"));
        assertFalse(last.containsKey("com.garrobex.menu.service.newoffset"));
    }
}
