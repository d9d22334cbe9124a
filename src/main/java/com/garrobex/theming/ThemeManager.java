package com.garrobex.theming;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The central point for controlling theming in a variation of themes. It applies
 * the current theme flavour when an {@link android.app.Activity} is created and
 * recreates the running activities when the flavour changes. Listeners added with
 * {@link ThemeManager#addFlavourChangeListener(FlavourChangeListener)} are notified about
 * flavour changes.
 */
public final class ThemeManager {
    public interface FlavourChangeListener {
        void onFlavourChanged(@NonNull String flavour);
    }

    /**
     * One object receives activity lifecycle, preference and flavour callbacks, so all theme state
     * changes go through the manager's flag map.
     */
    private class LifecycleListener
            implements Application.ActivityLifecycleCallbacks,
            SharedPreferences.OnSharedPreferenceChangeListener,
            FlavourChangeListener {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Flags are reset and the theme applied unless the activity was marked with
            // setNeedsRecreate.
            if (!activityFlags.containsKey(activity) || !isRecreatePending(activity)) {
                activityFlags.put(activity, 0);
                // Applying a flavour registered neither for this activity nor for the application
                // would throw, so activities without it keep their own theme.
                if (hasFlavour(activity, currentFlavour)) {
                    applyTheme(activity);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityFlags.remove(activity);
            activityFlavours.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            setResumed(activity, false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * A stopped activity that missed a flavour change is recreated when it becomes visible
         * again.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            if (isThemeChangePending(activity) && hasFlavour(activity, currentFlavour)) {
                activity.recreate();
            } else {
                setActive(activity, true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            setActive(activity, false);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setResumed(activity, true);
        }

        /**
         * Every tracked activity is marked pending; only resumed ones are recreated now, the rest
         * in onActivityStarted.
         */
        @Override
        public void onFlavourChanged(@NonNull String flavour) {
            currentFlavour = flavour;

            for (Activity activity : activityFlags.keySet()) {
                setThemeChangePending(activity, true);

                if (isResumed(activity) && hasFlavour(activity, currentFlavour)) {
                    activity.recreate();
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // The new flavour arrives through the preference write made by setFlavour, so external
            // writes to the same key also switch themes.
            if (preferenceKey.equals(key)) {
                String newFlavour = preferences.getString(key, currentFlavour);
                // An unchanged value does not trigger a notification or recreation.
                if (currentFlavour != null && !currentFlavour.equals(newFlavour)) {
                    onFlavourChanged(newFlavour);
                    for (FlavourChangeListener listener : flavourListeners) {
                        listener.onFlavourChanged(newFlavour);
                    }
                }
            }
        }
    }

    private static final String PREFERENCES_NAME = "com.garrobex.theming.shared_preferences";
    private static final String DEFAULT_FLAVOUR_KEY = "theme.flavour";

    /**
     * Bit masks stored per activity in activityFlags.
     */
    private static final int FLAG_RESUMED = 0x00000010;
    private static final int FLAG_STARTED = 0x00000001;
    private static final int FLAG_ACTIVITY_STATE = 0x00000002;
    private static final int FLAG_ACTIVITY_KIND = 0x00000003;
    private static final int FLAG_THEME_CHANGED = 0x01000000;
    private static final int FLAG_RECREATE_PENDING = 0x10000000;

    /**
     * The shared instance, set by the {@link ThemeManagerBuilder}.
     */
    @Nullable
    static ThemeManager instance;

    @NonNull
    private final Application application;
    @NonNull
    private final LifecycleListener lifecycleListener;
    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    final String preferenceKey;

    @NonNull
    private final String darkFlavour;
    @NonNull
    private final String lightFlavour;
    @NonNull
    String currentFlavour;

    @NonNull
    final HashSet<FlavourChangeListener> flavourListeners = new HashSet<>();
    /**
     * Weak keys keep destroyed activities from being held by the manager.
     */
    @NonNull
    final WeakHashMap<Activity, Integer> activityFlags = new WeakHashMap<>();
    /**
     * Keys are activities or the application; application entries apply to every activity.
     */
    @NonNull
    final WeakHashMap<Context, FlavourMap> activityFlavours = new WeakHashMap<>();

    /**
     * Provides the default instance of the ThemeManager. If none exists yet, one
     * is created with default names for the shared preferences and the
     * preference key.
     *
     * @param context the context object from which the preferences are reachable
     * @return the default manager instance to be used at application level
     */
    @NonNull
    public static ThemeManager getInstance(@NonNull Context context) {
        checkNotNull(context);

        // Built lazily from the application context with the default preference file and key.
        if (instance == null) {
            //Use the ThemeManagerBuilder to further customise.
            if(context instanceof Application) {
                new ThemeManagerBuilder((android.app.Application) context).build();
            } else {
                new ThemeManagerBuilder((android.app.Application) context.getApplicationContext())
                        .build();
            }
        }

        return instance;
    }

    /**
     * Changes the "default" flavour used when no flavour is attached to the
     * activity. This way user is able to change the theme at run-time. Changing
     * the value will propagate to all the registered
     * {@link FlavourChangeListener} callbacks.
     *
     * @param flavourKey the flavour key defining a theme
     */
    public void setFlavour(@NonNull String flavourKey) {
        // Only writes the preference; currentFlavour and listeners are updated by the preference
        // change callback.
        checkArgument(!TextUtils.isEmpty(flavourKey));

        if (!currentFlavour.equals(flavourKey)) {
            preferences
                    .edit()
                    .putString(preferenceKey, flavourKey)
                    .apply();
        }
    }

    /**
     * Adds a theme flavour available to all activities of the application.
     *
     * @param application the application with which we are going to associate
     *                    the flavour
     * @param flavour the flavour object with styles and key
     */
    public void addFlavourForApplication(
            @NonNull Application application,
            @NonNull ThemeFlavour flavour) {
        checkNotNull(application);
        checkNotNull(flavour);

        storeFlavour(application, flavour);
    }

    public void addFlavourForActivity(@NonNull Activity activity,
                                      @NonNull ThemeFlavour flavour) {
        checkNotNull(activity);
        checkNotNull(flavour);

        storeFlavour(activity, flavour);
    }

    /**
     * The marked activity keeps its flags and skips re-theming in onActivityCreated.
     */
    public void setNeedsRecreate(@NonNull Activity activity) {
        checkNotNull(activity);

        int flags = getActivityFlags(activity);
        activityFlags.put(activity, flags | FLAG_RECREATE_PENDING);
    }

    /**
     * Helper method obtaining the stored key for the current app flavour.
     * Applications using multiple themes can use it in code to provide
     * specialised things based on currently enabled flavour.
     *
     * @return the flavour key
     */
    @NonNull
    public String getFlavour() {
        return currentFlavour;
    }

    /**
     * Activity-specific flavours win over application-wide ones with the same key.
     */
    @StyleRes
    public int getStyleRes(@NonNull Activity activity, @NonNull String flavour) {
        checkNotNull(activity);
        checkArgument(!TextUtils.isEmpty(flavour));

        ThemeFlavour theme = null;
        if (activityFlavours.containsKey(activity)
                && activityFlavours.get(activity).containsKey(flavour)) {
            theme = activityFlavours.get(activity).get(flavour);
        } else if (activityFlavours.containsKey(application)
                && activityFlavours.get(application).containsKey(flavour)) {
            theme = activityFlavours.get(application).get(flavour);
        } else {
            // Throws when the flavour is registered neither for the activity nor for the
            // application.
            throw new Resources.NotFoundException("Theme flavour is not known in the manager: " + flavour);
        }

        // The no-action-bar variant is used only when one was set and no action bar is showing.
        if (theme.getNoActionBarStyleRes() != 0) {
            checkNotNull(activity);
            boolean isActionBarShowing;
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity)
                        .getSupportActionBar();
                isActionBarShowing = (actionBar != null) && actionBar.isShowing();
            } else {
                android.app.ActionBar actionBar = activity.getActionBar();
                isActionBarShowing = (actionBar != null) && actionBar.isShowing();
            }

            if (!isActionBarShowing) {
                return theme.getNoActionBarStyleRes();
            }
        }

        return theme.getStyleRes();
    }

    /**
     * A helper method for resolving custom theme color attributes.
     *
     * @param context an activity for theme access
     * @param attr an id of a theme attribute
     * @param defaultColourRes the fallback for color resource in case the attribute is not present
     * @return the currently mapped value of the attribute
     */
    @ColorInt
    public static int resolveColor(
            @NonNull Context context,
            @AttrRes int attr,
            @ColorRes int defaultColourRes) {
        checkNotNull(context);

        // v.data is zero, so attributes come from the theme itself rather than a style resource.
        TypedValue v = new TypedValue();

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(v.data, new int[] {
                        attr
                });
        // The fallback colour resource is used when the theme does not define the attribute.
        int colour = a.getColor(0, ContextCompat.getColor(context, defaultColourRes));

        return colour;
    }

    /**
     * A helper method for dimming a color by a factor taken from the theme.
     *
     * @param context the context to access the correct theme
     * @param color the base color to dim
     * @param dimattr the attribute holding the dimming factor
     * @return a dimmed color
     */
    @ColorInt
    public static int resolveDimmedColor(@NonNull Context context,
                                         @ColorInt int color,
                                         @AttrRes int dimattr) {
        checkNotNull(context);

        TypedValue v = new TypedValue();
        context.getTheme().resolveAttribute(dimattr, v, true);
        // The attribute must hold a float; the factor goes to darkenColor.
        float dimFactor = v.getFloat();

        return darkenColor(context, color, dimFactor);
    }

    /**
     * Give the color an amount of multiplied V in HSV color space.
     * @param color the color to darken
     * @param darkenFactor the factor of how much to remove the brightness in
     *                     <code>[0..1]</code> range.
     * @return the darkened color
     */
    @ColorInt
    public static int darkenColor(@NonNull Context context,
                                  @ColorInt int color,
                                  float darkenFactor) {
        checkNotNull(context);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales HSV value: factor 0.25 turns V 0.8 into 0.6; 0 keeps the colour, 1 gives black.
        hsv[2] *= (1 - darkenFactor);

        return Color.HSVToColor(hsv);
    }

    @NonNull
    public String getDarkFlavour() {
        return darkFlavour;
    }

    @NonNull
    public String getLightFlavour() {
        return lightFlavour;
    }

    public static boolean isActionBarShowing(@NonNull Activity activity) {
        checkNotNull(activity);

        boolean isActionBarShowing;
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity)
                    .getSupportActionBar();
            isActionBarShowing = (actionBar != null) && actionBar.isShowing();
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            isActionBarShowing = (actionBar != null) && actionBar.isShowing();
        }

        return isActionBarShowing;
    }

    /**
     * Adds a {@link FlavourChangeListener} to the manager.
     *
     * @param listener the callback listener
     */
    public void addFlavourChangeListener(@NonNull FlavourChangeListener listener) {
        checkNotNull(listener);

        flavourListeners.add(listener);
    }

    public void applyTheme(@NonNull Activity activity) {
        applyThemeToActivity(activity, false);
    }

    public void applyThemeToActivity(@NonNull Activity activity, boolean activityRecreated) {
        checkNotNull(activity);

        int styleRes = getStyleRes(activity,
                activityRecreated ? getFlavour(): getFlavour());
        // A zero style id leaves the activity's current theme in place.
        if (styleRes != 0) {
            activity.setTheme(styleRes);
        }
    }

    /**
     * Removes a {@link FlavourChangeListener} from the manager.
     *
     * @param listener the callback listener
     */
    public void removeFlavourChangeListener(@NonNull FlavourChangeListener listener) {
        checkNotNull(listener);
        flavourListeners.remove(listener);
    }

    /**
     * Registers the listeners on the application and preferences, so each constructed manager
     * stays subscribed.
     */
    private ThemeManager(
            @NonNull Application application,
            @NonNull SharedPreferences preferences,
            @NonNull String preferenceKey) {
        checkNotNull(application);
        checkNotNull(preferences);
        checkArgument(!TextUtils.isEmpty(preferenceKey));

        this.application = application;
        this.lifecycleListener = new LifecycleListener();

        this.preferences = preferences;
        this.preferenceKey = preferenceKey;

        darkFlavour = this.application.getString(R.string.theme_flavour_dark);
        lightFlavour = this.application.getString(R.string.theme_flavour_light);
        // Falls back to the light flavour when nothing is stored.
        currentFlavour = this.preferences
                .getString(this.preferenceKey, lightFlavour);

        this.preferences
                .registerOnSharedPreferenceChangeListener(lifecycleListener);
        this.application
                .registerActivityLifecycleCallbacks(lifecycleListener);
    }

    /**
     * Unknown activities get a zero entry, so reading flags also starts tracking.
     */
    int getActivityFlags(@NonNull Activity activity) {
        Integer flags = activityFlags.get(activity);
        if (flags == null) {
            flags = 0;
            activityFlags.put(activity, flags);
        }

        return flags;
    }

    /**
     * Creates the per-context map on first use; a later flavour with the same key replaces the
     * earlier one.
     */
    private void storeFlavour(@NonNull Context context, @NonNull ThemeFlavour flavour) {
        if (!activityFlavours.containsKey(context)) {
            FlavourMap flavourMap = new FlavourMap();
            flavourMap.put(flavour.getKey(), flavour);
            activityFlavours.put(context, flavourMap);
        } else {
            activityFlavours.get(context).put(flavour.getKey(), flavour);
        }
    }

    private boolean hasFlavour(@NonNull Activity activity, @NonNull String flavour) {
        return (activityFlavours.containsKey(activity)
                && activityFlavours.get(activity).containsKey(flavour))
                || (activityFlavours.containsKey(application)
                && activityFlavours.get(application).containsKey(flavour));
    }

    private boolean isThemeChangePending(@NonNull Activity activity) {
        return (getActivityFlags(activity) & FLAG_THEME_CHANGED) == FLAG_THEME_CHANGED;
    }

    private boolean isRecreatePending(@NonNull Activity activity) {
        return (getActivityFlags(activity) & FLAG_RECREATE_PENDING) == FLAG_RECREATE_PENDING;
    }

    private boolean isResumed(@NonNull Activity activity) {
        return (getActivityFlags(activity) & FLAG_RESUMED) == FLAG_RESUMED;
    }

    private void notifyFlavourChanged(@NonNull String flavourKey) {
        for(FlavourChangeListener l: flavourListeners) {
            l.onFlavourChanged(flavourKey);
        }
    }

    @NonNull
    private ThemeFlavour findFlavour(@NonNull Context context, @NonNull String flavour) {
        ThemeFlavour theme = null;
        if (activityFlavours.containsKey(context)
                && activityFlavours.get(context).containsKey(flavour)) {
            theme = activityFlavours.get(context).get(flavour);
        } else if (activityFlavours.containsKey(application)
                && activityFlavours.get(application).containsKey(flavour)) {
            theme = activityFlavours.get(application).get(flavour);
        } else {
            throw new Resources.NotFoundException("Theme flavour is not known in the manager: " + flavour);
        }

        return theme;
    }

    @StyleRes
    private static int resolveStyleRes(@NonNull Activity activity, ThemeFlavour flavour) {
        if (flavour.getNoActionBarStyleRes() != 0) {
            checkNotNull(activity);
            boolean isActionBarShowing;
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity)
                        .getSupportActionBar();
                isActionBarShowing = (actionBar != null) && actionBar.isShowing();
            } else {
                android.app.ActionBar actionBar = activity.getActionBar();
                isActionBarShowing = (actionBar != null) && actionBar.isShowing();
            }

            if (!isActionBarShowing) {
                return flavour.getNoActionBarStyleRes();
            }
        }

        return flavour.getStyleRes();
    }

    private void setThemeChangePending(@NonNull Activity activity, boolean pending) {
        int flags = getActivityFlags(activity);

        activityFlags.put(activity,
                pending
                        ? flags | FLAG_THEME_CHANGED
                        : flags & ~FLAG_STARTED);
    }

    private void setRecreateFlag(@NonNull Activity activity, boolean pending) {
        int flags = getActivityFlags(activity);

        activityFlags.put(activity, flags | FLAG_RECREATE_PENDING);
    }

    private void setResumed(@NonNull Activity activity, boolean active) {
        int flags = getActivityFlags(activity);

        activityFlags.put(activity,
                active
                        ? flags | FLAG_RESUMED
                        : flags & ~FLAG_RESUMED);
    }

    private void setActive(@NonNull Activity activity, boolean active) {
        int flags = getActivityFlags(activity);

        activityFlags.put(activity,
                active
                        ? flags | FLAG_STARTED
                        : flags & (0xFFFFFFFF ^ FLAG_ACTIVITY_STATE));
    }

    /**
     * A builder to provide with fluent API for creation of customised managers.
     */
    public static class ThemeManagerBuilder {
        @NonNull
        private final Application mApplication;
        @Nullable
        private SharedPreferences preferences;
        @Nullable
        private String preferenceKey;

        /**
         * Default constructor for the builder.
         *
         * @param application the application to use the managers
         */
        public ThemeManagerBuilder(@NonNull Application application) {
            mApplication = application;
        }

        @NonNull
        public ThemeManagerBuilder setPreferences(
                @NonNull SharedPreferences preferences,
                @NonNull String preferenceKey) {
            checkArgument(!TextUtils.isEmpty(preferenceKey));
            this.preferences = preferences;
            this.preferenceKey = preferenceKey;
            return this;
        }

        @NonNull
        public ThemeManager build() {
            // Without setPreferences, a private preference file under a fixed name is used.
            SharedPreferences prefs = preferences;
            if (prefs == null) {
                prefs = mApplication
                        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            }

            // An empty or unset key falls back to the default key.
            String preferenceKey = TextUtils.isEmpty(this.preferenceKey)
                    ? DEFAULT_FLAVOUR_KEY
                    : this.preferenceKey;

            instance = new ThemeManager(mApplication, prefs, preferenceKey);

            return instance;
        }
    }

    private class FlavourMap extends HashMap<String, ThemeFlavour> {
    }
}
