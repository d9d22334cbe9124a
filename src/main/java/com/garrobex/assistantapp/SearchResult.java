/*
 * Holds one search result row read from a Cursor, copying each known column into a field and
 * decoding an embedded thumbnail. Callers set the provider ID and search term afterwards. The
 * display methods use them to fetch provider-specific Highlighter styles from SearchHelper and
 * mark the term in the title, description and extra text. getDisplayValues packs these three
 * strings into a map under the public key constants. It highlights each later field only when the
 * earlier ones came back equal to their stored text.
 */
package com.garrobex.assistantapp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garrobex.assistantapp.helpers.Highlighter;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.HashMap;
import java.util.Map;

/**
 * SearchResult encapsulates a search result
 */
public class SearchResult
{
    /**
     * Keys of the map built by getDisplayValues; the value under each key may be null.
     */
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String DESCRIPTION_KEY = "DESCRIPTION_KEY";
    public static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EMPTY_STRING = "";
    private static final String TAG = SearchResult.class.toString();

    private static final String OPEN_BRACKET = "[";
    private static final String CLOSE_BRACKET = "]";

    /**
     * Width in pixels below which a decoded thumbnail is discarded together with its bytes.
     */
    private static final int MIN_THUMBNAIL_WIDTH = 48;
    
    private String accountId;
    private String categoryId;
    private String mimeType;
    private String duid;
    private String primaryText;
    private String secondaryText;
    private String tertiaryText;
    private Uri imageUri;
    private String viewInfo;
    private long mTimestamp;
    private long state;
    private String isEnterprise;
    private byte[] imageData;
    private Bitmap thumbnail;
    private Context mContext;
    private String query;
    private byte[] data;
    private String action;
    private String searchTerm;
    private String subtitle;
    /**
     * Zero until setProviderId is called; it selects which highlighter styles SearchHelper
     * returns.
     */
    private int providerId;
    ProfileValue profileValue;
    private String prediction;
    private Uri mUri;
    private long mStartTime;
    private long endTime;

    /**
     * Creates instance of this class
     * 
     * @param cursor - Cursor to get data from
     */
    public SearchResult(Context context, Cursor cursor)
    {
        mContext = context;
        // Only the row the cursor is currently on is read, and the cursor is never moved, so the
        // caller must position it first; a null or empty cursor is rejected before any column is
        // read.
        if (cursor == null || cursor.getCount() <= 0) {
            throw new IllegalArgumentException(TAG + " creation from null or empty cursor.");
        }

        // Every column is optional: getColumnIndex returns -1 when a column is absent, which
        // leaves the field at its default of null or zero.
        int columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex > -1) {
            categoryId = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("account_id");
        if (columnIndex > -1) {
            accountId = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("mime_type");
        if (columnIndex > -1) {
            mimeType = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("duid");
        if (columnIndex > -1) {
            duid = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("primary_text");
        if (columnIndex > -1) {
            primaryText = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("secondary_text");
        if (columnIndex > -1) {
            secondaryText = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("tertiary_text");
        if (columnIndex > -1) {
            tertiaryText = cursor.getString(columnIndex);
        }

        // A present but null value gives an empty Uri, while a missing column leaves imageUri
        // null, so callers must handle both.
        columnIndex = cursor.getColumnIndex("imageuri");
        if (columnIndex > -1) {
            String uri = cursor.getString(columnIndex);
            if (uri != null) {
                imageUri = Uri.parse(uri);
            }
            else {
                imageUri = Uri.parse(EMPTY_STRING);
            }
        }

        columnIndex = cursor.getColumnIndex("viewinfo");
        if (columnIndex > -1) {
            viewInfo = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("timestamp");
        if (columnIndex > -1) {
            mTimestamp = cursor.getLong(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("state");
        if (columnIndex > -1) {
            state = cursor.getLong(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("isenterprise");
        if (columnIndex > -1) {
            isEnterprise = cursor.getString(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("imagedata");
        if (columnIndex > -1) {
        	imageData = cursor.getBlob(columnIndex);
            if (imageData != null) {
            	// decodeByteArray returns null for bytes it cannot decode, and then the bytes are
            	// kept without a thumbnail. Example: a 32-pixel-wide image is under 48, so
            	// thumbnail and imageData both end up null; a 64-pixel one is kept.
            	thumbnail = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if(thumbnail != null && thumbnail.getWidth() < MIN_THUMBNAIL_WIDTH){
                // thumbnails narrower than the minimum width are discarded
                	thumbnail = null;
                    imageData = null;
                }
            }
        }

        columnIndex = cursor.getColumnIndex("data");
        if (columnIndex > -1) {
            data = cursor.getBlob(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("action");
        if (columnIndex > -1) {
            action = cursor.getString(columnIndex);
        }

        // When a profile_value column exists it is read as a serial number; otherwise
        // ProfileManager derives the profile from the cursor, so profileValue is set on both
        // paths.
        columnIndex = cursor.getColumnIndex("profile_value");
        if (columnIndex > -1) {
            profileValue = ProfileValue.fromSerialNumber(cursor.getLong(columnIndex));
        }
        else {
            profileValue = ProfileManager.getProfileFromCursor(mContext, cursor);
        }

        columnIndex = cursor.getColumnIndex("prediction");
        if (columnIndex > -1) {
            prediction = cursor.getString(columnIndex);
        }

        // Same null handling as imageuri: a null value gives an empty Uri, and a missing column
        // leaves mUri null.
        columnIndex = cursor.getColumnIndex("uri");
        if (columnIndex > -1) {
            String uri = cursor.getString(columnIndex);
            if (uri != null) {
                mUri = Uri.parse(uri);
            }
            else {
                mUri = Uri.parse(EMPTY_STRING);
            }
        }

        // Start and end times stay 0 when their columns are absent.
        columnIndex = cursor.getColumnIndex("begin_time");
        if (columnIndex > -1) {
            mStartTime = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("end_time");
        if (columnIndex > -1) {
            endTime = cursor.getLong(columnIndex);
        }
    }

    public ProfileValue getProfileValue()
    {
        return profileValue;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    /**
     * getDescription checks categoryId, so changing it changes whether brackets are stripped.
     */
    public void setCategoryId(String aCategoryId)
    {
        categoryId = aCategoryId;
    }

    public String getDuid()
    {
        return duid;
    }

    public String getTitle()
    {
        return primaryText;
    }

    /**
     * Highlights all occurrences of the search term in the primary text of the result
     *
     * @return highlighted title
     */
    private CharSequence resolveTitle() {

        // The search term is set on the highlighter just before highlighting so the marks use this
        // result's term; with no highlighter for this provider, the plain title is used.
        CharSequence title;
        Highlighter highlighter = SearchHelper.getInstance().titleStyle(mContext, providerId);
        if (highlighter == null) {
            title = getTitle();
        } else {
            highlighter.setSearchText(searchTerm);
            title = highlighter.highlight(getTitle());
        }

        return title;
    }

    public String getDescription()
    {
        // For the contact category every '[' and ']' is removed and the result is stored back into
        // secondaryText, so later reads, getDisplayValues included, see the stripped text.
        // Example: '[Work] Sales' becomes 'Work Sales'.
        if (secondaryText != null)
        {
            // Contact descriptions have their brackets removed
            if ("universalsearch/vnd.bb.contact".equals(categoryId))
            {
                secondaryText = secondaryText.replace(OPEN_BRACKET, EMPTY_STRING);
                secondaryText = secondaryText.replace(CLOSE_BRACKET, EMPTY_STRING);
             }

        }
        return secondaryText;
    }
    /**
     * Highlights all occurrences of the search term in the secondary text of the result
     *
     * @return highlighted description
     */
    private CharSequence resolveDescription() {

        // Goes through getDescription, so contact descriptions are bracket-stripped before they
        // are highlighted.
        CharSequence description;
        Highlighter highlighter = SearchHelper.getInstance().subtitleStyle(mContext, providerId);
        if (highlighter == null) {
            description = getDescription();
        } else {
            highlighter.setSearchText(searchTerm);
            description = highlighter.highlight(getDescription());
        }

        return description;
    }


    public String getExtra()
    {
        return tertiaryText;
    }

    public void setAccountId(String aAccountId)
    {
        accountId = aAccountId;
    }

    /**
     * Highlights all occurrences of the search term in the tertiary text of the result
     *
     * @return highlighted description
     */
    private CharSequence resolveExtra() {

        // Highlights tertiaryText directly with this provider's descriptionStyle highlighter.
        CharSequence extra;
        Highlighter highlighter = SearchHelper.getInstance().descriptionStyle(mContext, providerId);
        if (highlighter == null) {
            extra = tertiaryText;
        } else {
            highlighter.setSearchText(searchTerm);
            extra = highlighter.highlight(tertiaryText);
        }

        return extra;
    }

    public Map<String, CharSequence> getDisplayValues()
    {
        // A fresh map is built on each call, so callers may change it freely.
        Map<String, CharSequence> values = new HashMap<String, CharSequence>();

        CharSequence title;
        CharSequence description;
        CharSequence extra;

        // Add Title
        Highlighter highlighter = SearchHelper.getInstance().titleStyle(mContext, providerId);
        if (highlighter == null) {
            title = getTitle();
        } else {
            highlighter.setSearchText(searchTerm);
            title = highlighter.highlight(getTitle());
        }


        values.put(TITLE_KEY, title);
        // If we are not substituting the title, then add the secondary text as description
        if (title == null || !title.equals(primaryText)) {
            description = secondaryText;
        } else {
            highlighter = SearchHelper.getInstance().subtitleStyle(mContext, providerId);
            if (highlighter == null) {
                description = getDescription();
            } else {
                highlighter.setSearchText(searchTerm);
                description = highlighter.highlight(getDescription());
            }
        }


        values.put(DESCRIPTION_KEY, description);

        // Extra is highlighted only when both title and description equal their stored fields; if
        // either is null or was changed by highlighting, the plain tertiaryText is used.
        if (title == null || !title.equals(primaryText) ||
            description == null || !description.equals(secondaryText)) {
            extra = tertiaryText;
        } else {
            highlighter = SearchHelper.getInstance().descriptionStyle(mContext, providerId);
            if (highlighter == null) {
                extra = tertiaryText;
            } else {
                highlighter.setSearchText(searchTerm);
                extra = highlighter.highlight(tertiaryText);
            }
        }

        values.put(EXTRA_KEY, extra);
        return values;
    }

    public Uri getImageUri()
    {
        return imageUri;
    }

    public String getViewInfo()
    {
        return viewInfo;
    }

    public void setViewInfo(String aViewInfo)
    {
        viewInfo = aViewInfo;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }
    
    public long getState()
    {
        return state;
    }
    
    public String getSubtitle()
    {
        return subtitle;
    }
    
    
    public String getEnterprise()
    {
        return isEnterprise;
    }
    
    
    /**
     * Null when the row had no image, when the bytes failed to decode, or when the image was
     * narrower than the minimum width.
     */
    public Bitmap getThumbnail()
    {
        return thumbnail;
    }
    
    /**
     * Null whenever the thumbnail was discarded for width, but kept when decoding alone failed.
     */
    public byte[] getImageData()
    {
        return imageData;
    }
    
    public String getQuery()
    {
        return query;
    }

    public String getPrediction()
    {
        return prediction;
    }

    public Uri getUri() { return mUri; }

    /**
     * query is stored apart from searchTerm; only searchTerm feeds the highlighters.
     */
    public void setQuery(String aQuery)
    {
        query = aQuery;
    }

    public String getSearchTerm()
    {
        return searchTerm;
    }

    public void setSearchTerm(String aSearchTerm)
    {
        searchTerm = aSearchTerm;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] aData) {
        data = aData;
    }

    public String getAction() {
        return action;
    }

    /**
     * The display methods read this value when they run, so it must be set before them to get this
     * provider's styles.
     */
    public void setProviderId(int aProviderId)
    {
        providerId = aProviderId;
    }

    public int getProviderId()
    {
        return providerId;
    }

    public long getStartTime() { return mStartTime; }

    public long getEndTime() { return endTime; }
}
