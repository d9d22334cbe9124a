/*
 * Turns a click on a search-result row into a launch. When usage history applies to the result's
 * category, it first stores the result and its icon bytes in the user-history provider of the
 * result's profile. It then switches on the category string to a helper that builds an Intent.
 * Most helpers finish in launchIntent, which starts the activity in the result's profile; media
 * files owned by another profile go out as a broadcast through launchIntentAsOtherUser.
 * handleClick needs a searchResult and sets mContext from the clicked view before any helper runs.
 * An AppException from a helper becomes a category-specific toast and a false return.
 */
package com.garrobex.assistantapp.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.QuickContact;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrobex.assistantapp.EventTracker;
import com.garrobex.assistantapp.HybridLauncherReceiver;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.AppException;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.common.util.Logger;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.MenuService;
import com.garrobex.menu.RequestedItem;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class handling the clicks on the search result for launching destination intent.
 */
public class SearchResultLauncher {
    /**
     * Default-preferences key read by isUsageHistoryEnabled; when the key is absent the default
     * false applies, so nothing is recorded until it has been set to true.
     */
    private static final String SAVE_USAGE_HISTORY_KEY = "save_usage_history";
    /**
     * Separator used by launchFileUri to take the text after the last dot of a path as its
     * extension.
     */
    private static final String DOT_STRING = ".";
    private static final String FILE_URI_PREFIX = "file://";
    /**
     * launchFileUri treats an extension equal to this literal text the same as a null or empty
     * one, and derives the type from the path instead.
     */
    private static final String NULL_STRING = "null";
    /**
     * Action used by openMessage instead of ACTION_VIEW when bit 0 of the result's state is set.
     */
    private static final String EMAIL_COMPOSE_ACTION = "com.garrobex.email.COMPOSE";
    /**
     * Written by the dialog's checkbox listener and reset to false whenever the dialog is about to
     * be shown; the dialog is skipped only when this and CONTACT_PERMISSION_ALLOW_KEY are both
     * true.
     */
    private static final String CONTACT_PERMISSION_DONT_ASK_KEY = "ContactPermissionDontAsk";
    /**
     * Set to true by the dialog's positive button and to false by its negative button.
     */
    private static final String CONTACT_PERMISSION_ALLOW_KEY = "ContactPermissionAllow";
    /**
     * Authority passed to FileProvider.getUriForFile for documents and audio files; getUriForFile
     * throws IllegalArgumentException when the file lies outside the paths configured for this
     * authority.
     */
    public static final String FILE_PROVIDER_AUTHORITY =
            "com.garrobex.universalsearch.bbiafileprovider";
    /**
     * Action stamped on the broadcast that launchIntentAsOtherUser sends to HybridLauncherReceiver
     * in the result's profile.
     */
    public static final String LAUNCH_AS_OTHER_USER_ACTION =
            "com.garrobex.assistantapp.launchAsOtherUser";
    /**
     * Values of viewInfo matched by launchInstantAction; the track action shares its branch with
     * the plain MUSIC_PLAY value.
     */
    private static final String MUSIC_PLAY_TRACK_ACTION = "MUSIC_PLAY_TRACK";
    private static final String MUSIC_PLAY_ALBUM_ACTION = "MUSIC_PLAY_ALBUM";
    private static final String MUSIC_PLAY_ARTIST_ACTION = "MUSIC_PLAY_ARTIST";
    private static final String MUSIC_PLAY_GENRE_ACTION = "MUSIC_PLAY_GENRE";
    private static final String MUSIC_PLAY_PLAYLIST_ACTION = "MUSIC_PLAY_PLAYLIST";
    /**
     * Keys looked up in the map that launchInstantAction and webSearchWithQuery deserialize from
     * the result's data.
     */
    private static final String DESTINATION_EXTRA = "DESTINATION";
    private static final String EMAIL_ADDRESS_EXTRA = "EMAILADDRESS";
    private static final String TITLE_EXTRA = "TITLE";
    private static final String PHONE_NUMBER_EXTRA = "PHONENUMBER";
    private static final String SEARCH_QUERY_EXTRA = "SEARCHQUERY";
    private static final String OBJECT_EXTRA = "OBJECT";
    private static final String SONG_EXTRA = "SONG";
    private static final String ARTIST_EXTRA = "ARTIST";
    private static final String ALBUM_EXTRA = "ALBUM";
    private static final String PLAYLIST_EXTRA = "PLAYLIST";
    private static final String GENRE_EXTRA = "GENRE";
    /**
     * Base web-search URLs; the query is added through Uri.Builder.appendQueryParameter, which
     * percent-encodes it.
     */
    private static final String GOOGLE_SEARCH_URL = "https://www.google.com/search?";
    private static final String BING_SEARCH_URL = "https://www.bing.com/search?";

    /**
     * Log tag, also prefixed to the IllegalStateException message in handleClick.
     */
    static final String TAG = SearchResultLauncher.class.getSimpleName();

    /**
     * Categories whose clicks may be recorded in usage history. It differs from the switch in
     * handleClick: calendar, message, sms, note, task and several other categories are launched
     * but never recorded, while contact.remote is recorded only when it has a viewInfo.
     */
    private static final Set<String> SUPPORTED_CATEGORIES = new HashSet<String>();

    static {
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.app");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.browser");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.contact");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.document");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.music");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.photo");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.setting");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.video");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.help");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.extended");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.contact.remote");
        SUPPORTED_CATEGORIES.add("universalsearch/vnd.bb.instantaction");
    }

    /**
     * Context of the most recently clicked view, assigned at the start of each handleClick; it is
     * null before the first click, and the preference reads, dialogs, toasts and launches all go
     * through it.
     */
    Context mContext;

    /**
     * Result being launched; replaced by setSearchResult, and handleClick refuses to run while it
     * is null.
     */
    private SearchResult searchResult;

    /**
     * Leaves searchResult unset, so setSearchResult must be called before handleClick.
     */
    public SearchResultLauncher() {
    }

    public SearchResultLauncher(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * Lets one launcher serve many rows; the next handleClick then pairs the new result with the
     * context of the view clicked.
     */
    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * Returns false only when a helper throws AppException, after showing the toast chosen for the
     * category. It returns true when the helper launches, and also when a helper returns early
     * without launching or the category matches no case. Other runtime exceptions, such as
     * NumberFormatException from a non-numeric id or openMessage's IllegalArgumentException for a
     * missing account, leave the method after the click event has been sent.
     */
    public boolean handleClick(View view) {

        if (searchResult == null) {
            throw new IllegalStateException(TAG + "SearchResult is empty");
        }

        // Must come before isUsageHistoryEnabled, which reads the default preferences through
        // mContext.
        mContext = view.getContext();

        // Icon bytes for the history row: the result's own image data is preferred, and only when
        // that is null is the row's icon rendered. It stays null when history is off or no bitmap
        // can be captured, and null is then stored in the imagedata column.
        byte[] imageData = null;

        // Save usage history
        if(isUsageHistoryEnabled()) {
            // Capture the image/icon and compress to a byte array
            imageData = searchResult.getImageData();

            // User clicked on result so update look-up table
            if (imageData == null){

                // Rows without an iconImage view skip the capture and leave imageData null.
                final ImageView icon = (ImageView) view.findViewById(R.id.iconImage);
                if (icon != null) {
                    // Renders the view into its drawing cache; getDrawingCache can still return
                    // null, in which case nothing is captured.
                    icon.buildDrawingCache();
                    ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                    final Bitmap image = icon.getDrawingCache();
                    if (image != null) {
                        Bitmap b = Bitmap.createBitmap(image);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // bytes produced.
                        b.compress(Bitmap.CompressFormat.PNG, 100, baoStream);
                        imageData = baoStream.toByteArray();
                    }
                }
            }

            // Save to DB
            saveUsageHistory(imageData);

        }

        // History is saved before this point, so a result is recorded even when its launch then
        // fails. The default toast id stays in force for suggested apps, whose case sets none;
        // every other case sets its own before calling its helper, and the id is used only if that
        // helper throws AppException.
        int toastResId = R.string.ia_no_app_for_action;
        String category = searchResult.getCategoryId();

        Map<String, String> eventParameters = new HashMap<>();
        try {
            // A String switch throws NullPointerException on a null value, so a result with no
            // category id leaves handleClick through that exception rather than a toast; an
            // unmatched category does nothing and returns true.
            switch (category) {
                case "universalsearch/vnd.bb.app":
                    toastResId = R.string.toast_launch_app_fail;
                    launchApp();
                    break;
                case "universalsearch/vnd.bb.calendar":
                    toastResId = R.string.toast_view_calender_result_fail;
                    openCalendarEvent();
                    break;
                case "universalsearch/vnd.bb.contact":
                    // A contact whose viewInfo is the contact.search marker is the entry for
                    // searching remote directories; other contacts go through the consent flow in
                    // requestContactPermission. isUsageHistoryEnabled excludes the same marker
                    // from history.
                    if ("universalsearch/vnd.bb.contact.search"
                            .equalsIgnoreCase(searchResult.getViewInfo())) {
                        toastResId = R.string.toast_view_contact_fail;
                        openRemoteContactSearch();
                    } else {
                        toastResId = R.string.toast_view_contact_fail;
                        requestContactPermission();
                    }
                    break;
                case "universalsearch/vnd.bb.contact.remote":
                    toastResId = R.string.toast_view_contact_fail;
                    openQuickContact();
                    break;
                case "universalsearch/vnd.bb.message":
                    toastResId = R.string.toast_view_message_fail;
                    openMessage();
                    break;
                case "universalsearch/vnd.bb.bbm":
                    toastResId = R.string.toast_view_message_fail;
                    openBbmConversation();
                    break;
                case "universalsearch/vnd.bb.bbme":
                    toastResId = R.string.toast_view_message_fail;
                    openBbmeConversation();
                    break;
                case "universalsearch/vnd.bb.task":
                    toastResId = R.string.toast_view_task_fail;
                    openTypedItem();
                    break;
                case "universalsearch/vnd.bb.note":
                    toastResId = R.string.toast_view_note_fail;
                    openTypedItem();
                    break;
                case "universalsearch/vnd.bb.music":
                    toastResId = R.string.toast_view_music_result_fail;
                    openAudioFile();
                    break;
                case "universalsearch/vnd.bb.video":
                    toastResId = R.string.toast_view_video_fail;
                    // appendImageUri turns the result's image URI into a path under the
                    // media-store collection; launchFileUri uses that URI only when the result
                    // belongs to the current profile.
                    launchFileUri(appendImageUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
                    break;
                case "universalsearch/vnd.bb.photo":
                    toastResId = R.string.toast_view_photo_fail;
                    launchFileUri(appendImageUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
                    break;
                case "universalsearch/vnd.bb.document":
                    toastResId = R.string.toast_view_file_fail;
                    launchFileUri(FileProvider.getUriForFile(mContext,
                            FILE_PROVIDER_AUTHORITY, new File(searchResult.getDescription())));
                    break;
                case "universalsearch/vnd.bb.sms":
                    toastResId = R.string.toast_view_text_message_fail;
                    openSmsItem();
                    break;
                // Uses the same menu-service lookup as the sms case above; only the failure toast
                // differs.
                case "universalsearch/vnd.bb.twitter":
                    toastResId = R.string.toast_view_twitter_fail;
                    openSmsItem();
                    break;
                case "universalsearch/vnd.bb.help":
                    // Help topics start the result's own action with viewInfo as data; a failure
                    // shows the no-topic message.
                    toastResId = R.string.no_topic;
                    launchCustomAction();
                    break;
                case "universalsearch/vnd.bb.browser":
                    toastResId = R.string.toast_view_browser_result_fail;
                    openBrowser();
                    break;
                case "universalsearch/vnd.bb.suggested.app":
                    // No toast id is set here, so a failed store launch shows the default
                    // ia_no_app_for_action message.
                    openMarket();
                    break;
                case "universalsearch/vnd.bb.extended":
                    toastResId = R.string.ia_no_app_for_action;
                    // The extended-provider event is sent only when webSearchWithQuery returns
                    // without AppException, including when it returns early because viewInfo is
                    // null.
                    webSearchWithQuery();

                    EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.EXTENDED_PROVIDER,
                            searchResult.getTitle());
                    break;
                case "universalsearch/vnd.bb.instantaction":
                    toastResId = R.string.ia_no_app_for_action;
                    // As in the extended case, the instant-action event follows only a normal
                    // return, including an unknown action that launches nothing.
                    launchInstantAction();

                    EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.INSTANT_ACTION,
                            searchResult.getViewInfo());
                    break;
            }
        } catch (AppException e) {
            // The toast uses whichever id the matching case set before its helper threw.
            Logger.d(TAG, e.toString());
            Toast.makeText(mContext,  mContext.getString(toastResId), Toast.LENGTH_LONG).show();
            // The block cache is cleared only when SearchHelper does not report the category as
            // blocked.
            if (!SearchHelper.getInstance().isAppBlocked(mContext, category)) {
                SearchHelper.getInstance().clearBlockCache();
            }

            return false;
        } finally {

            // Runs on success, on AppException after the toast, and on any other exception, so
            // every click that reaches the switch sends one event for its category.
            EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.RESULT_CLICKED, category);
        }

        return true;
    }

    /**
     * Copies the result into one user-history row. Several columns take differently named getters:
     * the subtitle goes to group_id, the extra to tertiary_text and the description to
     * secondary_text. The row is inserted into the provider of the profile whose serial number the
     * result carries.
     */
    protected void saveUsageHistory(byte[] imageData) {
        ContentValues values = new ContentValues();
        values.put("primary_text", searchResult.getTitle());
        values.put("category_id", searchResult.getCategoryId());
        values.put("mime_type",searchResult.getMimeType());
        values.put("account_id", searchResult.getAccountId());
        values.put("duid", searchResult.getDuid());
        Uri uri = searchResult.getUri();
        // Missing URIs are stored as empty strings rather than null; the image URI below follows
        // the same rule.
        values.put("uri", uri != null ? uri.toString() : "");
        values.put("tertiary_text", searchResult.getExtra());
        values.put("timestamp", searchResult.getTimestamp());
        values.put("state", searchResult.getState());
        values.put("group_id", searchResult.getSubtitle());
        Uri imgUri = searchResult.getImageUri();
        values.put("imageuri", imgUri != null ? imgUri.toString() : "");
        values.put("viewinfo", searchResult.getViewInfo());
        values.put("isenterprise", searchResult.getEnterprise());
        values.put("action", searchResult.getAction());
        // getProfileValue must be non-null here; its serial number is both stored in the row and
        // used below to pick the profile for the insert.
        values.put("profile_value", searchResult.getProfileValue().serialNumber);
        values.put("search_term", searchResult.getSearchTerm());

        values.put("imagedata", imageData);
        long timestamp = System.currentTimeMillis();
        // Click time, kept apart from the result's own timestamp column stored above.
        values.put("result_opened_timestamp", timestamp);

        // Don't save data and description for note and reminder results.
        boolean noteOrReminderSet = SearchHelper.getInstance().isNoteOrReminderSet(
                searchResult.getCategoryId(), searchResult.getViewInfo());
        // For notes and reminders, as decided by SearchHelper from the category and viewInfo, the
        // data and description columns are written as null, so their content is not kept in
        // history.
        values.put("data", noteOrReminderSet ? null : searchResult.getData());
        values.put("secondary_text",
                noteOrReminderSet ? null : searchResult.getDescription());
        // Any exception from the insert is caught and only logged with its message, so a failed
        // insert does not stop the launch that follows.
        try {
            ProfileManager.insertForProfile(mContext, searchResult.getProfileValue().serialNumber,
                    UserHistoryContract.CONTENT_URI, values);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * The description holds the package name and viewInfo the activity class, giving an explicit
     * component; FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be an
     * Activity.
     */
    private void launchApp() throws AppException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(searchResult.getDescription(),searchResult.getViewInfo()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent(intent);
    }

    private void openMarket() throws AppException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // viewInfo is the package id of the suggested app; where no installed app handles the
        // market: scheme, ActivityNotFoundException becomes an AppException and the default toast.
        intent.setData(Uri.parse("market://details?id=" + searchResult.getViewInfo()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent(intent);

    }

    private void openBrowser() throws AppException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The description is parsed as the page URL; a value no installed app can view, such as
        // one without a scheme, ends in AppException and the browser-failure toast.
        intent.setData(Uri.parse(searchResult.getDescription()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent(intent);
    }

    private void openCalendarEvent() throws AppException {
        String viewInfo = searchResult.getViewInfo();
        long eventID = viewInfo == null ? 0 : Long.parseLong(viewInfo);
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // "beginTime" and "endTime" are the values of CalendarContract.EXTRA_EVENT_BEGIN_TIME and
        // EXTRA_EVENT_END_TIME, telling the calendar which occurrence to show.
        intent.putExtra("beginTime", searchResult.getStartTime());
        intent.putExtra("endTime", searchResult.getEndTime());
        intent.setData(uri);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the calendar activity
        // before it starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent(intent);

    }

    /**
     * Opens this app's RemoteContactSearchActivity in the current profile, not the result's,
     * passing the search term and the duid as the remote directory. It does not use launchIntent,
     * so it converts the same two launch failures into AppException itself.
     */
    private void openRemoteContactSearch() throws AppException {
        Intent intent = new Intent(mContext, RemoteContactSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchTerm", searchResult.getSearchTerm());
        bundle.putString("remoteDirectory", searchResult.getDuid());
        intent.putExtras(bundle);
        try {
            ProfileManager.startActivityForProfile(mContext,
                    ProfileManager.getCurrentProfile(mContext), intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.d(TAG, e.toString());
            throw new AppException(e);
        }
    }

    private void openQuickContact() throws AppException {
        String duid = searchResult.getDuid();
        String viewInfo = searchResult.getViewInfo();
        // Both the lookup key in viewInfo and the numeric contact id in duid are required; if
        // either is missing the method returns silently and handleClick still reports success.
        if (viewInfo == null || viewInfo.isEmpty() || duid == null|| duid.isEmpty()) {
            return;
        }
        long contactId = Long.parseLong(duid);
        // Builds the contact URI with the lookup key and the directory of the result
        Uri uri = Contacts.getLookupUri(contactId, viewInfo);
        uri = uri.buildUpon().appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                String.valueOf(searchResult.getAccountId())).build();
        Intent intent = new Intent(QuickContact.ACTION_QUICK_CONTACT);
        intent.setData(uri);
        launchIntent(intent);
    }

    /**
     * Opens a contact by its lookup URI. When SearchHelper.isGoogleServicesDisabled is true the
     * user must consent first: both preferences are read once at entry, a stored "allow" together
     * with "don't ask" launches at once, and otherwise a dialog is shown. When it is false the
     * contact opens directly and a failed launch reaches handleClick as AppException.
     */
    private void requestContactPermission() throws AppException {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        boolean dontAsk = preferences.getBoolean(CONTACT_PERMISSION_DONT_ASK_KEY, false);
        boolean allow = preferences.getBoolean(CONTACT_PERMISSION_ALLOW_KEY, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String duid = searchResult.getDuid();
        final Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                searchResult.getViewInfo()),
                duid == null ? "0" : duid);

        // The dialog view and its checkbox listener are prepared on every call, even when the
        // branch taken shows no dialog.
        View dialogView = View.inflate(mContext, R.layout.contact_permission, null);
        CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.contact_permission_checkbox);
        // Each toggle is committed at once, independent of the button pressed later. Checking the
        // box and then pressing Cancel stores "don't ask" true and "allow" false, so the next
        // click still shows the dialog and first resets "don't ask".
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(CONTACT_PERMISSION_DONT_ASK_KEY, isChecked);
                editor.commit();
            }
        });
        intent.setData(uri);
        // Ask for the user's consent before opening the contact
        if (SearchHelper.isGoogleServicesDisabled()) {
            // Both flags must be true to skip the dialog; "don't ask" alone, left by a cancel,
            // does not open the contact.
            if (dontAsk && allow) {
                if (allow) {
                    // A launch failure here is only logged, so no toast appears and handleClick
                    // returns true.
                    try {
                        launchIntent(intent);
                    } catch (AppException ex) {
                        Logger.d(TAG, "Failed to launch contact permission dialog");
                    }
                }
            } else {
                // Cleared before showing, so "don't ask" only becomes true again if the box is
                // checked in this dialog.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(CONTACT_PERMISSION_DONT_ASK_KEY, false);
                editor.commit();
                // show returns at once, so handleClick has already returned true by the time the
                // user answers; setCancelable(false) leaves the two buttons as the only way to
                // close the dialog.
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.permissions_explanation_miit_preload_app_sec_requirements)
                        .setCancelable(false)
                        .setView(dialogView)
                        .setPositiveButton(R.string.permissions_explanation_miit_allow_access,
                                new DialogInterface.OnClickListener() {
                                    // Records consent and opens the contact; since handleClick has
                                    // already returned, a failed launch can only be logged here.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        SharedPreferences preferences =
                                                PreferenceManager.getDefaultSharedPreferences
                                                        (mContext);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean(CONTACT_PERMISSION_ALLOW_KEY,
                                                true);
                                        editor.commit();
                                        try {
                                            launchIntent(intent);
                                        } catch (AppException ex) {
                                            Logger.d(TAG, "Failed to launch contact permission dialog");
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Records refusal; nothing is opened.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        SharedPreferences preferences =
                                                PreferenceManager.getDefaultSharedPreferences
                                                        (mContext);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean(CONTACT_PERMISSION_ALLOW_KEY,
                                                false);
                                        editor.commit();
                                    }
                                }).create().show();
            }
        } else {
            launchIntent(intent);
        }
    }

    /**
     * extension ends up holding a MIME type: viewInfo is used as the type when it has a usable
     * value, otherwise the type is looked up from the path's extension. With description
     * "/sdcard/Docs/report.pdf" and viewInfo null, "pdf" maps to "application/pdf". A path without
     * a dot gives lastIndexOf -1, so the whole path is looked up, and an unknown extension leaves
     * the type null.
     */
    private void launchFileUri(Uri uri) throws AppException {
        String filePath = searchResult.getDescription();
        String extension = searchResult.getViewInfo();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI it is handed;
        // both branches carry the same flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (filePath != null && (extension == null || extension.equals(NULL_STRING) || extension.isEmpty())) {
            extension = filePath.substring(filePath.lastIndexOf(DOT_STRING) + 1,filePath.length());
            extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (searchResult.getProfileValue().serialNumber != um.getSerialNumberForUser(android.os.Process.myUserHandle())) { // Result belongs to another profile
            intent.setDataAndType(Uri.parse(FILE_URI_PREFIX + searchResult.getDescription()), extension);
            launchIntentAsOtherUser(intent);
        } else {
            intent.setDataAndType(uri,extension);
            launchIntent(intent);
        }
    }

    /**
     * viewInfo holds the message URI, and a null one is only logged, so nothing opens and no toast
     * appears. A null account id throws IllegalArgumentException, which is not an AppException and
     * leaves handleClick without a toast. Meeting messages get their intent from the menu service;
     * other messages are built here.
     */
    private void openMessage() throws AppException {
        String viewInfo = searchResult.getViewInfo();
        if (viewInfo == null) {
            Logger.e(TAG, "invalid uri information - null");
            return;
        }
        Uri uri = Uri.parse(viewInfo);
        String accountId = searchResult.getAccountId();
        if (accountId == null) {
            throw new IllegalArgumentException("null ACCOUNT_ID parameter");
        }

        // Get the intent to launch the message item
        String viewIntentMimetype = searchResult.getMimeType();
        ProfileValue profileValue = searchResult.getProfileValue();
        Intent intent = null;
        // State -1 tells findViewIntent that the item state does not matter for meeting messages.
        if ("vnd.android.cursor.item/vnd.bb.meeting-message".equals(viewIntentMimetype)) {
            // Try to find the best intent to handle the meeting messages
            intent = findViewIntent(uri, viewIntentMimetype, -1L, profileValue);
        } else {// Message items
            // Bit 0 of the state picks the action: state 2 opens the message with ACTION_VIEW,
            // state 3 uses the compose action.
            if ((searchResult.getState() & 1L) == 0L) {
                intent = new Intent(Intent.ACTION_VIEW);
            } else {
                intent = new Intent(EMAIL_COMPOSE_ACTION);
            }
            // Set the mimetype
            if ("vnd.android.cursor.item/vnd.bb.meeting-message".equals(viewIntentMimetype)) {
                viewIntentMimetype = "vnd.android.cursor.item/vnd.bb.email-message";
            }
            // The account id is parsed as a long just below, so a non-numeric id throws
            // NumberFormatException out of handleClick.
            intent.setDataAndType(uri, viewIntentMimetype);

            // Add the real account id
            intent.putExtra("account_id", Long.parseLong(accountId));

            // Add the search term so that it can be highlighted
            intent.putExtra("search_highlight_text", searchResult.getSearchTerm());

            // Fire a new task unless this is a remote search launch item
            if (!"vnd.android.cursor.item/vnd.bb.remote-search-launch-item".equals(viewIntentMimetype)) {
                // Items of the remote-search-launch type get no NEW_TASK flag; every other message
                // type starts in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // intent can be null only on the meeting-message path when findViewIntent finds no
        // ACTION_VIEW entry; that is logged without a toast.
        if (intent != null) {
            launchIntent(intent);
        } else {
            Logger.e(TAG, "Failed to find or construct the intent to launch the message item!");
        }
    }

    /**
     * Opens a conversation through the package and activity named explicitly in the intent, with
     * viewInfo parsed as the conversation URI. A null or empty viewInfo is logged and nothing
     * opens; when that package is absent, ActivityNotFoundException becomes AppException and the
     * message toast.
     */
    private void openBbmConversation() throws AppException {
        String viewInfo = searchResult.getViewInfo();
        if (viewInfo == null || viewInfo.isEmpty()) {
            Logger.e(TAG, "invalid BBM conversation ID");
            return;
        }
        Uri uri = Uri.parse(viewInfo);
        final Intent intent = new Intent("bbm.com.intent.action.ACTION_OPEN_CONVERSATION", uri);
        intent.setComponent(new ComponentName("com.bbm", "com.bbm.ui.activities.OpenInBbmActivity"));
        launchIntent(intent);
    }

    /**
     * Same flow as the method above, with the enterprise package's own action and activity.
     */
    private void openBbmeConversation() throws AppException {
        String viewInfo = searchResult.getViewInfo();
        if (viewInfo == null || viewInfo.isEmpty()) {
            Logger.e(TAG, "invalid BBME conversation ID");
            return;
        }
        Uri uri = Uri.parse(viewInfo);
        final Intent intent =
                new Intent("com.bbm.enterprise.intent.action.ACTION_OPEN_CONVERSATION", uri);
        intent.setComponent(new ComponentName("com.bbm.enterprise",
                "com.bbm.enterprise.ui.activities.OpenInBbmActivity"));
        launchIntent(intent);
    }

    /**
     * viewInfo holds the audio file path; a null one makes new File throw NullPointerException.
     */
    private void openAudioFile() throws AppException {
        File file = new File(searchResult.getViewInfo());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // Switch to use FileProvider for Android 7.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, file);

            if (searchResult.getProfileValue().serialNumber != um.getSerialNumberForUser(android.os.Process.myUserHandle())) { // Result belongs to another profile
                uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "audio/*");
                launchIntentAsOtherUser(intent);
                return;
            }
        } else {
            uri = Uri.fromFile(file);
        }
        // Only current-profile files reach this launch, with the content URI or, on older
        // releases, the file URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "audio/*");
        launchIntent(intent);

    }

    /**
     * Resolved through the menu service from the result's URI, mime type and state; if no
     * ACTION_VIEW entry comes back, the failure is logged and handleClick still returns true
     * without a toast.
     */
    private void openSmsItem() throws AppException {
        // Get the intent to launch the message item
        Uri uri = searchResult.getUri();
        long state = searchResult.getState();
        String mimetype = searchResult.getMimeType();
        ProfileValue profileValue = searchResult.getProfileValue();
        Intent intent = findViewIntent(uri, mimetype, state, profileValue);

        if (intent != null) {
            launchIntent(intent);
        } else {
            Logger.e(TAG, "Failed to find or construct the intent to launch the SMS item!");
        }
    }

    private void openTypedItem() throws AppException {
        // viewInfo is parsed as the item URI; the note and task cases share this method and differ
        // only in their toast.
        Uri uri = Uri.parse(searchResult.getViewInfo());
        String mimeType = searchResult.getMimeType();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent(intent);
    }

    /**
     * Helper method to launch an intent.
     *
     * @param intent the intent
     */
    final void launchIntent(final Intent intent) throws AppException {
        // Starts the activity in the result's profile through ProfileManager.
        // ActivityNotFoundException and IllegalArgumentException become AppException so
        // handleClick can show its toast.
        try {
            Logger.i(TAG, "Profile value: " + searchResult.getProfileValue());
            ProfileManager.startActivityForProfile(mContext, searchResult.getProfileValue(), intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // Could not find an activity (application) to handle the intent type!
            Logger.e(TAG, "Failed to launch intent " + intent.toString(), e);
            throw new AppException(e);
        } catch (Exception e) {
            // Any other exception is logged and swallowed, so no toast appears and handleClick
            // returns true.
            Logger.e(TAG, "Failed to launch intent " + intent.toString(), e);
        }
    }

    /**
     * Hybrid case. Helper method to launch an intent as another user.
     *
     * @param intent the intent
     */
    private void launchIntentAsOtherUser(final Intent intent) throws AppException {
        // Wraps the real intent as EXTRA_INTENT in a broadcast to HybridLauncherReceiver and sends
        // it to the result's profile. Whatever the receiver does with it happens after this method
        // returns, so only an IllegalArgumentException from the send becomes an AppException here.
        try {
            Logger.i(TAG, "Profile value: " + searchResult.getProfileValue());
            Intent hybridLauncherIntent = new Intent(mContext, HybridLauncherReceiver.class);
            // Setting the package of the explicit component limits delivery of the broadcast to
            // this app's package.
            hybridLauncherIntent.setPackage(hybridLauncherIntent.getComponent().getPackageName());
            hybridLauncherIntent.putExtra(Intent.EXTRA_INTENT, intent);
            hybridLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            hybridLauncherIntent.setAction(LAUNCH_AS_OTHER_USER_ACTION);
            ProfileManager.sendBroadcastToProfile(mContext, searchResult.getProfileValue(),
                    hybridLauncherIntent);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Failed to launch intent " + intent.toString(), e);
            throw new AppException(e);
        } catch (Exception e) {
            // Other failures of the send are only logged; handleClick then returns true.
            Logger.e(TAG, "Failed to launch intent " + intent.toString(), e);
        }
    }

    /**
     * This method returns true if the associated search result is a supported category as well as if Usage History is enabled
     * from Settings Menu
     *
     * @return true, if is usage history enabled
     */
    private boolean isUsageHistoryEnabled() {
        // A calendar result gives false whatever the preference says, because its category is not
        // in the set; a contact whose viewInfo is the contact.search marker, or a contact.remote
        // result with a null or empty viewInfo, is also excluded.
        boolean isSupportedCategory = SUPPORTED_CATEGORIES.contains(searchResult.getCategoryId());
        if (isSupportedCategory) {
            String viewInfo = searchResult.getViewInfo();
            if ("universalsearch/vnd.bb.contact.search".equalsIgnoreCase(searchResult.getViewInfo())
                    || ("universalsearch/vnd.bb.contact.remote".equalsIgnoreCase(searchResult.getCategoryId())
                    && (viewInfo == null || viewInfo.isEmpty()))) { // not displaying usage history if it is person search or
                // remote contact and if view info is empty
                isSupportedCategory = false;
            }
        }

        // Read afresh on every call, so a change in the settings applies to the next click.
        return PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getBoolean(SAVE_USAGE_HISTORY_KEY, false)
                && isSupportedCategory;
    }

    /**
     * viewInfo names the action and the result's data holds its arguments as a serialized map
     * keyed by the *_EXTRA constants. An unknown action, or an album, artist, playlist or genre
     * action with no arguments, leaves intent null, and the method returns without launching or
     * throwing.
     */
    private void launchInstantAction() throws AppException {
        String viewInfo = searchResult.getViewInfo();
        if (viewInfo == null || viewInfo.isEmpty()) {
            // invalid uri/view info
            return;
        }

        // map may be null or empty; most cases then fall back to an intent without arguments.
        HashMap<String, String> map = SearchHelper.deserializeMap(searchResult.getData());
        Intent intent = null;
        switch (viewInfo) {
            case "ALARM_BY_TIME":
                intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                break;
            case "REMINDER_SET":
                intent = new Intent(Intent.ACTION_INSERT);
                // Tasks are created by inserting this mime type with a ContentValues extra whose
                // subject is the TITLE argument.
                String type = "vnd.android.cursor.item/vnd.blackberry.task";
                intent.setType(type);
                if (map != null && map.size() > 0) {
                    String data_title = map.get(TITLE_EXTRA);
                    ContentValues values = new ContentValues();
                    values.put("subject", data_title);
                    intent.putExtra("com.garrobex.task.extra.VALUES", values);
                }
                break;
            case "NOTE_SET":
                intent = new Intent(Intent.ACTION_INSERT);
                // Same as the reminder case with the note mime type and extra key; the type
                // variable declared there is in scope for the whole switch block.
                type = "vnd.android.cursor.item/vnd.blackberry.note";
                intent.setType(type);
                if (map != null && map.size() > 0) {
                    String data_title = map.get(TITLE_EXTRA);
                    ContentValues values = new ContentValues();
                    values.put("subject", data_title);
                    intent.putExtra("com.garrobex.note.extra.VALUES", values);
                }
                break;
            case "APPLICATION_BROWSER":
                // The "query" key is the value of SearchManager.QUERY, which web-search handlers
                // read.
                intent = new Intent(Intent.ACTION_WEB_SEARCH);
                if (map != null && map.size() > 0) {
                    intent.putExtra("query", map.get(SEARCH_QUERY_EXTRA));
                }
                break;
            case "MUSIC_PLAY":
            // The plain MUSIC_PLAY value and the track action share this branch. With arguments
            // the SONG path is played directly: "/music/a.mp3" becomes file:/music/a.mp3; without
            // them a play-from-search request with an empty query is sent.
            case MUSIC_PLAY_TRACK_ACTION:
                if (map != null && map.size() > 0) {
                    String song = map.get(SONG_EXTRA);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file:" + song), "audio/*");
                } else {
                    String action = "android.media.action.MEDIA_PLAY_FROM_SEARCH";
                    intent = new Intent(action);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
                    intent.putExtra(SearchManager.QUERY, "");
                }
                break;
            case "CALL_CALLING":
                intent = new Intent(Intent.ACTION_DIAL);
                // The dial intent is first used to check whether any activity handles dialing.
                // Only when one does and arguments exist is it replaced by ACTION_CALL with
                // tel:<PHONENUMBER>; otherwise the dialer opens without a number.
                List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
                int size = list.size();
                if (size > 0 && map != null && map.size() > 0) {
                    String phone = map.get(PHONE_NUMBER_EXTRA);
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                }
                break;
            case "NAVIGATION_ROUTE_FROM_X_TO_Y":
                //start navigation in the default navigation application
                intent = new Intent(Intent.ACTION_VIEW);
                // With a DESTINATION argument "Main St" the data is geo:0,0?q=Main St, with the
                // value inserted as it is; without arguments the handler opens at geo:0,0.
                if (map != null && map.size() > 0) {
                    String destination = "geo:0,0?q=" + map.get(DESTINATION_EXTRA);
                    intent.setData(Uri.parse(destination));
                } else {
                    intent.setData(Uri.parse("geo:0,0"));
                }
                break;
            case "MESSAGING_SEND_EMAIL":
                // ACTION_SENDTO with a bare mailto: restricts handlers to email apps; the single
                // EMAILADDRESS argument is passed as a one-element EXTRA_EMAIL array.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                if (map != null && map.size() > 0) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{map.get(EMAIL_ADDRESS_EXTRA)});
                }
                break;
            case "MESSAGING_SEND_TEXT":
                // The phone number goes into the smsto: URI itself, for example smsto:5551234;
                // without arguments a message with no recipient is started.
                intent = new Intent(Intent.ACTION_SENDTO);
                if (map != null && map.size() > 0) {
                    intent.setData(Uri.parse("smsto:"+ map.get(PHONE_NUMBER_EXTRA)));
                } else {
                    intent.setData(Uri.parse("smsto:"));
                }
                break;
            // The album, artist, playlist and genre cases all send a play-from-search request
            // whose focus, specific extra and query carry the same argument; without arguments
            // they launch nothing.
            case MUSIC_PLAY_ALBUM_ACTION:
                if (map != null && map.size() > 0) {
                    String album = map.get(ALBUM_EXTRA);
                    String action = "android.media.action.MEDIA_PLAY_FROM_SEARCH";
                    intent = new Intent(action);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
                    intent.putExtra(SearchManager.QUERY, album);
                }
                break;
            case MUSIC_PLAY_ARTIST_ACTION:
                if (map != null && map.size() > 0) {
                    String artist = map.get(ARTIST_EXTRA);
                    String action = "android.media.action.MEDIA_PLAY_FROM_SEARCH";
                    intent = new Intent(action);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
                    intent.putExtra(SearchManager.QUERY, artist);
                }
                break;
            case MUSIC_PLAY_PLAYLIST_ACTION:
                if (map != null && map.size() > 0) {
                    String playlist = map.get(PLAYLIST_EXTRA);
                    String action = "android.media.action.MEDIA_PLAY_FROM_SEARCH";
                    intent = new Intent(action);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_PLAYLIST, playlist);
                    intent.putExtra(SearchManager.QUERY, playlist);
                }
                break;
            case MUSIC_PLAY_GENRE_ACTION:
                if (map != null && map.size() > 0) {
                    String genre = map.get(GENRE_EXTRA);
                    String action = "android.media.action.MEDIA_PLAY_FROM_SEARCH";
                    intent = new Intent(action);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_GENRE, genre);
                    intent.putExtra(SearchManager.QUERY, genre);
                }
                break;
            // Opens the calendar's new-event editor with no prefilled fields.
            case "CALENDAR_CREATE_EVENT":
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(Events.CONTENT_URI);
                break;
        }

        if(intent != null) {
            // setFlags replaces any flags set above, so every instant action starts in a fresh
            // task with any existing task of the target cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent(intent);
        }
    }

    /**
     * Uses the result's own action with viewInfo, when present, as the data URI, so the target is
     * resolved implicitly from those two.
     */
    private void launchCustomAction() throws AppException {
        String action = searchResult.getAction();
        String viewInfo = searchResult.getViewInfo();
        Intent intent = new Intent(action);
        if (viewInfo != null) {
            intent.setData(Uri.parse(viewInfo));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent(intent);
    }

    private void webSearchWithQuery() throws AppException {
        String query = "";
        // The query comes from the SEARCHQUERY argument in the result's data and stays empty when
        // there are no arguments.
        HashMap<String, String> map = SearchHelper.deserializeMap(searchResult.getData());
        if (map != null && map.size() > 0) {
            query = map.get(SEARCH_QUERY_EXTRA);
        }

        String viewInfo = searchResult.getViewInfo();
        // A null viewInfo returns without launching, though handleClick still sends the
        // extended-provider event.
        if (viewInfo == null) {
            return;
        }
        // "SEARCH_DEFAULT" opens a browser search; any other viewInfo is a flattened component
        // name such as "com.example/.SearchActivity" that receives the query.
        if (viewInfo.equals("SEARCH_DEFAULT")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (SearchHelper.isGoogleServicesDisabled()) {
                intent.setData(
                        Uri.parse(BING_SEARCH_URL).buildUpon()
                                .appendQueryParameter("q", query)
                                .appendQueryParameter("FORM", "BBBIME").build());
            } else {
                intent.setData(
                        Uri.parse(GOOGLE_SEARCH_URL).buildUpon()
                                .appendQueryParameter("q", query).build());
            }
            launchIntent(intent);
        } else {
            Intent intent = new Intent(searchResult.getAction());
            // unflattenFromString returns null for text without a '/', which leaves the intent
            // resolved by the result's action alone.
            intent.setComponent(ComponentName.unflattenFromString(viewInfo));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The extra key is SearchManager.QUERY, the same "query" key used for instant web
            // searches.
            intent.putExtra(SearchManager.QUERY, query);
            launchIntent(intent);
        }
    }

    /**
     * Same browser search as the SEARCH_DEFAULT branch of webSearchWithQuery, for a query given by
     * the caller.
     */
    private void searchWeb(String query) throws AppException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (SearchHelper.isGoogleServicesDisabled()) {
            intent.setData(
                    Uri.parse(BING_SEARCH_URL).buildUpon()
                            .appendQueryParameter("q", query)
                            .appendQueryParameter("FORM", "BBBIME").build());
        } else {
            intent.setData(
                    Uri.parse(GOOGLE_SEARCH_URL).buildUpon()
                            .appendQueryParameter("q", query).build());
        }
        launchIntent(intent);
    }

    /**
     * Same icon capture as in handleClick: returns PNG bytes of the row's iconImage, or null when
     * that view or its drawing cache is missing.
     */
    private static byte[] captureIconBytes(View rowView) {
        final ImageView icon = (ImageView) rowView.findViewById(R.id.iconImage);
        if (icon != null) {
            icon.buildDrawingCache();
            ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
            final Bitmap image = icon.getDrawingCache();
            if (image != null) {
                Bitmap b = Bitmap.createBitmap(image);
                b.compress(Bitmap.CompressFormat.PNG, 100, baoStream);
                return baoStream.toByteArray();
            }
        }
        return null;
    }

    /**
     * Find a specific view intent for a message URI, with no item state.
     *
     * @param uri URI to view.
     * @param mimeType Mime type that is associated with the URI (optional).
     * @param profileValue the profile value of the item
     * @return intent Intent to view the URI.
     */
    private Intent findViewIntentWithDefault(Uri uri, String mimeType, ProfileValue profileValue) {
        // -1 marks the item state as irrelevant, as on openMessage's meeting-message path.
        return findViewIntent(uri, mimeType, -1L, profileValue);
    }

    /**
     * Find a specific view intent for a message URI.
     *
     * @param uri URI to view.
     * @param mimeType Mime type that is associated with the URI (optional).
     * @param state State of the item for which the intent is launched.  If state is not relevant,
     *              use -1
     * @param profileValue the profile value of the item
     * @return intent Intent to view the URI, or null if none was found.
     */
    private Intent findViewIntent(Uri uri, String mimeType, long state,
                                  ProfileValue profileValue) {
        // Asks the menu service for the actions on a single item and returns the intent of the
        // first entry whose action is ACTION_VIEW. With entries holding a send intent, no intent
        // and a view intent, the third is returned; a null list, or one without a view entry,
        // gives null.
        RequestedItem requestedItem = new RequestedItem(uri, mimeType, state, profileValue);
        MenuService menuService = new MenuService();
        menuService.addItem(requestedItem);
        List<MenuItemDetails> menuItemList =
                menuService.resolveMenuItems(mContext, 8);
        // Make sure we got the menu items back correctly
        if (menuItemList != null) {
            Intent intent = null;
            boolean viewIntentFound = false;
            Iterator<MenuItemDetails> it = menuItemList.iterator();
            while (it.hasNext()) {
                final MenuItemDetails menuItemDetails = it.next();
                intent = menuItemDetails.getIntent();
                if (intent != null) {
                    final String intentAction = intent.getAction();
                    if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
                        viewIntentFound = true;
                        break;
                    }
                }
            }
            // Without this reset, intent would still hold the last entry's intent after the loop
            // ran out without a match.
            if (!viewIntentFound) {
                intent = null;
                Logger.e(TAG, "Failed to find the ACTION_VIEW intent in the menu item list "
                        + "to launch the item!");
            }
            return intent;
        }
        return null;
    }

    /**
     * Append image URI to media provider URI.
     *
     * @param baseUri Media provider URI, eg. MediaStore.Video.Media.EXTERNAL_CONTENT_URI
     * @return Appended URI.
     */
    private Uri appendImageUri(Uri baseUri) {
        Uri imageUri = searchResult.getImageUri();
        return Uri.withAppendedPath(baseUri, imageUri != null ? imageUri.toString() : "");
    }
}
