package com.garrobex.menu.contract;

/**
 * Extra constants used with the menu service.
 *
 */
public final class MenuServiceExtras {
    /**
     * Log tag shared by menu service code; kept under the platform's tag length limit for
     * android.util.Log.
     */
    public static final String TAG = "MenuService";

    /**
     * String extra containing the type of {@link Menu} that is under construction.
     */
    public static final String EXTRA_TYPE = "com.garrobex.menu.service.type";

    /**
     * List of {@link MultipleMenuItems} detailing the items to be added to a {@link Menu}.
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_ITEMS_LIST}
     * {@code ,menuItems);}<br />
     * where menuItems is an array of {@link MultipleMenuItems}.
     * <br />
     * </p>
     */
    public static final String EXTRA_ITEMS = "com.garrobex.menu.service.items";

    /**
     * List of {@link MultipleMenuItems} detailing the items to be added to a {@link Menu}.
     * <br />
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_ITEMS_LIST}
     * {@code ,menuItems);}<br />
     * where menuItems is an array of {@link MultipleMenuItems}.
     * <br />
     */
    public static final String EXTRA_ITEMS_LIST = EXTRA_ITEMS;

    /**
     * Number of previously used items.
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_PREVIOUS_ITEMS_COUNT}
     * {@code ,numPreviousItems);}<br />
     * where numPreviousItems is the number of previously used {@link MultipleMenuItems}.
     * <br />
     * </p>
     */
    public static final String EXTRA_PREVIOUS_ITEMS_COUNT = "com.garrobex.menu.service.previousItemsCount";

    /**
     * List of {@link MultipleMenuItems} detailing previously used items.
     * <p/>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_PREVIOUS_ITEMS}
     * {@code ,previousItems);}<br />
     * where previousItems is a ArrayList of {@link MultipleMenuItems}.
     * <br />
     */
    @Deprecated
    public static final String EXTRA_PREVIOUS_ITEMS = "com.garrobex.menu.service.previousItems";

    /**
     * List of {@link RecipientListObject} containing the selected guests in a calendar invite.
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_GUESTS}
     * {@code ,guests);}<br />
     * where guests is a ArrayList of {@link RecipientListObject}.
     * <br />
     * </p>
     */
    public static final String EXTRA_GUESTS = "com.garrobex.menu.service.guests";

    /**
     * Extra containing details on the {@link MultipleMenuItems} to be used for a {@code REPLY} or
     * {@code EDIT} action.
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_EXISTING_MENU_ITEM_DETAILS}
     * {@code ,menuItem);}<br />
     * where menuItem is a {@link MultipleMenuItems} object.
     * <br />
     * </p>
     */
    public static final String EXTRA_EXISTING_MENU_ITEM_DETAILS = "com.garrobex.menu.service.existingMenuItemDetails";

    /**
     * Indicate to the {@link MenuService} that a fetch should be made for a full set of data per
     * {@link MultipleMenuItems} action type.
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_REQUIRES_PER_ACTION_FETCH}
     * {@code ,true);}<br />
     * where true will cause the MenuService to fetch a full set of data for each
     * {@link MultipleMenuItems} action type.
     * <br />
     * </p>
     */
    public static final String EXTRA_REQUIRES_PER_ACTION_FETCH = "com.garrobex.menu.service.requiresPerActionFetch";

    /**
     * Indicate to the {@link MenuService} the new offset to apply when paging
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_NEW_OFFSET}
     * {@code ,page);}<br />
     * where page is an integer showing the requested page of results
     * <br />
     * </p>
     */
    public static final String EXTRA_NEW_OFFSET = "com.garrobex.menu.service.newoffset";

    /**
     * Indicate to the {@link MenuService} that this is the offset used to obtain an existing set of
     * menu items
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_OFFSET}
     * {@code ,page);}<br />
     * where page is an integer showing the offset of results
     * <br />
     * </p>
     */
    public static final String EXTRA_OFFSET = "com.garrobex.menu.service.offset";
    /**
     * Indicate to the {@link MenuService} that it should expect more results from the
     * {@link MenuProvider} based on the existing items provided
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_HAS_MORE}
     * {@code ,true);}<br />
     * where true will show that more items are available
     * <br />
     * </p>
     */
    public static final String EXTRA_HAS_MORE = "com.garrobex.menu.service.hasmore";

    /**
     * Indicate that the menu request comes from a new call
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_NEW_CALL}
     * {@code ,true);}<br />
     * where true will show that its a new call
     * <br />
     * </p>
     */
    public static final String EXTRA_NEW_CALL = "com.garrobex.menu.service.newcall";

    /**
     * Indicate that the menu request comes from a multi select action
     * <p>
     * Example:<br />
     * <code>intent.putExtra(</code>{@link #EXTRA_MULTISELECT}
     * {@code ,true);}<br />
     * where true will show that its a multiselect
     * <br />
     * </p>
     */
    public static final String EXTRA_MULTISELECT = "com.garrobex.menu.service.multiselect";

    /**
     * Holder of constants only; the private constructor prevents instances.
     */
    private MenuServiceExtras() {
    }
}
