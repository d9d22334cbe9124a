package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.concierge.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per rationale, each with an icon, explaining why permissions are requested.
 */
public class LearnMoreActivity extends Activity {

    static final String RATIONALE_STRINGS_EXTRA = "com.garrobex.intent.extra.EXTRA_RATIONALE_STRINGS";

    static final String RATIONALE_ICONS_EXTRA = "com.garrobex.intent.extra.EXTRA_RATIONALE_ICONS";

    private static String TAG = LearnMoreActivity.class.getSimpleName();

    /**
     * Rationale icons supported by the activity.
     */
    public enum RationaleIcon {

        /**
         * APPLICATION has no drawable of its own; its 0 id is replaced by the app icon when rows
         * are built.
         */
        APPLICATION(0), ACCOUNT(R.drawable.apiconcierge_account_icon), ATTACHMENTS(R.drawable.apiconcierge_attachments_icon),
        CALENDAR(R.drawable.apiconcierge_calendar_icon), CONTACTS(R.drawable.apiconcierge_contacts_icon), HUB(R.drawable.apiconcierge_hub_icon),
        LOCATION(R.drawable.apiconcierge_location_icon), NOTES(R.drawable.apiconcierge_notes_icon), PHONE(R.drawable.apiconcierge_phone_icon),
        STORAGE(R.drawable.apiconcierge_sd_icon), TASK(R.drawable.apiconcierge_task_icon), DOZE(R.drawable.apiconcierge_battery_tradeoff_icon),
        SMS(R.drawable.apiconcierge_text_icon);

        final Integer iconResId;

        RationaleIcon(Integer iconResId) {
            this.iconResId = iconResId;
        }

        Integer getIconResId() {
            return this.iconResId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate() is called");

        final ApplicationInfo appInfo = getApplicationInfo();
        final Intent intent = getIntent();
        final List<String> rationales = intent.getStringArrayListExtra(RATIONALE_STRINGS_EXTRA);

        // Without at least one rationale there is nothing to show, so the activity closes.
        if (null == rationales || rationales.size() == 0) {
            Log.e(TAG, "Missing list of rationales");
            finish();
            return;
        }

        List<String> icons = intent.getStringArrayListExtra(RATIONALE_ICONS_EXTRA);
        // A missing or empty icon list is filled with one APPLICATION entry per rationale, e.g. 3
        // rationales give 3 APPLICATION names.
        if (null == icons || icons.size() == 0) {
            Log.i(TAG, String.format("%s icon list supplied, defaulting to the application icon", null == icons ? "No" : "Empty"));
            if (null == icons) {
                icons = new ArrayList<String>(rationales.size());
            }
            for (int index = 0; index < rationales.size(); index++) {
                icons.add(RationaleIcon.APPLICATION.toString());
            }
        } else if (rationales.size() != icons.size()) {
            Log.e(TAG, String.format("Mismatch between length of supplied rationales (%d) and icons (%d)", rationales.size(), icons.size()));
            finish();
            return;
        }
        setContentView(R.layout.apiconcierge_learn_more_activity);

        final TextView message = (TextView) findViewById(R.id.apiconcierge_learn_more_activity_message);
        // The plural form is chosen by the rationale count and formatted with the app's label.
        message.setText(Html.fromHtml(String.format(getResources().getQuantityString(R.plurals.apiconcierge_learn_more_message, rationales.size()),
                getString(appInfo.labelRes))));

        final LinearLayout layout = (LinearLayout) findViewById(R.id.apiconcierge_learn_more_activity_rationale_layout);

        final LayoutInflater inflater = LayoutInflater.from(this);

        final Integer defaultRationaleResId = appInfo.icon;
        final String rationaleIconDescription = String.format(getString(R.string.apiconcierge_learn_more_rationale_icon_content_description),
                getString(getApplicationInfo().labelRes));
        for (int index = 0; index < rationales.size(); index++) {
            final String rationale = rationales.get(index);
            final String iconName = icons.get(index);
            Log.v(TAG, String.format("onCreate: rationale (%s), icon (%s)", rationale, iconName));

            Integer rationaleIconResId = null;
            // A null name, an unknown enum name (valueOf throws) or a 0 resource id all fall back
            // to the application icon.
            if (null != iconName) {
                try {
                    rationaleIconResId = RationaleIcon.valueOf(iconName).getIconResId();
                    if (null == rationaleIconResId || rationaleIconResId == 0) {
                        rationaleIconResId = defaultRationaleResId;
                    }
                } catch (RuntimeException ex) {
                    Log.w(TAG, String.format("Supplied with invalid icon name (%s) for rationale (%s)", iconName, rationale));
                    rationaleIconResId = defaultRationaleResId;
                }
            } else {
                rationaleIconResId = defaultRationaleResId;
            }
            final View rationaleRow = inflater.inflate(R.layout.apiconcierge_rationale_row, null);

            final ImageView rationaleImage = (ImageView) rationaleRow.findViewById(R.id.apiconcierge_learn_more_rationale_icon);
            rationaleImage.setImageResource(rationaleIconResId);
            rationaleImage.setContentDescription(rationaleIconDescription);
            final TextView rationaleMessage = (TextView) rationaleRow.findViewById(R.id.apiconcierge_learn_more_rationale_message);
            rationaleMessage.setText(rationale);

            layout.addView(rationaleRow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * Builds the intent for this activity; rationales and icons must have equal length, and
     * icons.get throws if icons is shorter.
     */
    public static Intent buildIntent(Context context, ArrayList<String> rationales, ArrayList<RationaleIcon> icons) {
        // The Learn More page needs to display each rationale. But if there is more than one that is the same then only the
        // first is displayed. As such, we need to check each rationale and its matching icon and see which are the same.

        // We also need to make sure that we display the correct icon for a given rationale, so do the following:
        //  1. Create a map of rationale to icon that will handle when there are duplicates of the rationale (LinkedHashMap)
        //  2. Create a (cleaned) list of rationales with duplicates removed (LinkedHashSet)
        //  3. Get the caller's intended icon for each remaining rationale. The corresponding icon will be from the first
        //      instance of the rationale with multiple icons values (only the first mapping is stored)

        // Step 1: create the map
        final Map<String, RationaleIcon> rationaleToIcon = new LinkedHashMap<>();

        for (int i = 0; i < rationales.size(); i++) {
            final String rationale = rationales.get(i);
            final RationaleIcon icon = icons.get(i);

            // Only the first icon seen for a repeated rationale is kept.
            if (rationaleToIcon.containsKey(rationale) == false) {
                rationaleToIcon.put(rationale, icon);
            }
        }

        // Step 2: create the de-duplicated list. Note that LinkedHashSet maintains the original order of insertion.
        final List<String> distinctRationales = new ArrayList<String>(new LinkedHashSet<String>(rationales));

        // Step 3: get the icons in the correct order
        final List<String> distinctIcons = new ArrayList<String>(distinctRationales.size());
        for (String rationale : distinctRationales) {
            final RationaleIcon icon = rationaleToIcon.get(rationale);
            // A null icon is passed as a null name, which onCreate maps to the application icon.
            final String iconName = (null == icon ? null : icon.toString());

            distinctIcons.add(iconName);
            Log.v(TAG, String.format("buildIntent: rationale (%s), icon (%s)", rationale, iconName));
        }

        // Finally, create the Intent.
        final Intent intent = new Intent(context, LearnMoreActivity.class);
        intent.putStringArrayListExtra(RATIONALE_STRINGS_EXTRA, new ArrayList<String>(distinctRationales));
        intent.putStringArrayListExtra(RATIONALE_ICONS_EXTRA, new ArrayList<String>(distinctIcons));
        return intent;
    }
}
