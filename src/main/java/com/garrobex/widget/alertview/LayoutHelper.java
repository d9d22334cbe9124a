package com.garrobex.widget.alertview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.text.BreakIterator;

/**
 * Visual helper class
 */
final class LayoutHelper {
    private static final String TAG = LayoutHelper.class.getSimpleName();

    private final Context mContext;

    LayoutHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("LayoutHelper cannot be instantiated with null Context");
        }
        mContext = context;
    }

    static void styleImageButton(ImageButton button) {
        styleImageView(button);
        // A transparent background removes the default button background.
        button.setBackgroundColor(Color.TRANSPARENT);
    }

    static void styleImageView(ImageView view) {
        // Limit height to 100 pixels.
        view.setMaxHeight(100);
        // maxHeight only takes effect with adjustViewBounds on, which also keeps the aspect ratio.
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * True when the first word boundary is the end of the text. "Hello" gives 5 == 5, true. "Hello
     * world" gives 5 != 11, false. An empty string gives false.
     */
    static boolean isSingleWord(CharSequence text) {
        BreakIterator wordIterator = BreakIterator.getWordInstance();
        wordIterator.setText(text.toString());
        int firstIndex = wordIterator.next();
        return firstIndex == text.length();
    }

    // Returns the given text, or the string resource with the given id when the text is null and the id is valid.
    CharSequence resolveText(CharSequence text, int id) {
        CharSequence result = text;
        // Text wins over the id. A null text with an id of 0 or less returns null.
        if (text == null && id > 0) {
            result = mContext.getString(id);
            if (result == null) {
                Log.e(TAG, "Failed to load CharSequence with resource id " + id);
                throw new IllegalArgumentException("Could not resolve string with id " + id);
            }
        }
        return result;
    }

    // Returns the given icon, or the drawable resource with the given id when the icon is null and the id is valid.
    Drawable resolveIcon(Drawable icon, int id) {
        Drawable result = icon;
        // Same precedence as resolveText. The result may be null.
        if (icon == null && id > 0) {
            result = mContext.getDrawable(id);
        }
        return result;
    }
}
