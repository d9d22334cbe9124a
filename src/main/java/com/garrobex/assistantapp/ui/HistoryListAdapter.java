/*
 * Binds history cursor rows to list items that show a formatted title and an icon. newView
 * inflates the row layout and caches the cursor's column indexes and the child views in a
 * ViewHolder stored as the view's tag. bindView reads that holder back, so every cursor it binds
 * must have the same column layout as the one seen at newView. Titles go through
 * SearchHelper.formatTitle when primary text exists, and otherwise the secondary text is shown.
 * Icons are decoded from stored image bytes, or a default drawable is used when no bytes are
 * stored.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.SearchHelper;

public class HistoryListAdapter extends CursorAdapter {
    private static final String TAG = HistoryListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    /**
     * Column indexes are looked up once per inflated view rather than on every bind; a column that
     * is absent is stored as -1.
     */
    private static class ViewHolder {
        int categoryIdIndex;
        int imageDataIndex;
        int imageUriIndex;
        int viewInfoIndex;
        int primaryTextIndex;
        int profileValueIndex;
        int secondaryTextIndex;
        int profileValueAltIndex;
        int searchTermIndex;
        ImageView icon;
        TextView text;
    }

    /**
     * Initialize a new {@code HistoryListAdapter} without an initial cursor.
     * The given cursor and flags are not used.
     *
     * @param context A {@link Context} object
     * @param cursor A {@link Cursor} object
     * @param flags Flags for the adapter
     */
    public HistoryListAdapter(Context context, Cursor cursor, int flags) {
        // The given cursor and flags are replaced by null and 0, so the adapter starts with no
        // rows until a cursor is supplied to it.
        super(context, null, 0);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.history_list_item_object,
                parent, false);

        ViewHolder holder = new ViewHolder();
        holder.categoryIdIndex = cursor
                .getColumnIndex("category_id");
        holder.imageDataIndex = cursor
                .getColumnIndex("imagedata");
        holder.imageUriIndex = cursor
                .getColumnIndex("imageuri");
        holder.viewInfoIndex = cursor
                .getColumnIndex("viewinfo");
        holder.primaryTextIndex = cursor
                .getColumnIndex("primary_text");
        holder.profileValueIndex = cursor
                .getColumnIndex("profile_value");
        holder.secondaryTextIndex = cursor
                .getColumnIndex("secondary_text");
        // This reads the same profile_value column as profileValueIndex, so both fields hold the
        // same index.
        holder.profileValueAltIndex = cursor
                .getColumnIndex("profile_value");
        holder.searchTermIndex = cursor
                .getColumnIndex("search_term");
        holder.icon = (ImageView) view.findViewById(R.id.history_icon_image);
        holder.text = (TextView) view.findViewById(R.id.history_text_view);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String deviceUri = cursor.getString(holder.imageUriIndex);
        String primaryText = cursor.getString(holder.primaryTextIndex);
        String secondaryText = cursor.getString(holder.secondaryTextIndex);
        String existingText = holder.text.getText().toString();
        Object existingUri = holder.icon.getTag(R.id.thumbnail_uri_tag_id);
        // The row is rebuilt when the shown text is empty or differs from primaryText, or when the
        // icon's thumbnail_uri_tag_id tag is missing or differs from the row's imageuri. Otherwise
        // the recycled view keeps what it already shows.
        if (existingText.isEmpty() || !existingText.equals(primaryText) ||
                existingUri == null || !existingUri.equals(deviceUri)) {
            String categoryId = cursor.getString(holder.categoryIdIndex);
            // check for valid primary text id first
            if (primaryText != null && primaryText.length() > 0) {
                holder.text.setText(SearchHelper.getInstance().formatTitle(categoryId, primaryText, secondaryText,
                        cursor.getString(holder.searchTermIndex), cursor.getString(holder.viewInfoIndex), context));
            } else {
                // When primary text is null or empty, the secondary text is shown unformatted,
                // even if it is null as well.
                holder.text.setText(secondaryText);
            }

            byte[] data = cursor.getBlob(holder.imageDataIndex);
            if (data != null) {
                // The stored bytes are decoded at full size with no sampling; bytes that cannot be
                // decoded give a null bitmap, and the drawable then holds no image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                holder.icon.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            } else {
                // no stored image, fall back to the default icon
                holder.icon.setImageResource(R.drawable.default_instant_action);
            }
        }
    }
}
