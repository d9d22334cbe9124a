/*
 * Describes one searchable content source, identified by its MIME type. It holds where to query
 * (authority and path forming a content URI), which columns to project, which filters the source
 * accepts, and how to present it: display name, label and icon resources, color, and title,
 * subtitle and icon fields. createAdapter maps the MIME type to a SearchAdapter and falls back to
 * BaseSearchAdapter; it must run before getAdapter returns anything. Label and icon resources are
 * resolved through PackageManager against the owning package and accept a numeric id or a resource
 * name. Setters other than setMimeType are package-private.
 */
package com.garrobex.universalsearch.results;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.adapters.BaseSearchAdapter;
import com.garrobex.universalsearch.adapters.BbmSearchSource;
import com.garrobex.universalsearch.adapters.BbmeSearchSource;
import com.garrobex.universalsearch.adapters.CalendarSearchProvider;
import com.garrobex.universalsearch.adapters.ContactSearchProvider;
import com.garrobex.universalsearch.adapters.EmailMessageSearchProvider;
import com.garrobex.universalsearch.adapters.ExtendedProviderAdapter;
import com.garrobex.universalsearch.adapters.ImageSearchAdapter;
import com.garrobex.universalsearch.adapters.MediaFileSearchProvider;
import com.garrobex.universalsearch.adapters.MusicSearchAdapter;
import com.garrobex.universalsearch.adapters.NoteSearchAdapter;
import com.garrobex.universalsearch.adapters.PriorityAdapter;
import com.garrobex.universalsearch.adapters.SearchAdapter;
import com.garrobex.universalsearch.adapters.SearchSourcesAdapter;
import com.garrobex.universalsearch.adapters.SmsSearchAdapter;
import com.garrobex.universalsearch.adapters.SuggestedAppSearchAdapter;
import com.garrobex.universalsearch.adapters.TaskSearchAdapter;
import com.garrobex.universalsearch.adapters.TwitterSearchAdapter;
import com.garrobex.universalsearch.adapters.UnsupportedSearchSource;
import com.garrobex.universalsearch.adapters.VideoSearchProvider;
import com.garrobex.universalsearch.query.StringArrays;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchItem {
    private static final String TAG = SearchItem.class.getSimpleName();
    /**
     * Prefix used by getUri, which joins authority and path with a single slash.
     */
    private static final String CONTENT_SCHEME = "content://";
    private String mimeType;
    private String authority;
    private String path;
    private String packageName;
    private String displayName;
    private String icon;
    private String resourceName;
    private ProjectionList columns;
    private FilterList filterList;
    private String description;
    /**
     * Stays 0 until setColor is called.
     */
    private int mColor = 0;

    /**
     * Default for the title, subtitle and icon field names until their setters run.
     */
    private String titleField = "NONE";
    private String subtitleField = "NONE";
    private String iconField = "NONE";
    /**
     * Null until createAdapter runs; getAdapter never creates one itself.
     */
    private SearchAdapter adapter;

    public void createAdapter()
    {

        // mimeType must be set first, or this throws NullPointerException. Comparisons ignore case
        // and the first match wins; an unlisted type such as universalsearch/vnd.example gets
        // BaseSearchAdapter.
        if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.browser")) {
            // Some adapters get the projection as it stands at this call, so columns should be set
            // before createAdapter; others get this item and read from it later.
            adapter = new UnsupportedSearchSource(getProjection());
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.calendar")) {
            adapter = new CalendarSearchProvider();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.contact")) {
            adapter = new ContactSearchProvider(getProjection());
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.document")) {
            adapter = new MediaFileSearchProvider();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.message")) {
            adapter = new EmailMessageSearchProvider();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.music")) {
            adapter = new MusicSearchAdapter();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.note")) {
            adapter = new NoteSearchAdapter(getProjection());
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.sms")) {
            adapter = new SmsSearchAdapter();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.bbm")) {
            adapter = new BbmSearchSource();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.bbme")) {
            adapter = new BbmeSearchSource();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.task")) {
            adapter = new TaskSearchAdapter(getProjection());
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.video")) {
            adapter = new VideoSearchProvider();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.photo")) {
            adapter = new ImageSearchAdapter();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.instantaction")) {
            // An error-level log line is written each time this type is matched.
            Logger.e(TAG, "Adapter created for: universalsearch/vnd.bb.instantaction");
            adapter = new SearchSourcesAdapter();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.help")) {
            adapter = new PriorityAdapter(this);
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.twitter")) {
            adapter = new TwitterSearchAdapter();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.suggested.app")) {
            adapter = new SuggestedAppSearchAdapter();
        } else if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.extended")) {
            adapter = new ExtendedProviderAdapter(this);
        } else {
            adapter = new BaseSearchAdapter(this);
        }
    }

    public SearchAdapter getAdapter() {
        return adapter;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitleField() {
        return titleField;
    }

    void setTitleField(String titleField) {
        this.titleField = titleField;
    }

    public String getSubtitleField() {
        return subtitleField;
    }

    void setSubtitleField(String subtitleField) {
        this.subtitleField = subtitleField;
    }

    public String getIconField() {
        return iconField;
    }

    void setIconField(String iconField) {
        this.iconField = iconField;
    }

    public String getResourceName() {
        return resourceName;
    }

    void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    // Gets the searchable's color.
    public int getColor() {
        return mColor;
    }

    void setColor(int color) {
        this.mColor = color;
    }

    public String getAuthority() {
        return authority;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        Uri srcUri = Uri.EMPTY;
        if (getAuthority() == null) {
            Logger.e(TAG, "Authority is null");
            srcUri = Uri.EMPTY;
        } else if (getPath() == null) {
            Logger.e(TAG, "Path is null");
            srcUri = Uri.EMPTY;
        } else {
            srcUri = Uri.parse(CONTENT_SCHEME + getAuthority() + "/" + getPath());
        }
        return srcUri;
    }

    void setAuthority(String authority) {
        this.authority = authority;
    }

    void setPath(String path) {
        this.path = path;
    }

    public List<Column> getColumns() {
        // Returns the ProjectionList's own list, or null when no ProjectionList has been set.
        if (columns != null) {
            return columns.getColumns();
        } else {
            return null;
        }
    }

    /**
     * Collects each column's projection string in column order. The result is null when there are
     * no columns, and also when the first column's projection is null, because listToStringArray
     * then returns null. A null projection in a later position stays as a null entry.
     */
    public String[] getProjection() {
        List<Column> cols = getColumns();
        String[] projection = null;

        if (cols != null && !cols.isEmpty()) {
            List<Object> objectProjList = new ArrayList<Object>();
            for (Column column : cols) {
                objectProjList.add(column.getProjection());
            }
            projection = StringArrays.listToStringArray(objectProjList);
        }
        return projection;
    }

    void setColumns(ProjectionList columns) {
        this.columns = columns;
    }

    void setFilterList(FilterList filterList) {
        // A null argument is ignored, so this cannot clear an existing filter list.
        if (filterList != null) {
            this.filterList = filterList;
        }
    }

    public FilterList getFilterList() {
        return filterList;
    }

    public boolean isCompound() {
        return false;
    }

    public int getID() {
        // The id is the MIME type's String.hashCode, the same value computeId and
        // SearchResults.getID give for that string; a null mimeType throws NullPointerException.
        return mimeType.hashCode();
    }

    /**
     * Lets callers get an id from a MIME type without an instance, for comparison with getID.
     */
    public static int computeId(final String mimeType) {
        return mimeType.hashCode();
    }

    private int resolveResourceId(Resources resources, String resourceName) {
        // Digits with an optional leading @ are parsed as a numeric id, e.g. "@123" becomes 123.
        // Digit strings too large for int make parseInt throw NumberFormatException. Any other
        // name is looked up with a null type, so it needs type/name form, and 0 means not found.
        if (Pattern.matches("@?[0-9]+", resourceName)) {
            // Resource name is a numeric resource id, optionally prefixed with '@'
            return Integer.parseInt(resourceName.startsWith("@") ? resourceName.substring(1) : resourceName);
        } else {
            // Resource name is a textual resource name
            return resources.getIdentifier(resourceName, null, getPackageName());
        }
    }

    public String getLabel(final Context context) {
        if (context != null) {
            try {
                // get resource package name.  If we cannot find a package name, display no label.
                String resourcePackage = getPackageName();
                // No package name means an empty label, returned before PackageManager is asked.
                if (resourcePackage == null || resourcePackage.isEmpty()) {
                    return "";
                }

                Resources sourceResources;
                PackageManager manager = context.getPackageManager();
                sourceResources = manager.getResourcesForApplication(resourcePackage);
                if (sourceResources != null) {
                    final int id = resolveResourceId(sourceResources, getResourceName());
                    // An id of 0 from resolveResourceId falls through to an empty label.
                    if (id != 0) {
                        return sourceResources.getString(id);
                    }
                } else {
                    Logger.e(TAG, "resource package is not valid: " + resourcePackage);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is logged, its stack trace printed, and the method returns an
                // empty label.
                Logger.e(TAG, "package name not found: " + getPackageName());
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, "resource does not exist: " + getResourceName());
                // A missing resource for a nonzero id is rethrown, so callers see
                // Resources.NotFoundException.
                throw e;
            }
        }
        return "";
    }

    public Drawable getIconDrawable(final Context context) {
        Drawable icon = null;
        if (context != null) {
            try {
                // get resource package name.  If we cannot find a package name, return no icon.
                String resourcePackage = getPackageName();

                if (resourcePackage == null || resourcePackage.isEmpty()) {
                    // No package name: no icon is resolved.
                } else {

                    Resources sourceResources;
                    PackageManager manager = context.getPackageManager();
                    sourceResources = manager.getResourcesForApplication(resourcePackage);
                    // Resolution follows getLabel but uses the icon field, so a numeric or
                    // @-prefixed icon value is taken as an id directly.
                    if (sourceResources != null) {
                        final int id = resolveResourceId(sourceResources, getIcon());
                        if (id != 0) {
                            icon = sourceResources.getDrawable(id);
                        }
                    } else {
                        Logger.e(TAG, "resource package is not valid: " + resourcePackage);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "package name not found: " + getPackageName());
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, "resource does not exist: " + getIcon());
                // As in getLabel, a missing drawable is rethrown, while a missing package or a
                // zero id leaves the result null.
                throw e;
            }
        }
        return icon;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Public, unlike the other setters. Changing the type after createAdapter does not rebuild the
     * adapter, but it does change getID.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
