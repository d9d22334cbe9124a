/*
 * Resolves menu items for one requested item through MenuService. With a registered owner
 * provider, the owner's VIEW item comes back and launches on the item's URI. Without the menu
 * widget stubs, a single placeholder item is returned. A click listener set on the service hears
 * clicks on a menu filled by populateMenu, and the item's intent is still started.
 */
package com.garrobex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.garrobex.profile.ProfileValue;
import com.garrobex.stubs.MenuWidgetStubs;
import com.garrobex.stubs.OwnerMenuProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest {

    /**
     * Wraps one item with its MIME type, -1L and a null profile.
     */
    private static MenuService serviceFor(Uri item, String mime) {
        // As SearchResultLauncher.findViewIntent builds it.
        MenuService service = new MenuService();
        service.addItem(new RequestedItem(item, mime, -1L, (ProfileValue) null));
        return service;
    }

    @Test
    public void registeredOwnersViewItemComesBackAndLaunches() {
        Application app = RuntimeEnvironment.getApplication();
        MenuWidgetStubs.install(app);
        // The owner stub is served under test.menu and answers for vnd.test/x. Registering that
        // authority as the type's owner is what lets resolveMenuItems reach it.
        OwnerMenuProvider owner = Robolectric.setupContentProvider(OwnerMenuProvider.class, "test.menu");
        owner.setMimeType("vnd.test/x");
        MenuServiceHelper.registerOwner(app, "vnd.test/x", Uri.parse("content://test.menu"));
        Uri item = Uri.parse("content://messages/7");

        List<MenuItemDetails> details = serviceFor(item, "vnd.test/x").resolveMenuItems(app, 8);

        assertEquals(1, details.size());
        // loadLabel needs a context to produce the label text.
        assertEquals("View", details.get(0).loadLabel(app).toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        details.get(0).launch(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(item, started.getData());
    }

    @Test
    public void withoutTheMenuServiceOnePlaceholderComesBack() {
        Application app = RuntimeEnvironment.getApplication();

        // MenuWidgetStubs is not installed in this test, so resolution falls back to the
        // placeholder.
        List<MenuItemDetails> details = serviceFor(Uri.parse("content://sms/1"), "vnd.test/none")
                .resolveMenuItems(app, 8);

        assertEquals(1, details.size());
        assertEquals("Menu Service is uninstalled or disabled", details.get(0).loadLabel(app).toString());
        // The placeholder's intent has a null action.
        assertNull(details.get(0).getIntent().getAction());
    }

    @Test
    public void clickListenerSetOnTheServiceHearsAMenuClick() {
        Application app = RuntimeEnvironment.getApplication();
        MenuWidgetStubs.install(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuService service = serviceFor(Uri.parse("content://calendar/3"), "vnd.test/click");
        final List<MenuItem> clicked = new ArrayList<>();
        // The method reference adds each clicked MenuItem to the list.
        service.setClickListener(clicked::add);

        RoboMenu menu = new RoboMenu(activity);
        // populateMenu adds one menu entry per returned item; a single item comes back for
        // vnd.test/click.
        MenuService.populateMenu(activity, menu, service.getMenuItems(activity));
        assertEquals(1, menu.size());
        ((RoboMenuItem) menu.getItem(0)).click();

        assertEquals(1, clicked.size());
        // After the listener hears the click, the item's VIEW intent is also started, so the
        // listener does not replace the launch.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
