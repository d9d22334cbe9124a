/*
 * A process-wide singleton helper for presenting universal-search results and running the app's
 * startup checks. It maps category ids to sort ranks, icons and owning packages, using tables
 * built lazily under double-checked locking, and it formats titles, durations and colors for
 * display. A single QueryManager is created on demand from the first Context it is given and is
 * torn down by release(). At startup, checkConcierge runs service initialisation as a background
 * task and reports back to the activity as a ReadyListener. Two retained, headless fragments added
 * by tag issue the runtime permission request and track the service permission check through a
 * state kept on the singleton.
 */
package com.garrobex.assistantapp.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.garrobex.assistantapp.PermissionReceiver;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.common.util.Logger;
import com.garrobex.concierge.Concierge;
import com.garrobex.concierge.ConciergePermissionCheckResult;
import com.garrobex.concierge.ModuleRegistry;
import com.garrobex.concierge.PermissionCheckCallback;
import com.garrobex.concierge.SimpleDependencyCheck;
import com.garrobex.profile.ProfileManager;
import com.garrobex.runtimepermissions.PermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.RuntimePermission;
import com.garrobex.universalsearch.QueryManager;
import com.garrobex.universalsearch.results.SearchItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SearchHelper {
    /**
     * Ranks follow the order in which rankFor lists the categories. Instant actions get -1 so they
     * sit below every other value, and the NLP variant of a category sits one above its plain one.
     */
    private static final int RANK_INSTANT_ACTION = -1;
    private static final int RANK_APP = 0;
    private static final int RANK_CONTACT = 1;
    private static final int RANK_NLP_CONTACT = 2;
    private static final int RANK_BROWSER = 3;                  // Browser
    private static final int RANK_MUSIC = 4;
    private static final int RANK_SETTING = 5;
    private static final int RANK_DOCUMENT = 6;
    private static final int RANK_PHOTO = 7;
    private static final int RANK_MESSAGE = 8;
    private static final int RANK_NLP_MESSAGE = 9;
    private static final int RANK_SMS = 10;
    private static final int RANK_NLP_SMS = 11;
    private static final int RANK_TASK = 12;
    private static final int RANK_NLP_TASK = 13;
    private static final int RANK_NOTE = 14;
    private static final int RANK_NLP_NOTE = 15;
    private static final int RANK_TWITTER = 16;                 // Twitter search
    private static final int RANK_BBM = 17;                     // BBM
    private static final int RANK_CALENDAR = 18;
    private static final int RANK_NLP_CALENDAR = 19;
    private static final int RANK_VIDEO = 20;
    private static final int RANK_HELP = 21;                    // Help search
    private static final int RANK_SUGGESTED_APP = 22;           // Suggested Apps
    private static final int RANK_BBME = 23;                    // BBME
    private static final int RANK_EXTENDED = 100;               // Fallback rank; extended search ranks one above it

    /**
     * These are the package names that isAppBlocked checks through packageByType; several
     * categories share one package, such as plain and NLP message results.
     */
    private static final String PACKAGE_HUB = "com.garrobex.hub";
    private static final String PACKAGE_NOTES = "com.garrobex.notes";
    private static final String PACKAGE_TASKS = "com.garrobex.tasks";
    private static final String PACKAGE_CONTACTS = "com.garrobex.contacts";
    private static final String PACKAGE_CALENDAR = "com.garrobex.calendar";
    private static final String PACKAGE_HELP = "com.garrobex.help";
    private static final String PACKAGE_BBM = "com.bbm";
    private static final String PACKAGE_BBM_ENTERPRISE = "com.bbm.enterprise";

    /**
     * The nested task and fragments log under this tag, which is the class's simple name.
     */
    public static final String TAG = SearchHelper.class.getSimpleName();

    //Browsers
    public static final String BROWSER_BOOKMARK_TYPE = "browser_bookmark";
    /**
     * These are synthetic keys, never category ids from search results; iconForItem produces them
     * so that browser history rows and bookmark rows get distinct icons.
     */
    public static final String BROWSER_HISTORY_TYPE = "browser_history";
    /**
     * Compared against SearchResult.getViewInfo(): "0" selects the history icon and "1" the
     * bookmark icon. Any other value keeps the plain browser category, which has no icon entry and
     * so falls back to the default icon.
     */
    public static final String VALUE_HISTORY = "0";
    public static final String VALUE_BOOKMARK = "1";

    /**
     * The cached blocked state per category.
     */
    private final HashMap<String, Boolean> blockedCache = new HashMap<>();
    /**
     * The package name lookup table
     */
    private final HashMap<String, String> packageByType = new HashMap<String, String>(){{
        // isAppBlocked never treats a key absent from this table as blocked. The plain and NLP
        // keys for one type point at the same package but are cached separately.
        this.put("universalsearch/vnd.bb.bbm", PACKAGE_BBM);
        this.put("universalsearch/vnd.bb.bbme", PACKAGE_BBM_ENTERPRISE);
        this.put("universalsearch/vnd.bb.task", PACKAGE_TASKS);
        this.put("universalsearch/vnd.bb.note", PACKAGE_NOTES);
        this.put("universalsearch/vnd.bb.calendar", PACKAGE_CALENDAR);
        this.put("universalsearch/vnd.bb.help", PACKAGE_HELP);
        this.put("universalsearch/vnd.bb.contact", PACKAGE_CONTACTS);
        this.put("universalsearch/vnd.bb.message", PACKAGE_HUB);
        this.put("universalsearch/vnd.bb.nlp.contact", PACKAGE_CONTACTS);
        this.put("universalsearch/vnd.bb.nlp.message", PACKAGE_HUB);
        this.put("universalsearch/vnd.bb.nlp.task", PACKAGE_TASKS);
        this.put("universalsearch/vnd.bb.nlp.note", PACKAGE_NOTES);
        this.put("universalsearch/vnd.bb.nlp.calendar", PACKAGE_CALENDAR);
    }};

    /**
     * getInstance always returns the single object created in InstanceHolder, although subclasses
     * can still call this constructor.
     */
    protected SearchHelper(){ }

    public static SearchHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * These tables are published with double-checked locking: volatile makes a fully filled map
     * visible to other threads once the reference is set. That is why each builder fills a local
     * map first and assigns it last.
     */
    private volatile HashMap<String,Integer> rankByType;
    private volatile HashMap<String,Integer> iconByType;

    /**
     * Each style is created on first use from whichever Context is passed first, and later
     * contexts are ignored.
     */
    private volatile Highlighter prefixStyle;
    private volatile Highlighter substringStyle;

    /**
     * release() nulls this field so that the next getUniversalSearch call builds a new manager.
     */
    private volatile QueryManager universalSearch;

    private volatile boolean initialized;

    /**
     * Splits milliseconds into whole minutes and the remaining seconds, dropping fractions;
     * minutes are not wrapped into hours. Example: 65000 gives 65 s, which is 1 minute and 5
     * seconds, shown as "1:05"; 3,600,000 gives "60:00".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        // Single-digit seconds get a leading zero, so 5 becomes ":05" rather than ":5".
        if (seconds < 10) {
            return String.valueOf(minutes) + ":0" + String.valueOf(seconds);
        } else {
            return  String.valueOf(minutes) + ":" +String.valueOf(seconds);
        }
    }

    /**
     * Reads a Java-serialized HashMap of strings. Null or empty input returns null, and so does
     * any read failure, without throwing an exception.
     */
    public static HashMap<String,String> deserializeMap(byte[] byteArray)
    {
        HashMap<String,String> map = null;

        if (byteArray != null && byteArray.length > 0) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                // Overriding resolveClass limits the stream to the HashMap and String classes. Any
                // other class name throws InvalidClassException, which the IOException catch turns
                // into a null result.
                ObjectInputStream conversionObjectInputStream = new ObjectInputStream(byteArrayInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected serialized class");
                        }
                        return super.resolveClass(desc);
                    }

                    // Dynamic proxy descriptors are rejected outright and lead to the same null
                    // result.
                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected serialized proxy class");
                    }
                };
                // The generic cast is unchecked, but the class filter above means the contents can
                // only be String or HashMap objects.
                map = (HashMap<String, String>) conversionObjectInputStream.readObject();
                conversionObjectInputStream.close();
                byteArrayInputStream.close();
            } catch (ClassNotFoundException | IOException e) {
                map = null;
            }
        }
        return map;
    }

    /**
     * Returns the sort rank of a category id, building the table once under the lock. Ids that are
     * not in the table, including null, get RANK_EXTENDED (100), while the extended category
     * itself gets 101. Example: the NLP message id maps to 9 and an unknown id maps to 100.
     */
    public int rankFor(String categoryId) {
        if(rankByType == null) {
            synchronized (this) {
                if(rankByType == null) {
                    HashMap<String,Integer> ranking = new HashMap<>();
                    ranking.put("universalsearch/vnd.bb.instantaction",RANK_INSTANT_ACTION);
                    ranking.put("universalsearch/vnd.bb.app",RANK_APP);
                    ranking.put("universalsearch/vnd.bb.contact",RANK_CONTACT);
                    ranking.put("universalsearch/vnd.bb.nlp.contact",RANK_NLP_CONTACT);
                    ranking.put("universalsearch/vnd.bb.browser",RANK_BROWSER);
                    ranking.put("universalsearch/vnd.bb.music",RANK_MUSIC);
                    ranking.put("universalsearch/vnd.bb.setting",RANK_SETTING);
                    ranking.put("universalsearch/vnd.bb.document",RANK_DOCUMENT);
                    ranking.put("universalsearch/vnd.bb.photo",RANK_PHOTO);
                    ranking.put("universalsearch/vnd.bb.message",RANK_MESSAGE);
                    ranking.put("universalsearch/vnd.bb.nlp.message",RANK_NLP_MESSAGE);
                    ranking.put("universalsearch/vnd.bb.sms",RANK_SMS);
                    ranking.put("universalsearch/vnd.bb.nlp.sms",RANK_NLP_SMS);
                    ranking.put("universalsearch/vnd.bb.task",RANK_TASK);
                    ranking.put("universalsearch/vnd.bb.nlp.task",RANK_NLP_TASK);
                    ranking.put("universalsearch/vnd.bb.note",RANK_NOTE);
                    ranking.put("universalsearch/vnd.bb.nlp.note",RANK_NLP_NOTE);
                    // The services check runs only once, when the table is built. The two
                    // categories it guards therefore stay present or absent for as long as the
                    // table is kept, and when they are left out they fall back to 100.
                    if(!isGoogleServicesDisabled()) {
                        ranking.put("universalsearch/vnd.bb.twitter",RANK_TWITTER);
                        ranking.put("universalsearch/vnd.bb.bbm",RANK_BBM);
                    }
                    ranking.put("universalsearch/vnd.bb.bbme",RANK_BBME);
                    ranking.put("universalsearch/vnd.bb.calendar",RANK_CALENDAR);
                    ranking.put("universalsearch/vnd.bb.nlp.calendar",RANK_NLP_CALENDAR);
                    ranking.put("universalsearch/vnd.bb.video",RANK_VIDEO);
                    ranking.put("universalsearch/vnd.bb.help",RANK_HELP);
                    ranking.put("universalsearch/vnd.bb.suggested.app",RANK_SUGGESTED_APP);
                    ranking.put("universalsearch/vnd.bb.extended",RANK_EXTENDED +1);
                    rankByType = ranking;
                }
            }
        }

        return rankByType.containsKey(categoryId) ? rankByType.get(categoryId) : RANK_EXTENDED;
    }

    /**
     * Maps a category id, or one of the two browser keys, to a drawable resource. Null ids and
     * unmapped ids, such as the app or setting categories, get the default info icon. The remote
     * contact id shares the person icon with local contacts.
     */
    public int iconFor(String categoryId) {
        if(iconByType == null) {
            synchronized (this) {
                if (iconByType == null) {
                    HashMap<String, Integer> iconMapping = new HashMap<>();
                    iconMapping.put("universalsearch/vnd.bb.instantaction",R.drawable.default_instant_action);
                    iconMapping.put("universalsearch/vnd.bb.contact",R.drawable.ic_person_grey600_48dp);
                    iconMapping.put("universalsearch/vnd.bb.contact.remote",R.drawable.ic_person_grey600_48dp);
                    iconMapping.put("universalsearch/vnd.bb.calendar",R.drawable.default_calendar);
                    iconMapping.put("universalsearch/vnd.bb.message",R.drawable.message_read);
                    iconMapping.put("universalsearch/vnd.bb.note",R.drawable.ic_event_note_grey_24dp);
                    iconMapping.put("universalsearch/vnd.bb.task",R.drawable.task_grey);
                    iconMapping.put("universalsearch/vnd.bb.sms",R.drawable.ic_textsms_grey_24dp);
                    iconMapping.put("universalsearch/vnd.bb.document",R.drawable.file_default);
                    iconMapping.put("universalsearch/vnd.bb.music",R.drawable.default_music);
                    iconMapping.put("universalsearch/vnd.bb.photo",R.drawable.default_img);
                    iconMapping.put("universalsearch/vnd.bb.video",R.drawable.default_videos);
                    iconMapping.put("universalsearch/vnd.bb.help",R.drawable.help_grey);
                    iconMapping.put("universalsearch/vnd.bb.bbm",R.drawable.ic_bbm_grey_24dp);
                    iconMapping.put("universalsearch/vnd.bb.bbme",R.drawable.ic_bbme_grey_24dp);
                    iconMapping.put(BROWSER_BOOKMARK_TYPE,R.drawable.default_bookmark);
                    iconMapping.put(BROWSER_HISTORY_TYPE,R.drawable.default_history);
                    iconByType = iconMapping;
                }
            }
        }
        return (categoryId != null && iconByType.containsKey(categoryId))
               ? iconByType.get(categoryId)
               : R.drawable.ic_info_outline_black_48dp;
    }

    /**
     * The category id must be non-null, because equalsIgnoreCase is called on it. Only browser
     * results are refined by their view info before the lookup.
     */
    public int iconForItem(SearchResult searchResult) {
        String category = searchResult.getCategoryId();
        if (category.equalsIgnoreCase("universalsearch/vnd.bb.browser")) {
            if (VALUE_HISTORY.equals(searchResult.getViewInfo())) {
                category = BROWSER_HISTORY_TYPE;
            } else if (VALUE_BOOKMARK.equals(searchResult.getViewInfo())) {
                category = BROWSER_BOOKMARK_TYPE;
            }
        }
        return iconFor(category);
    }

    /**
     * Looks up the searchable by id in the shared QueryManager, creating the manager with this
     * context if needed. An unknown id gives null; otherwise the result is the highlighter chosen
     * by the format name of the title field.
     */
    public Highlighter titleStyle(Context context, int searchableId) {
        SearchItem searchable = getUniversalSearch(context).getSearchables().getSearchable(searchableId);
        return searchable != null ? this.highlighterFor(context, searchable.getTitleField()) : null;
    }

    public Highlighter subtitleStyle(Context context, int searchableId) {
        SearchItem searchable = getUniversalSearch(context).getSearchables().getSearchable(searchableId);
        return searchable != null ? this.highlighterFor(context,searchable.getSubtitleField()) : null;
    }

    public Highlighter descriptionStyle(Context context, int searchableId) {
        SearchItem searchable = getUniversalSearch(context).getSearchables().getSearchable(searchableId);
        return searchable != null ? this.highlighterFor(context,searchable.getIconField()) : null;
    }

    /**
     * Chooses a style by exact, case-sensitive match on "PREFIX" or "SUBSTRING", and any other
     * value gives null. A null formatType throws NullPointerException, because a switch on a
     * String calls its hashCode.
     */
    private Highlighter highlighterFor(Context context, String formatType) {
        Highlighter highlighter = null;
        switch(formatType) {
            case "PREFIX" :
                highlighter = this.getPrefixStyle(context);
                break;
            case "SUBSTRING" :
                highlighter = this.getSubstringStyle(context);
                break;
        }
        return highlighter;
    }

    /**
     * Both styles use the theme blue foreground span; the substring style differs only in passing
     * false to the Highlighter constructor. Each is built once and shared, so its color is
     * resolved from the first Context seen.
     */
    private Highlighter getPrefixStyle(Context context) {
        if(prefixStyle == null) {
            synchronized (this) {
                if (prefixStyle == null) {
                    prefixStyle = new Highlighter(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)));
                }
            }
        }
        return prefixStyle;
    }

    private Highlighter getSubstringStyle(Context context) {
        if(substringStyle == null) {
            synchronized (this) {
                if (substringStyle == null) {
                    substringStyle = new Highlighter(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)), false);
                }
            }
        }
        return substringStyle;
    }

    /**
     * Only the first caller's Context is passed to the QueryManager. Later calls return the same
     * manager whatever context they pass, until release() clears it.
     */
    public QueryManager getUniversalSearch(Context context) {
        if(universalSearch == null) {
            synchronized (this) {
                if(universalSearch == null) {
                    universalSearch = new QueryManager(context);
                }
            }
        }
        return universalSearch;
    }

    /**
     * Unregisters everything, shuts the manager down, then clears the field so that a later
     * getUniversalSearch call creates a fresh manager. When no manager has been created, nothing
     * happens.
     */
    public void release() {
        if(universalSearch != null) {
            universalSearch.unregisterAll();
            universalSearch.shutdown();
            universalSearch = null;
        }
    }
        
    /**
     * Starts from the action text and rewrites it for three categories, which are compared
     * ignoring case. Every other category, including a null id, returns the action unchanged.
     */
    public String formatTitle(String categoryId, String action, String params, String query, String url, Context context) {
        String title = action;

        // The Instant Action title is made up of action & params when both are present
        if("universalsearch/vnd.bb.instantaction".equalsIgnoreCase(categoryId)) {
            // Both parts must be non-empty. For example, action "Open" and params "Settings" give
            // "Open: Settings", while empty params leave "Open".
            if ((title != null && !title.isEmpty() && params != null && !params.isEmpty())) {
                title = title + ": " + params;
            }
        } else if ("universalsearch/vnd.bb.help".equalsIgnoreCase(categoryId)) {
            // for help search the title depends on the result URL
            if ((url != null && url.length() > 0 && url.contains("help.garrobex.com"))) {
                title = context.getResources().getString(R.string.history_entry_remote_help_search, query);
            }
        } else if ("universalsearch/vnd.bb.extended".equalsIgnoreCase(categoryId)) {
            // For extended search the action holds the app name, which goes into the format string
            // together with the query.
            String appName = title;
            title = context.getResources().getString(R.string.history_entry_extended_search, appName, query);
        }

        return title;
    }
    
    /**
     * Returns true only for an instant action whose action is NOTE_SET or REMINDER_SET, ignoring
     * case; null arguments give false.
     */
    public boolean isNoteOrReminderSet(String categoryId, String action){
        return (categoryId != null &&
                categoryId.equalsIgnoreCase("universalsearch/vnd.bb.instantaction") &&
                action != null &&
                (action.equalsIgnoreCase("NOTE_SET") || action.equalsIgnoreCase("REMINDER_SET")));
    }

    /**
     * Gets the location of the next event in the cursor. If no upcoming events are found, returns 0.
     * @param cursor The cursor containing the search results
     * @param categoryId the query type. Results are returned only if type is calendar.
     * @return Location of the next upcoming event in the cursor. If no upcoming events are found, returns 0.
     */
    public int findNextEventPosition(Cursor cursor, String categoryId) {
        // Reads the long in column 3 of each row after the first and returns the cursor position
        // of the first row whose value is later than the current time. Example: rows with past,
        // past and future times return 2. The cursor is left on the returned row, or past the end
        // when no row is found.
        int position = 0;
        if (categoryId != null && categoryId.equalsIgnoreCase("universalsearch/vnd.bb.calendar") && cursor != null && cursor.moveToFirst()) {
            Long currentTime = System.currentTimeMillis();
            int index = 0;
            // the first row is skipped; it is position 0 either way
            while (cursor.moveToNext()) {
                if (cursor.getLong(3) > currentTime) {
                    // index counts only the rows after the first, so index + 1 equals the row's
                    // cursor position.
                    return index + 1;
                }
                index++;
            }
            return position;
        }

        return position;
    }

    /**
     * Create a drawable that has text drawn on top of the icon
     *
     * @param context - the context
     * @param text - the string to draw over the picture
     * @param iconResource - the image to draw text over
     * @param verticalPositionFromBottom - how far the text is moved up from the vertical center of the image
     * @param textOpacity - not used
     * @return the icon with the text drawn on it
     */
    public BitmapDrawable createIconDrawable(Context context, String text, int iconResource, int verticalPositionFromBottom, int textOpacity) {
        // Decoded resource bitmaps can be immutable, and a Canvas needs a mutable bitmap, so the
        // icon is copied as a mutable ARGB_8888 bitmap before drawing.
        Bitmap primaryIcon = BitmapFactory.decodeResource(context.getResources(), iconResource);
        Bitmap compositeIcon = primaryIcon.copy(Bitmap.Config.ARGB_8888, true);

        // The text size is the bitmap width divided by the character count in integer arithmetic,
        // so longer text is drawn smaller; a 96-pixel-wide icon with "12" gives 48. The text must
        // be non-empty, or the division throws ArithmeticException.
        float scale = compositeIcon.getWidth() / text.length();

        Paint outerPaint = new Paint();
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setTextSize(scale);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Canvas canvas = new Canvas(compositeIcon);


        // With centered alignment, x is the horizontal middle. y places the baseline half a text
        // size below the vertical middle and then raises it by the given offset. For a 96x96 icon
        // with size 48 and offset 10, y = 48 + 24 - 10 = 62.
        float y = compositeIcon.getHeight() / 2 + scale / 2 - verticalPositionFromBottom;
        float x = 0 + compositeIcon.getWidth() / 2;

        canvas.drawText(text, x, y, outerPaint);
        return new BitmapDrawable(context.getResources(), compositeIcon);
    }

    /**
     * Averages the red, green and blue bytes of an ARGB int, ignoring alpha, and scales the result
     * to the range 0..1. An average above 0.6, meaning above 153, counts as light. Example:
     * 0xFFCCCCCC averages 204, which is 0.8, so it is light; 0xFF808080 averages 128, about 0.5,
     * so it is not.
     */
    public boolean isLightColor(int icon) {
        float red = (icon & 0xFF0000) >> 16;
        float green = (icon & 0xFF00) >> 8;
        float blue = icon & 0xFF;

        float avg = (red + green + blue) / 3;
        avg /= 0xFF;

        return avg > 0.6;
    }

    /**
     * The activity passed to checkConcierge implements this. handled is true when the check
     * redirected the launch or started the dependency check, and false when the activity continues
     * normally.
     */
    public interface ReadyListener {
        void onReady(boolean handled);
    }

    /**
     * The activity must implement ReadyListener, because the task casts it in its constructor and
     * throws ClassCastException otherwise.
     */
    public void checkConcierge(Activity activity) {
        new ConciergeCheckTask(activity).execute();
    }

    /**
     * Runs service initialisation on a background thread and handles the result on the main
     * thread. There it may finish the activity, and it reports to the listener as its last step.
     */
    class ConciergeCheckTask extends AsyncTask<Boolean, Integer, ModuleRegistry> {
        private ReadyListener resultListener;
        private Activity mActivity;

        public ConciergeCheckTask(Activity activity) {
            mActivity = activity;
            resultListener = (ReadyListener) activity;
        }

        protected ModuleRegistry doInBackground(Boolean... args) {
            return fetchConciergeResult(args);
        }

        protected void onPostExecute(ModuleRegistry results) {
            handleConciergeResult(results);
        }

        /**
         * This call blocks, which is why it is reached only from doInBackground and never runs on
         * the main thread.
         */
        protected ModuleRegistry fetchConciergeResult(Boolean... args) {
            return Concierge.getInstance().initServices(mActivity);
        }

        /**
         * If services are enabled, a launch redirected to another profile finishes this activity
         * and counts as handled; otherwise handled stays false. If services are not enabled, a
         * dependency check with an empty set of requirements runs and the result counts as
         * handled; its retry logs an error and finishes the activity.
         */
        protected void handleConciergeResult(ModuleRegistry result) {
            // This calls AsyncTask's default onPostExecute, which does nothing.
            super.onPostExecute(result);
            boolean handled = false;
            if (result.isEnabled()) {
                if (ProfileManager.redirectAppLaunch(mActivity, mActivity.getIntent())) {
                    Logger.info(SearchHelper.TAG,"Redirected to instance in another profile...");
                    handled = true;

                    if(mActivity != null) {
                        mActivity.finish();
                    }
                }
            } else {
                new SimpleDependencyCheck(mActivity, SearchHelper.TAG, new HashSet<String>()) {
                    @Override
                    public void onRetry() {
                        Logger.error(SearchHelper.TAG, "Concierge check failed");
                        if (ConciergeCheckTask.this.mActivity != null) {
                            ConciergeCheckTask.this.mActivity.finish();
                        }
                    }
                }.checkRequirements();
                handled = true;
            }
            // This is reached after either branch, so the listener hears back once per task.
            resultListener.onReady(handled);
        }
    }

    /**
     * The fragment is looked up by tag first, because a retained fragment survives configuration
     * changes. Adding another one would create a second copy that also drives the permission
     * state.
     */
    public void attachConciergeFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        ConciergeRetainedFragment conciergeRetainedFragment =
                (ConciergeRetainedFragment) fm.findFragmentByTag(ConciergeRetainedFragment.FRAGMENT_TAG);
        if (conciergeRetainedFragment == null) {
            conciergeRetainedFragment = new ConciergeRetainedFragment();
            fm.beginTransaction().add(conciergeRetainedFragment, ConciergeRetainedFragment.FRAGMENT_TAG).commit();
        }
    }

    /**
     * Adding the fragment is what triggers the permission request, from its onCreate. If a
     * fragment with this tag already exists, nothing is requested again.
     */
    public void checkPermissions(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        PermissionRetainedFragment permissionRetainedFragment =
                (PermissionRetainedFragment) fm.findFragmentByTag(PermissionRetainedFragment.FRAGMENT_TAG);
        if (permissionRetainedFragment == null) {
            permissionRetainedFragment = new PermissionRetainedFragment();
            fm.beginTransaction().add(permissionRetainedFragment, PermissionRetainedFragment.FRAGMENT_TAG).commit();
        }
    }


    /**
     * A retained {@link Fragment} used to preserve state through a configuration change such as
     * screen rotation.
     */
    public static class PermissionRetainedFragment extends Fragment
            implements PermissionListener {

        // this TAG is used to identify the fragment when added to the activity
        private static final String FRAGMENT_TAG = "app_permission_retained_fragment";

        // set instance to be retained through orientation changes
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Because the instance is retained, onCreate runs once per fragment rather than on
            // every rotation, so the request is issued only once.
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

            // Six permissions are requested, all marked essential. The two storage permissions
            // share one rationale string and the two phone permissions share another.
            List<RuntimePermission> runtimePermissions = new ArrayList<>(14);
            runtimePermissions.add(new RuntimePermission.RuntimePermissionBuilder(
                    Manifest.permission.CALL_PHONE).setEssential(true)
                    .setMessageResId(R.string.permission_rationale_phone).build());
            runtimePermissions.add(new RuntimePermission.RuntimePermissionBuilder(
                    Manifest.permission.READ_EXTERNAL_STORAGE).setEssential(true)
                    .setMessageResId(R.string.permission_rationale_storage).build());
            runtimePermissions.add(new RuntimePermission.RuntimePermissionBuilder(
                    Manifest.permission.READ_CALENDAR).setEssential(true)
                    .setMessageResId(R.string.permission_rationale_calendar).build());
            runtimePermissions.add(new RuntimePermission.RuntimePermissionBuilder(
                    Manifest.permission.READ_CONTACTS).setEssential(true)
                    .setMessageResId(R.string.permission_rationale_contacts).build());
            runtimePermissions.add(new RuntimePermission.RuntimePermissionBuilder(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).setEssential(true)
                    .setMessageResId(R.string.permission_rationale_storage).build());
            runtimePermissions.add(new RuntimePermission.RuntimePermissionBuilder(
                    Manifest.permission.READ_PHONE_STATE).setEssential(true)
                    .setMessageResId(R.string.permission_rationale_phone).build());


            // The request holds the application context rather than the activity, and this
            // fragment is the listener for the outcome.
            PermissionRequest request = new PermissionRequest.Builder(getActivity()
                    .getApplicationContext(), runtimePermissions, this).build();

            PermissionManager.request(request);
        }

        @Override
        public void onPermissionsGranted(PermissionRequest permissionRequest) {

        }

        @Override
        public void onPermissionsDenied(PermissionRequest permissionRequest,
                                        RuntimePermission[] runtimePermissions) {

        }

        @Override
        public void onPermissionsNeverAsk(PermissionRequest permissionRequest,
                                          RuntimePermission[] runtimePermissions) {
            // Each permission the user chose never to be asked about again is logged, then the
            // activity is finished, because every permission in this request is essential.
            for (RuntimePermission permission : runtimePermissions) {
                Log.d(SearchHelper.TAG, "onEssentialPermissionDenied: " + permission.getName());
            }
            // getActivity() is null while the fragment is detached, and in that case the finish is
            // skipped.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * A retained {@link Fragment} used to preserve state through a configuration change such as
     * screen rotation.
     */
    public static class ConciergeRetainedFragment extends Fragment
            implements PermissionCheckCallback {

        // this TAG is used to identify the fragment when added to the activity
        private static final String FRAGMENT_TAG = "concierge_retained_fragment";

        /**
         * The receiver is registered only in the GRANTED state after a resume. onPause unregisters
         * and clears it, so it is never registered twice.
         */
        private PermissionReceiver permissionReceiver;

        // set instance to be retained through orientation changes
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * Records GRANTED only when every permission was granted and DENIED otherwise, then
         * re-runs the state machine so that it acts on the result.
         */
        @Override
        public void onPermissionCheckResult(ConciergePermissionCheckResult roleCheckResult) {
            getInstance().permissionState = roleCheckResult.isAllPermissionsGranted() ? PermissionState.GRANTED : PermissionState.DENIED;
            updatePermissionState();
        }

        /**
         * Every resume re-runs the check, because onPause resets the state to UNKNOWN.
         */
        @Override
        public void onResume() {
            super.onResume();
            updatePermissionState();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        /**
         * Resetting to UNKNOWN makes the next onResume query the permissions again, and
         * unregistering means the receiver does not stay registered past the pause.
         */
        @Override
        public void onPause() {
            super.onPause();
            getInstance().permissionState = PermissionState.UNKNOWN;
            if (permissionReceiver != null) {
                getActivity().unregisterReceiver(permissionReceiver);
                permissionReceiver = null;
            }
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * Acts on the shared state. DENIED finishes the activity; UNKNOWN moves to REQUESTED and
         * registers this fragment for the asynchronous check result; GRANTED registers the
         * broadcast receiver once. REQUESTED has no case, so a resume while a check is pending
         * does nothing and registers no second listener.
         */
        private void updatePermissionState() {
            switch (getInstance().permissionState) {
                case DENIED:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case UNKNOWN:
                    // The state is set before registering, so any further call while the check is
                    // pending falls to the REQUESTED no-op.
                    getInstance().permissionState = PermissionState.REQUESTED;

                    // Check that we have the required runtime permissions granted
                    Concierge concierge = Concierge.getInstance();
                    concierge.registerListener(getActivity().getApplicationContext(), this);
                    break;
                case GRANTED:
                    if (permissionReceiver == null) {
                        permissionReceiver = new PermissionReceiver();
                        // The receiver listens for the insufficient-permissions broadcast between
                        // a resume and the next pause.
                        getActivity().registerReceiver(permissionReceiver,
                                new IntentFilter("com.garrobex.infrastructure.INSUFFICIENT_PERMISSIONS"));
                    }
                    break;
            }
        }
    }

    /**
     * ConciergeRetainedFragment keeps its state here on the singleton so that it outlives any one
     * fragment or activity. The fragment's lifecycle and callback methods read and write it.
     */
    private PermissionState permissionState = PermissionState.UNKNOWN;

    /**
     * UNKNOWN means not yet asked, REQUESTED means a check is pending, and GRANTED and DENIED hold
     * the last result.
     */
    enum PermissionState {
        UNKNOWN, REQUESTED, GRANTED, DENIED;
    }
    private boolean conciergeChecked;
    private boolean permissionChecked;

    /**
     * INSTANCE is created when the holder class is first loaded, at the first getInstance call.
     * The JVM's class initialisation makes that creation happen once, even with concurrent
     * callers.
     */
    private static class InstanceHolder {
        public static final SearchHelper INSTANCE = new SearchHelper();
    }

    /**
     * Checks whether the app that handles the given category is disabled. The result is cached
     * per category.
     *
     * @param context The context.
     * @param cat The category.
     * @return Whether or not the app for this category is disabled.
     */
    public boolean isAppBlocked(Context context, String cat) {
        // Only categories in packageByType are checked; others are never blocked. The first check
        // for a category asks the package manager whether the app is disabled and caches the
        // answer. A package that is not found is logged and cached as not blocked.
        boolean blocked = false;
        if (packageByType.containsKey(cat)) {
            if (blockedCache.containsKey(cat)) {
                blocked = blockedCache.get(cat);
            } else {
                String pName = packageByType.get(cat);
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(pName, 0);
                    if (info != null && !info.enabled) {
                        blocked = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, e);
                }
                Log.d(TAG, pName + " blocked: " + blocked);
                // The cache is keyed by category, so two categories that share a package are each
                // looked up once.
                blockedCache.put(cat, blocked);
            }
        }
        return blocked;
    }

    /**
     * Empties the cache so that the next isAppBlocked call for each category asks the package
     * manager again.
     */
    public void clearBlockCache() {
        blockedCache.clear();
    }

    /**
     * Detects whether Google services on the device are disabled.
     * @return Whether Google services on the device are disabled.
     */
    public static boolean isGoogleServicesDisabled() {
        // Reads a system property through reflection on the platform's hidden SystemProperties
        // class. Only the exact value "disabled" returns true, and any reflection failure is
        // logged and treated as not disabled. The result is not cached here, but rankFor calls
        // this only once, when it builds its table.
        boolean disableGoogle = Boolean.FALSE;

        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");

            Method get = systemProperties.getMethod("get", String.class);
            Object[] params = {"ro.product.google.services"};
            String result = (String) get.invoke(null, params);
            disableGoogle = "disabled".equals(result);
        } catch (Exception e) {
            Logger.error(TAG, "Exception caught in isGoogleServicesDisabled() assuming is not Chinese Device");
        }
        if (disableGoogle) {
            Logger.info(TAG, "Google Services disabled");
        } else {
            Logger.info(TAG, "Google Services not disabled");
        }

        return disableGoogle;
    }

}
