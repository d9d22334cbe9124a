package com.garrobex.menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.util.JobServiceRegistry;
import com.garrobex.common.util.Logger;
import com.garrobex.common.util.ServiceNotifications;
import com.garrobex.menu.contract.MenuResourceCache;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.widget.fab.FloatingActionButton;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines a single option in the options menu displayed by Infrastructure
 * apps.
 */
public class MenuItemDetails implements Parcelable {
    private static final String ACTION_KEY = "MENU_ACTION";
    private static final String INTENT_KEY = "MENU_INTENT";
    private static final String TYPE_KEY = "MTYPE";
    private static final String START_AS_SERVICE_KEY = "M_START_AS_SERVICE";
    private static final String ALPHABETIC_SHORTCUT_KEY = "M_ALPHABETIC_SHORTCUT";
    private static final String PROFILE_KEY = "PROFILE";
    private static final String SECONDARY_LABEL_RESOURCE_KEY = "SECONDARY_LABEL_RESOURCE";
    private static final String SECONDARY_LABEL_KEY = "SECONDARY_LABEL";
    private static final String DO_NOT_MERGE_KEY = "DO_NOT_MERGE";
    private static final String HAS_PROFILE_KEY = "HAS_PROFILE";
    private static final String HAS_SECONDARY_LABEL_KEY = "HAS_SECONDARY_LABEL";

    private static final String SECONDARY_LABEL_RESOURCE_ERROR = "Attempting to set a secondary label resource " +
            "on MenuItemDetails with no source package specified";

    private static final String MULTI_INTENT_ACTION = "com.garrobex.menu.MultiIntent";
    /**
     * Flag value to indicate that this menu item will not have an alphabetic shortcut.
     */
    private static final char NO_SHORTCUT = 0x00;
    /**
     * Marker for the NO_SHORTCUT option on the Infrastructure Options Provider
     */
    private static final char NO_SHORTCUT_MARKER = '|';

    private static final String SHOW_AS_ACTION_KEY = "SHOW_AS_ACTION";

    private int action;
    private int mShowAsAction = 0;
    private int mType = 1;
    private LabeledIntent intent = null;
    private int secondaryLabelResource = 0;
    private CharSequence secondaryLabel = null;
    private boolean startAsService = false;
    private char alphabeticShortcut = NO_SHORTCUT;
    private ListenerRegistry listeners = new ListenerRegistry();
    private ProfileValue profile = null;
    private boolean doNotMerge = false;

    /**
     * Construct a new MenuItemDetails with the following options:
     * <br/>
     * <table class="horizontal_table">
     * <tr><th>Name</th> <th>Description</th></tr>
     * <tr><td>action</td> <td>the unique id of this item (as an int)</td></tr>
     * <tr><td>packageName</td> <td>the name of the package that contains the label and icon of this item (held in the strings.xml and drawable resources for this package)</td></tr>
     * <tr><td>labelResId</td> <td>the String item_menu_label resource</td></tr>
     * <tr><td>iconResId</td> <td>the Drawable ic_launcher resource</td></tr>
     * </table>
     *
     * @param action
     * @param packageName
     * @param labelResId
     * @param iconResId
     */
    public MenuItemDetails(int action, String packageName, int labelResId, int iconResId) {
        this.intent = new LabeledIntent(packageName, labelResId, iconResId);
        this.action = action;
        this.profile = null;
    }
    
    /**
     * Construct a new MenuItemDetails with the following options:
     * <br/>
     * <table class="horizontal_table">
     * <tr><th>Name</th> <th>Description</th></tr>
     * <tr><td>action</td> <td>the unique id of this item (as an int)</td></tr>
     * <tr><td>packageName</td> <td>the name of the package that contains the icon of this item (held in the strings.xml and drawable resources for this package)</td></tr>
     * <tr><td>unlocalizedLabel</td> <td>the label for this item, as a CharSequence rather than as a resource id.  useful if the label cannot be resolved to a String resource.</td></tr>
     * <tr><td>iconResId</td> <td>the Drawable ic_launcher resource</td></tr>
     * </table>
     * @param action
     * @param packageName
     * @param unlocalizedLabel
     * @param iconResId
     */
    public MenuItemDetails(int action, String packageName, CharSequence unlocalizedLabel, int iconResId) {
        this.intent = new LabeledIntent(packageName, unlocalizedLabel, iconResId);
        this.action = action;
        this.profile = null;
    }

    /**
     * Create an MenuItemDetails from an intent.  The activity to be started when the
     * user clicks this menu item should exist in the same package as the context that contains this MenuItemDetails.
     *
     * @param data the intent to be launched
     * @param action unique id for this menu item
     */
    public MenuItemDetails(Intent data, int action) {
        this.intent = new LabeledIntent(data, "", 0, 0);
        this.action = action;
        this.profile = null;
    }
    
    /**
     * Construct a new MenuItemDetails with the following options:
     * <br/>
     * <table class="horizontal_table">
     * <tr><th>Name</th> <th>Description</th></tr>
     * <tr><td>intent</td> <td>the target to be started when this menu item is selected (Activity or Service)</td></tr>
     * <tr><td>action</td> <td>the unique id of this item (as an int)</td></tr>
     * <tr><td>packageName</td> <td>the name of the package that contains the label and icon of this item (held in the strings.xml and drawable resources for this package)</td></tr>
     * <tr><td>labelResId</td> <td>the String item_menu_label resource</td></tr>
     * <tr><td>iconResId</td> <td>the Drawable ic_launcher resource</td></tr>
     * </table>
     * @param intent
     * @param action
     * @param packageName
     * @param labelResId
     * @param iconResId
     */
    public MenuItemDetails(Intent intent, int action, String packageName, int labelResId, int iconResId) {
        this.intent = new LabeledIntent(intent, packageName, labelResId, iconResId);
        this.action = action;
        this.profile = null;
    }
    
    /**
     * Construct a new MenuItemDetails with the following options:
     * <br/>
     * <table class="horizontal_table">
     * <tr><th>Name</th> <th>Description</th></tr>
     * <tr><td>intent</td> <td>the target to be started when this menu item is selected (Activity or Service)</td></tr>
     * <tr><td>action</td> <td>the unique id of this item (as an int)</td></tr>
     * <tr><td>packageName</td> <td>the name of the package that contains the icon of this item (held in the strings.xml and drawable resources for this package)</td></tr>
     * <tr><td>unlocalizedLabel</td> <td>the label for this item, as a CharSequence rather than as a resource id.  useful if the label cannot be resolved to a String resource, and it can be blank.</td></tr>
     * <tr><td>iconResId</td> <td>the Drawable ic_launcher resource</td></tr>
     * </table>
     * @param intent
     * @param action
     * @param packageName
     * @param unlocalizedLabel
     * @param iconResId
     */
    public MenuItemDetails(Intent intent, int action, String packageName, CharSequence unlocalizedLabel, int iconResId) {
        this.intent = new LabeledIntent(intent, packageName, unlocalizedLabel, iconResId);
        this.action = action;
        this.profile = null;
    }
    
    protected MenuItemDetails(Parcel in) {
        readFromParcel(in);
    }

    public MenuItemDetails(MenuItemDetails other) {
        // The label is copied in the same form it was given, resource id or literal text, so
        // loadLabel resolves it the same way on the copy.
        if (other.getNonLocalizedLabel() == null) {
            this.intent = new LabeledIntent(other.intent, other.intent.getSourcePackage(), other.intent.getLabelResource(), other.intent.getIconResource());
        } else {
            this.intent = new LabeledIntent(other.intent, other.intent.getSourcePackage(), other.intent.getNonLocalizedLabel(), other.intent.getIconResource());
        }
        this.action = other.action;
        this.mShowAsAction = other.mShowAsAction;
        this.mType = other.mType;
        // The listener registry is shared, not copied: filters or click listeners added to one
        // object are seen by the other.
        this.listeners = other.listeners;
        this.startAsService = other.startAsService;
        this.alphabeticShortcut = other.alphabeticShortcut;
        this.profile = other.profile;
        this.secondaryLabel = other.secondaryLabel;
        this.secondaryLabelResource = other.secondaryLabelResource;
        this.doNotMerge = other.doNotMerge;
    }

    /**
     * Start the activity or service for this menu item, as indicated by
     * the data provided to the constructor.
     *
     * @param context
     * @return true if the selection was handled
     */
    public boolean launch(Context context) {
        boolean rv = false;
        if(intent != null) {
            try {
                if (startAsService) {
                    Intent serviceIntent = getIntent();
                    Preconditions.checkNotNull(context);
                    Preconditions.checkNotNull(serviceIntent);
                    ComponentName component = serviceIntent.getComponent();
                    // Services in the infrastructure package that are registered as jobs are not
                    // started directly; they are relayed by broadcast to the infrastructure
                    // receiver, which needs the internal permission.
                    if (component != null && "com.garrobex.infrastructure".equals(component.getPackageName())
                            && JobServiceRegistry.isRegistered(component)) {
                        // hand the intent to the Infrastructure receiver, which starts the service
                        Intent relay = new Intent();
                        relay.setComponent(new ComponentName("com.garrobex.infrastructure",
                                "com.garrobex.infrastructure.receiver.StartServiceReceiver"));
                        // The original service intent rides inside the relay broadcast as an
                        // extra.
                        relay.putExtra("android.intent.extra.INTENT", serviceIntent);
                        if (profile != null) {
                            ProfileManager.sendPermissionBroadcastToProfile(context, profile, relay,
                                    "com.garrobex.pim.permission.INTERNAL");
                        } else {
                            context.sendBroadcast(relay, "com.garrobex.pim.permission.INTERNAL");
                        }
                    } else if( profile != null ) {
                        ProfileManager.startForegroundServiceForProfile(context, profile, serviceIntent);
                    } else { // just fire the intent as normal
                        ServiceNotifications.startServiceCompat(context, serviceIntent);
                    }
                } else {
                    if (profile == null) {
                        context.startActivity(getIntent());
                    } else {
                        ProfileManager.startActivityForProfile(context, profile, getIntent());
                    }
                }
            } catch (Exception ex) {
                Logger.e("MenuService", "failed to execute MenuItem", ex);
            }
            // Returns true whenever an intent exists, even if the start above threw; false only
            // when there is no intent.
            rv = true;
        }

        return rv;
    }

    public boolean startAsActivity(Activity activity, int requestCode, Bundle bundle) {
        boolean rv = false;
        // Items marked to start as a service are refused here and return false.
        if (intent != null && !startAsService) {
            try {
                if (profile == null) {
                    activity.startActivityForResult(getIntent(), requestCode, bundle);
                } else {
                    ProfileManager.startActivityForProfileResult(activity, profile, getIntent(), requestCode, bundle);
                }
            } catch (Exception ex) {
                Logger.e("MenuService", "failed to execute MenuItem as activity", ex);
            }
            // As in launch, true is returned even if starting the activity threw.
            rv = true;
        }
        return rv;
    }

    /**
     * Get the "showAsAction" type for this MenuItem when used in a menu
     * @return the show as action type
     */
    public int getShowAsAction() {
        return mShowAsAction;
    }

    /**
     * Set the "showAsAction" type for this MenuItem when used in a menu.
     * @param showAsAction
     */
    public void setShowAsAction(int showAsAction) {
        mShowAsAction = showAsAction;
    }
    
    /**
     * Get the menu type
     * @return the menu type
     */
    public int getType() {
        return mType;
    }
    
    /**
     * Set the menu type.  A type of 0, or one with bits outside the allowed mask, resets the type to 1.
     */
    public void setType(int type) {
        // Accepts only non-zero values whose bits all fall inside 0x1ff; for example 0x100 is
        // kept, while 0x200 or 0 become 1.
        if (type != 0 && (type | 0x1ff) == 0x1ff) {
            this.mType = type;
        } else {
            this.mType = 1;
        }
    }

    public void setIntentType(String type){
        if(intent != null){
            intent.setType(type);
        }

    }
    
    public boolean isStartAsService() {
        return startAsService;
    }

    public void setStartAsService(boolean startAsService) {
        this.startAsService = startAsService;
    }

    /**
     * Get the keyboard shortcut for this item.  Will be KeyEvent.KEYCODE_UNKNOWN if no shortcut has been assigned.
     * @return the menu item shortcut or KeyEvent.KEYCODE_UNKNOWN
     */
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    /**
     * Set the keyboard shortcut for this item.  A shortcut of 0 or {@link #NO_SHORTCUT} is interpreted as no shortcut, and Android
     * will not create a menu item shortcut.  A shortcut of | is interpreted as no shortcut, and Infrastructure
     * will not create a menu item shortcut.
     * @param shortcut the shortcut character to assign this menu item
     */
    public void setAlphabeticShortcut(char shortcut) {
        // The '|' marker from the options provider is stored as NO_SHORTCUT, so
        // getAlphabeticShortcut never returns '|'.
        if( shortcut == NO_SHORTCUT_MARKER ) {
            alphabeticShortcut = NO_SHORTCUT;
        } else {
            alphabeticShortcut = shortcut;
        }
    }

    /**
     * Return true if this menu item represents two or more individual menu items.
     * @return true if this represents two or more menu items.
     */
    public boolean isMultiIntent() {
        // A merged item is recognised only by the intent action; the item list lives in the
        // "multiselect" extra.
        return TextUtils.equals(intent.getAction(), MULTI_INTENT_ACTION);
    }
    
    /**
     * Return the list of multi-select items represented by this MenuItemDetails
     * @return an ArrayList of MenuItemDetails objects, empty if this item is not a multi-intent item.
     */
    public List<MenuItemDetails> getMultiSelectItems() {
        if( !isMultiIntent() ) {
            return new ArrayList<MenuItemDetails>(0);
        } else {
            // The class loader must be set before reading the extra so the nested MenuItemDetails
            // can be unparcelled.
            intent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
            // The list is assumed to hold only MenuItemDetails, as the merge methods put there.
            // Returns null if the extra is missing.
            return intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        }
    }


    /**
     * Set the ProfileValue which will be used when starting the Activity assigned to this menu item.
     * @param value
     */
    public void setProfile(ProfileValue value) {
        this.profile = value;
    }

    /**
     * Get the current ProfileValue which will be used to start the Activity assigned to this menu item.
     * @return
     */
    public ProfileValue getProfile() {
        // Returns a new ProfileValue rebuilt from the serial number rather than the stored
        // instance.
        return (null == profile) ? null : ProfileValue.fromSerialNumber(profile.serialNumber);
    }
    
    /**
     * Get the unique id passed to this item's constructor.
     * @return the unique id for this item
     */
    public int getAction() {
        return action;
    }
    
    /**
     * Get a copy of the Intent associated with this item.
     * @return a copy of the Intent associated with this item
     */
    public Intent getIntent() {
        // Returns a copy, so changes to the result do not reach this item's intent.
        return new Intent(intent);
    }

    /**
     * Get the resource id for this item's icon, as specified in the Options Table, whether explicitly specified or resolved by Infrastructure
     * @param context
     * @return an integer id of the icon resource
     */
    public int getIconResource(Context context) {
        resolveFromInfrastructure(context);
        return intent.getIconResource();

    }

    /**
     * Get the resource id for this item's label, as specified in the Options Table, whether explicitly specified or resolved by Infrastructure
     * @param context
     * @return an integer id of the label resource, or 0 if no resource was used.  
     */
    public int getLabelResource(Context context) {
        resolveFromInfrastructure(context);
        return intent.getLabelResource();
    }

    /**
     * Get the resource id for this item's secondaryLabel, as specified in the Options Table, whether explicitly specified or resolved by Infrastructure
     * @param context
     * @return an integer id of the secondaryLabel resource, or 0 if no resource was used
     */
    public int getSecondaryLabelResource(Context context) {
        resolveFromInfrastructure(context);
        return secondaryLabelResource;
    }

    /**
     * Set the resource id for the secondaryLabel.
     * In order to keep everything in the same package, the secondaryLabelResource must point
     * to a resource located in the same package that specified in the constructor of this MenuItemDetails object.
     * @param r
     * @throws IllegalArgumentException if the package was not specified at construction
     */
    public void setSecondaryLabelResource(int r) {
        // The secondary label resource is resolved against the source package, so one is required
        // first; for items resolved from infrastructure, call a resolving getter before this.
        if(TextUtils.isEmpty(intent.getSourcePackage())) {
            throw new IllegalArgumentException(SECONDARY_LABEL_RESOURCE_ERROR);
        }
        secondaryLabelResource = r;
    }

    /**
     * If the label for this item was specified explicitly, as a CharSequence, return that value.
     * @return the CharSequence specified in the constructor, or null either it was not specified, or it was blank
     */
    public CharSequence getNonLocalizedLabel() {
        return intent.getNonLocalizedLabel();
    }

    /**
     * If the secondaryLabel for this item was specified explicitly, as a CharSequence, return that value.
     * @return the CharSequence that was set, or null if it was not specified
     */
    public CharSequence getSecondaryLabel() {
        return secondaryLabel;
    }

    /**
     * Explicitly set a CharSequence as the secondaryLabel for this menu item.
     * @param secondaryLabel
     */
    public void setSecondaryLabel(CharSequence secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    /**
     * Get the package name used to resolve icon and label resources for this item, as specified in the Options Table, whether explicitly specified or resolved by Infrastructure
     * @param context
     * @return the string representing the package name
     */
    public String getSourcePackage(Context context) {
        resolveFromInfrastructure(context);
        return intent.getSourcePackage();
    }

    /**
     * Load the icon for this item, either explicitly specified or resolved by Infrastructure
     * @param context
     * @return the drawable loaded from the icon resource
     */
    public Drawable loadIcon(Context context) {
        resolveFromInfrastructure(context);
        return intent.loadIcon(context.getPackageManager());
    }

    /**
     * Load the label for this item, either explicitly specified or resolved by Infrastructure
     * @param context
     * @return the string loaded from the label resource, or the unlocalized label used to create this object.  returns null if neither were specified, or if neither was blank.  
     */
    public CharSequence loadLabel(Context context) {
        resolveFromInfrastructure(context);
        return intent.loadLabel(context.getPackageManager());
    }

    /**
     * Load the secondaryLabel for this item, either explicitly set or loaded from the secondaryLabel resource
     * @param context
     * @return the explicitly set secondaryLabel, or the string loaded from the secondaryLabel resource.  returns null if neither is available.
     */
    public CharSequence loadSecondaryLabel(Context context) {
        // An explicit secondary label wins over a resource; this method does not trigger
        // infrastructure resolution.
        if(secondaryLabel != null) {
            return secondaryLabel;
        } else if (secondaryLabelResource == 0 || TextUtils.isEmpty(intent.getSourcePackage())) {
            return null;
        } else {
            return context.getPackageManager().getText(intent.getSourcePackage(), secondaryLabelResource, null);
        }
    }


    /**
     * Flag set when this MenuItemDetails describes a Menu item that should not be merged with items from other
     * services, even if the items describe the same end result.
     *
     * @param doNotMerge when set to true, this menu item will never be considered for merging.
     */
    public void setDoNotMerge(boolean doNotMerge) {
        this.doNotMerge = doNotMerge;
    }

    /**
     * Flag set when this MenuItemDetails should not be merged with items from other services.
     * @return the current value of the doNotMerge flag
     */
    public boolean isDoNotMerge() {
        return doNotMerge;
    }

    /**
     * Construct a menu item from this MenuItemDetails object and add it to the indicated Menu.  
     * The Menu item will be assigned a MenuItem.OnMenuItemClickListener that will allow the Intent to be 
     * executed when the user selects this menu item. 
     * @param menu the menu to which the new MenuItem should be added
     * @param context the context used for resolving resources to create the menu item
     */
    public void addToMenu(Menu menu, Context context) {
        MenuItem item = menu.add(loadLabel(context));
        item.setIntent(getIntent());
        item.setIcon(loadIcon(context));
        item.setShowAsAction(mShowAsAction);
        item.setOnMenuItemClickListener(new ClickHandler(context, startAsService, listeners, profile, this));

        item.setAlphabeticShortcut(getAlphabeticShortcut());
    }

    /**
     * Construct a menu item from this MenuItemDetails object and add it to the given FloatingActionButton.
     * The Menu item will be assigned a ClickListener that will allow the Intent to be
     * executed when the user selects this menu item.
     * @param fab the Floating Action Button to which the new MenuItem should be added
     * @param context the context used for resolving resources to create the menu item
     */
    public void addToFab(FloatingActionButton fab, Context context) {
        fab.setOnClickListener(new ClickHandler(context, startAsService, listeners, profile, this));
        PackageManager pm = context.getPackageManager();
        Resources resources = null;
        try {
            // Without a source package or its resources the click handler stays attached but no
            // icon is set.
            String hackSourcePackage = intent.getSourcePackage();
            if(hackSourcePackage==null) {
                return;
            }
            resources = pm.getResourcesForApplication(hackSourcePackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        fab.setIcon(resources, intent.getIconResource());
    }

    private static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    private void resolveFromInfrastructure(Context context) {
        // Lazy lookup: runs only when neither a source package nor a non-blank label was given,
        // and after it runs the source package is set, so later calls skip it.
        if (isBlank(intent.getSourcePackage()) && isBlank(intent.getNonLocalizedLabel())) {
            MenuResourceCache cache = MenuResourceCache.getInstance(context);
            // Label, icon and secondary label are taken from the cache by this item's action id,
            // all resolved against the infrastructure package.
            this.intent = new LabeledIntent(intent, "com.garrobex.infrastructure",
                    cache.getLabelId(context, action),
                    cache.getIconId(context, action));
            this.secondaryLabelResource = cache.getSecondaryLabel(context, action);
            Resources r = null;
            boolean failed = false;

            // The shortcut is only updated when the infrastructure resources load; on failure the
            // existing shortcut is kept.
            try { r = context.getPackageManager().getResourcesForApplication("com.garrobex.infrastructure"); } catch (Exception ex) { failed = true; }
            if (!failed && r != null) {
                // Fetched the main resource so now try to fetch the shortcut and store it for use later.
                int shortcutId = cache.getShortcut(context, action);
                // A missing id or an empty string both clear the shortcut; otherwise only the
                // first character is used.
                if (shortcutId > 0) {
                    CharSequence shortcutValue = r.getText(shortcutId);
                    if (shortcutValue != null && shortcutValue.length() > 0) {
                        setAlphabeticShortcut(shortcutValue.charAt(0));
                    } else {
                        setAlphabeticShortcut(NO_SHORTCUT);
                    }
                } else {
                    setAlphabeticShortcut(NO_SHORTCUT);
                }
            }
        }
    }

    /**
     * Add a listener that will be notified when this MenuItemDetails is selected
     * @param listener 
     */
    void addOnClickListener(MenuItem.OnMenuItemClickListener listener) {
        listeners.addMenuItemClickListener(listener);
    }

    public void setFilter(MenuItemFilter filter) {
        // Replaces every existing filter with the one given.
        listeners.clearDetailsListeners();
        listeners.addDetailsListener(filter);
    }

    /**
     * Remove a listener that was previously registered with {@link #addOnClickListener(android.view.MenuItem.OnMenuItemClickListener)}
     * @param listener
     */
    void removeOnClickListener(MenuItem.OnMenuItemClickListener listener) {
        listeners.getMenuItemClickListeners().remove(listener);
    }

    void addFilter( MenuItemFilter listener) {
        // Skips a filter already present, so merging the same filters twice adds no duplicates.
        if( !listeners.getDetailsListeners().contains(listener)) {
            listeners.addDetailsListener(listener);
        }
    }

    void addFilters( List<MenuItemFilter> collection) {
        for( MenuItemFilter f : collection ) {
            if( !listeners.getDetailsListeners().contains(f)) {
                listeners.addDetailsListener(f);
            }
        }
    }

    void addAllOnClickListeners( List<MenuItem.OnMenuItemClickListener> listeners ) {
        this.listeners.addAllMenuItemClickListeners(listeners);
    }

    /**
     * Get the list of filters registered on this menu item
     * @return the filters registered on this MenuItemDetails
     */
    public List<MenuItemFilter> getFilters() {
        return listeners.getDetailsListeners();
    }

    /**
     * Create a MenuItemDetails that starts the {@link com.garrobex.menu.MultiIntentActivity}
     * given both MenuItemDetails objects.  The new object will show all of the individual menu items
     * as a single menu option.
     * @param context the context that can resolve resources used to display this to the user
     * @param item1
     * @param item2
     * @return  the merged MenuItemDetails, or null if the items cannot be merged
     */
    public static MenuItemDetails merge(Context context, MenuItemDetails item1, MenuItemDetails item2) {
        MenuItemDetails rv = null;
            // Items with different action ids are never merged; the result is then null.
            if (item1.getAction() == item2.getAction()) {
                // Two plain items become a new multi-intent item holding both; if either is
                // already merged, the other is appended to it instead.
                if (!item1.isMultiIntent() && !item2.isMultiIntent()) {
                    // create a second entry in the ArrayList that will become the multi-select Intent
                    Intent multiIntent = new Intent(MULTI_INTENT_ACTION);
                    multiIntent.setClass(context, MultiIntentActivity.class);
                    // Excluded from recents so the chooser activity does not leave its own task
                    // entry.
                    multiIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    ArrayList<MenuItemDetails> list = new ArrayList<MenuItemDetails>();
                    // The original objects go in the list and are parcelled as they are when the
                    // intent is sent.
                    list.add(item1);
                    list.add(item2);
                    multiIntent.putParcelableArrayListExtra("com.garrobex.menu.service.multiselect", list);
                    // A null sourcePack makes createMerged take the label and icon from the items
                    // only when both match.
                    rv = createMerged(context, item1, item2, null, 0, null, 0, multiIntent);
                    copyPropertiesFrom(rv, item1, item2);
                } else {
                    rv = mergeExtras(item1, item2);
                }
            }
        return rv;
    }

    /**
     * Create a MenuItemDetails that starts the {@link com.garrobex.menu.MultiIntentActivity}
     * given both MenuItemDetails objects.  The new object will show all of the individual menu items
     * separate options.
     * @param context the context that can resolve resources used to display this to the user
     * @param item1
     * @param item2
     * @param sourcePack label will be loaded from this package
     * @param labelResource label resource id to be loaded from sourcePack
     * @param iconResource icon resource id to be loaded from sourcePack
     * @return  the merged MenuItemDetails, or null if the items cannot be merged
     */
    public static MenuItemDetails mergeWithResource(Context context, MenuItemDetails item1, MenuItemDetails item2, String sourcePack, int labelResource, int iconResource) {
        MenuItemDetails rv = null;
        if (item1.getAction() == item2.getAction()) {
            if (!item1.isMultiIntent() && !item2.isMultiIntent()) {
                // create a second entry in the ArrayList that will become the multi-select Intent
                Intent multiIntent = new Intent(MULTI_INTENT_ACTION);
                multiIntent.setClass(context, MultiIntentActivity.class);
                multiIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ArrayList<MenuItemDetails> list = new ArrayList<MenuItemDetails>();
                list.add(item1);
                list.add(item2);
                multiIntent.putParcelableArrayListExtra("com.garrobex.menu.service.multiselect", list);
                rv = createMerged(context, item1, item2, sourcePack, labelResource, null, iconResource, multiIntent);
                copyPropertiesFrom(rv, item1, item2);
                } else {
                rv = mergeExtras(item1, item2);
            }
        }
        return rv;
    }


    @NonNull
    private static MenuItemDetails createMerged(Context context, MenuItemDetails item1, MenuItemDetails item2, String sourcePack, int labelResource, CharSequence label, int iconResource, Intent multiIntent) {
        MenuItemDetails newItem;
        // if sourcePack != null, then resources can be pulled out
        boolean labelIdenticalTypeAndSourcePackage = sourcePack != null;

        if (labelIdenticalTypeAndSourcePackage) {
            if(label != null) {
                newItem = new MenuItemDetails(multiIntent, item1.getAction(), sourcePack, label, iconResource);
            } else {
                newItem = new MenuItemDetails(multiIntent, item1.getAction(), sourcePack, labelResource, iconResource);
            }
        } else {
            // The shared label is kept only when both items have a MIME type, the same type and
            // the same non-null source package; otherwise the merged item gets an empty label.
            labelIdenticalTypeAndSourcePackage = item1.getIntent().getType() != null && item2.getIntent().getType() != null && item1.getSourcePackage(context) != null && item2.getSourcePackage(context) != null
                    && TextUtils.equals(item1.getSourcePackage(context), item2.getSourcePackage(context))
                    && TextUtils.equals(item1.getIntent().getType(), item2.getIntent().getType());
            if((labelIdenticalTypeAndSourcePackage)) {
                // A matching literal label is preferred; otherwise equal label resource ids are
                // used.
                labelIdenticalTypeAndSourcePackage = item1.getNonLocalizedLabel() != null && item2 != null && TextUtils.equals(item1.getNonLocalizedLabel(), item2.getNonLocalizedLabel());
                if(labelIdenticalTypeAndSourcePackage) {
                    newItem = new MenuItemDetails(multiIntent, item1.getAction(), item1.getSourcePackage(context), item1.getNonLocalizedLabel(), item1.getIconResource(context));
                } else {
                    labelIdenticalTypeAndSourcePackage = item1 != null && item2 != null && item1.getLabelResource(context) == item2.getLabelResource(context);
                    if (labelIdenticalTypeAndSourcePackage) {
                        newItem = new MenuItemDetails(multiIntent, item1.getAction(), item1.getSourcePackage(context), item1.getLabelResource(context), item1.getIconResource(context));
                    } else {
                        // Different labels give an item with an empty label and no icon.
                        newItem = new MenuItemDetails(multiIntent, item1.getAction());
                    }
                }
            } else {
                newItem = new MenuItemDetails(multiIntent, item1.getAction());
            }
        }

        return newItem;
    }

    /**
     * Create a MenuItemDetails that starts the {@link com.garrobex.menu.MultiIntentActivity}
     * given both MenuItemDetails objects.  The new object will show all of the individual menu items
     * separate options.
     * @param context the context that can resolve resources used to display this to the user
     * @param item1
     * @param item2
     * @param sourcePack label will be loaded from this package
     * @param label the label to display for the merged item
     * @param iconResource icon resource id to be loaded from sourcePack
     * @return  the merged MenuItemDetails, or null if the items cannot be merged
     */
    public static MenuItemDetails mergeWithLabel(Context context, MenuItemDetails item1, MenuItemDetails item2, String sourcePack, CharSequence label, int iconResource) {
        MenuItemDetails rv = null;
        if( item1.getAction() == item2.getAction() ) {
            if (!item1.isMultiIntent() && !item2.isMultiIntent()) {
                // create a second entry in the ArrayList that will become the multi-select Intent
                Intent multiIntent = new Intent(MULTI_INTENT_ACTION);
                multiIntent.setClass(context, MultiIntentActivity.class);
                multiIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ArrayList<MenuItemDetails> list = new ArrayList<MenuItemDetails>();
                // Copies keep only intent, action, profile and service flag; filters, shortcut and
                // secondary label of the originals are dropped from the list.
                list.add(copy(item1));
                list.add(copy(item2));
                multiIntent.putParcelableArrayListExtra("com.garrobex.menu.service.multiselect", list);
                // A non-null label takes precedence over labelResource, so the -1 here is never
                // used.
                rv = createMerged(context, item1, item2, sourcePack, -1, label, iconResource, multiIntent);
                copyPropertiesFrom(rv, item1, item2);
            } else {
                rv = mergeExtras(item1, item2);
            }
        }
        return rv;
    }

    private static MenuItemDetails copy(MenuItemDetails item) {
        // The intent-only constructor leaves an empty label, so the copy shows no label of its
        // own.
        MenuItemDetails rv = new MenuItemDetails(item.getIntent(), item.getAction());
        rv.setProfile(item.getProfile());
        rv.setStartAsService(item.isStartAsService());
        return rv;
    }

    private static MenuItemDetails mergeExtras(MenuItemDetails item1, MenuItemDetails item2) {
        MenuItemDetails rv = null;
        // When both are merged, item2's entries are appended into item1, which is changed in place
        // and returned.
        if (item1.isMultiIntent() && item2.isMultiIntent()) {
            // combine the two arrays into one & put the new array into item1, then use item1
            item1.intent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
            item2.intent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());

            // The list is read, extended and written back so the extra holds the combined entries.
            ArrayList<Parcelable> combined = item1.intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
            combined.addAll(item2.intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect"));
            item1.intent.removeExtra("com.garrobex.menu.service.multiselect");
            item1.intent.putExtra("com.garrobex.menu.service.multiselect", (ArrayList<? extends Parcelable>) combined);
            copyPropertiesFrom(item1, item1, item2);
            rv = item1;
        } else if( item1.isMultiIntent() ) {
            // When only one side is merged, that item is changed in place and returned, with a
            // copy of the plain item appended.
            appendExtras(item1, item2);
            copyPropertiesFrom(item1, item1, item2);
            rv = item1;
        } else if(item2.isMultiIntent()) {
            appendExtras(item2, item1);
            copyPropertiesFrom(item2, item1, item2);
            rv = item2;
        }
        return rv;
    }

    private static void appendExtras(MenuItemDetails targetList, MenuItemDetails addedItem) {
        targetList.intent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        ArrayList<MenuItemDetails> combined = targetList.intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        combined.add(copy(addedItem));
        targetList.intent.removeExtra("com.garrobex.menu.service.multiselect");
        targetList.intent.putExtra("com.garrobex.menu.service.multiselect", (ArrayList<? extends Parcelable>) combined);
    }

    private static void combineExtras(MenuItemDetails item1, MenuItemDetails item2) {
        item1.intent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        item2.intent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());

        ArrayList<Parcelable> combined = item1.intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        combined.addAll(item2.intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect"));
        item1.intent.removeExtra("com.garrobex.menu.service.multiselect");
        item1.intent.putExtra("com.garrobex.menu.service.multiselect", (ArrayList<? extends Parcelable>) combined);
    }

    private static void copyPropertiesFrom(MenuItemDetails target, MenuItemDetails source, MenuItemDetails other) {
        // Only the source's filters and showAsAction are carried over; the other item contributes
        // only to the shortcut check.
        target.addFilters(source.getFilters());
        target.setShowAsAction(source.getShowAsAction());
        // The shortcut survives merging only when both items share it; otherwise it is cleared.
        if (source.getAlphabeticShortcut() == other.getAlphabeticShortcut()) {
            target.setAlphabeticShortcut(source.getAlphabeticShortcut());
        } else {
            target.setAlphabeticShortcut(NO_SHORTCUT);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field goes into one Bundle so readFromParcel can fetch by key, making the read
        // order independent of the write order.
        Bundle b = new Bundle();
        b.putInt(SHOW_AS_ACTION_KEY, mShowAsAction);
        b.putInt(ACTION_KEY, action);
        b.putParcelable(INTENT_KEY, intent);
        b.putInt(TYPE_KEY, mType);
        b.putBoolean(START_AS_SERVICE_KEY, startAsService);
        b.putChar(ALPHABETIC_SHORTCUT_KEY, alphabeticShortcut);
        // The profile travels only as its serial number and is rebuilt with
        // ProfileValue.fromSerialNumber on read.
        if( profile != null ) {
            b.putBoolean(HAS_PROFILE_KEY, true);
            b.putLong(PROFILE_KEY, profile.serialNumber);
        }
        // A zero resource and a null label are left out of the Bundle; readFromParcel restores
        // those defaults when the key is missing.
        if(secondaryLabelResource != 0) {
            b.putInt(SECONDARY_LABEL_RESOURCE_KEY, secondaryLabelResource);
        }
        if(secondaryLabel != null) {
            b.putBoolean(HAS_SECONDARY_LABEL_KEY, true);
            b.putCharSequence(SECONDARY_LABEL_KEY, secondaryLabel);
        }
        if(doNotMerge) {
            b.putBoolean(DO_NOT_MERGE_KEY, true);
        }
        dest.writeBundle(b);
    }

    public static final Creator<MenuItemDetails> CREATOR = new Parcelable.Creator<MenuItemDetails>() {
        @Override
        public MenuItemDetails createFromParcel(Parcel parcel) {
            return new MenuItemDetails(parcel);
        }

        @Override
        public MenuItemDetails[] newArray(int i) {
            return new MenuItemDetails[i];
        }
    };

    public void readFromParcel(Parcel in) {
        // Reads back the single Bundle written by writeToParcel; the class loader lets the nested
        // LabeledIntent and any MenuItemDetails in its extras be rebuilt.
        Bundle b = in.readBundle(getClass().getClassLoader());
        intent = b.getParcelable(INTENT_KEY);
        action = b.getInt(ACTION_KEY);
        mShowAsAction = b.getInt(SHOW_AS_ACTION_KEY);
        mType = b.getInt(TYPE_KEY);
        startAsService = b.getBoolean(START_AS_SERVICE_KEY);
        alphabeticShortcut = b.getChar(ALPHABETIC_SHORTCUT_KEY);
        // Presence of PROFILE_KEY alone decides the profile; HAS_PROFILE_KEY is written but never
        // read here.
        if(b.containsKey(PROFILE_KEY)) {
            profile = ProfileValue.fromSerialNumber(b.getLong(PROFILE_KEY, 0L));
        } else {
            profile = null;
        }
        // Optional keys fall back to 0, null and false, which match the field defaults when the
        // writer left them out.
        secondaryLabelResource = b.getInt(SECONDARY_LABEL_RESOURCE_KEY, 0);
        secondaryLabel = b.getCharSequence(SECONDARY_LABEL_KEY, null);
        doNotMerge = b.getBoolean(DO_NOT_MERGE_KEY, false);
    }

    public interface MenuItemFilter {
        public boolean accept( MenuItemDetails item );
    }

    // all subsequent methods must be simply exposing the intent to the
    // clients, since a MenuItemDetails can BE a composition of two intents

    public Intent setClass(Context packageContext, Class<?> cls) {return intent.setClass(packageContext, cls);}
    public void setExtrasClassLoader(ClassLoader loader) {intent.setExtrasClassLoader(loader);}
    public void putCharSequenceArrayListExtra(String name, ArrayList<CharSequence> value) {intent.putCharSequenceArrayListExtra(name, value);}
    public void putStringArrayListExtra(String name, ArrayList<String> value) {intent.putStringArrayListExtra(name, value);}
    public void putDoubleArrayExtra(String name, double[] value) {intent.putExtra(name, value);}
    public void putIntExtra(String name, int value) {intent.putExtra(name, value);}
    public void putCharSequenceExtra(String name, CharSequence value) {intent.putExtra(name, value);}
    public void putCharExtra(String name, char value) {intent.putExtra(name, value);}
    public void putBundleExtra(String name, Bundle value) {intent.putExtra(name, value);}
    public void putParcelableArrayExtra(String name, Parcelable[] value) {intent.putExtra(name, value);}
    public void putSerializableExtra(String name, Serializable value) {intent.putExtra(name, value);}
    public void putIntArrayExtra(String name, int[] value) {intent.putExtra(name, value);}
    public void putFloatExtra(String name, float value) {intent.putExtra(name, value);}
    public void putByteArrayExtra(String name, byte[] value) {intent.putExtra(name, value);}
    public void putLongArrayExtra(String name, long[] value) {intent.putExtra(name, value);}
    public void putParcelableExtra(String name, Parcelable value) {intent.putExtra(name, value);}
    public void putFloatArrayExtra(String name, float[] value) {intent.putExtra(name, value);}
    public void putLongExtra(String name, long value) {intent.putExtra(name, value);}
    public void putStringArrayExtra(String name, String[] value) {intent.putExtra(name, value);}
    public void putBooleanExtra(String name, boolean value) {intent.putExtra(name, value);}
    public void putBooleanArrayExtra(String name, boolean[] value) {intent.putExtra(name, value);}
    public void putShortExtra(String name, short value) {intent.putExtra(name, value);}
    public void putDoubleExtra(String name, double value) {intent.putExtra(name, value);}
    public void putShortArrayExtra(String name, short[] value) {intent.putExtra(name, value);}
    public void putStringExtra(String name, String value) {intent.putExtra(name, value);}
    public void putByteExtra(String name, byte value) {intent.putExtra(name, value);}
    public void putCharArrayExtra(String name, char[] value) {intent.putExtra(name, value);}    
    public void putCharSequenceArrayExtra(String name, CharSequence[] value) {intent.putExtra(name, value);}
    public void putIntentExtras(Intent intent) {this.intent.putExtras(intent);}
    public void putExtras(Bundle extras) {this.intent.putExtras(extras);}
    public void putIntegerArrayListExtra(String name, ArrayList<Integer> value) {intent.putIntegerArrayListExtra(name, value);}
    public void putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {intent.putParcelableArrayListExtra(name, value);}

    public boolean hasExtra(String name) {return intent.hasExtra(name);}
    public boolean[] getBooleanArrayExtra( String name) { return intent.getBooleanArrayExtra( name); }
    public boolean getBooleanExtra( String name, boolean defaultValue) { return intent.getBooleanExtra( name, defaultValue); }
    public Bundle getBundleExtra( String name) { return intent.getBundleExtra( name); }
    public byte[] getByteArrayExtra( String name) { return intent.getByteArrayExtra( name); }
    public byte getByteExtra( String name, byte defaultValue) { return intent.getByteExtra( name, defaultValue); }
    public char[] getCharArrayExtra( String name) { return intent.getCharArrayExtra( name); }
    public char getCharExtra( String name, char defaultValue) { return intent.getCharExtra( name, defaultValue); }
    public CharSequence[] getCharSequenceArrayExtra( String name) { return intent.getCharSequenceArrayExtra( name); }
    public ArrayList<CharSequence> getCharSequenceArrayListExtra( String name) { return intent.getCharSequenceArrayListExtra( name); }
    public CharSequence getCharSequenceExtra( String name) { return intent.getCharSequenceExtra( name); }
    public double[] getDoubleArrayExtra( String name) { return intent.getDoubleArrayExtra( name); }
    public double getDoubleExtra( String name, double defaultValue) { return intent.getDoubleExtra( name, defaultValue); }
    public Bundle getExtras() { return intent.getExtras(); }
    public float[] getFloatArrayExtra( String name) { return intent.getFloatArrayExtra( name); }
    public float getFloatExtra( String name, float defaultValue) { return intent.getFloatExtra( name, defaultValue); }
    public int[] getIntArrayExtra( String name) { return intent.getIntArrayExtra( name); }
    public int getIntExtra( String name, int defaultValue) { return intent.getIntExtra( name, defaultValue); }
    public ArrayList<Integer> getIntegerArrayListExtra( String name) { return intent.getIntegerArrayListExtra( name); }
    public long[] getLongArrayExtra( String name) { return intent.getLongArrayExtra( name); }
    public long getLongExtra( String name, long defaultValue) { return intent.getLongExtra( name, defaultValue); }
    public Parcelable[] getParcelableArrayExtra( String name) { return intent.getParcelableArrayExtra( name); }
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra( String name) { return intent.getParcelableArrayListExtra(name);}
    public <T extends Parcelable> T getParcelableExtra(String name) {return intent.getParcelableExtra(name);}
    public Serializable getSerializableExtra( String name) { return intent.getSerializableExtra( name); }
    public short[] getShortArrayExtra( String name) { return intent.getShortArrayExtra( name); }
    public short getShortExtra( String name, short defaultValue) { return intent.getShortExtra( name, defaultValue); }
    public String[] getStringArrayExtra( String name) { return intent.getStringArrayExtra( name); }
    public ArrayList<String> getStringArrayListExtra( String name) { return intent.getStringArrayListExtra( name); }
    public String getStringExtra( String name) { return intent.getStringExtra( name); }
}
