/*
 * Header bar for a results list, inflated from a layout into itself, with a title, an icon, an
 * optional description and an indicator icon that the setters show or hide.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.assistantapp.R;

public class HeaderView extends RelativeLayout {

    private ImageView iconImage;
    private TextView headerText;
    private ImageView nlpIcon;
    private TextView descriptionView;

    public HeaderView(Context context) {
        super(context);

        View rootView = inflate(getContext(), R.layout.view_more_header, this);
        headerText = (TextView) rootView.findViewById(R.id.text_1);
        iconImage = (ImageView) rootView.findViewById(R.id.iconImage);
        nlpIcon = (ImageView) rootView.findViewById(R.id.nlpIconView);
        descriptionView = (TextView) rootView.findViewById(R.id.description);

        // The indicator icon starts hidden until a caller passes true.
        setIsNLPQuery(false);
    }

    public void setHeaderText(String text) {
        if (headerText != null) {
            headerText.setText(text);
        }
    }

    public void setHeaderColor(int color) {
        setBackgroundColor(color);
        // The text color is only changed for a color of zero; any other color leaves the current
        // text color as it is.
        if (color == 0) {
            headerText.setTextColor(getResources().getColor(R.color.primary_text));
        }
    }

    public void setDescriptionText(String text) {
        if (descriptionView != null) {
            descriptionView.setText(text);

            // Text must be non-null, since length() is called on it. An empty string hides the
            // description so it takes no space.
            if(text.length() > 0) {
                descriptionView.setVisibility(VISIBLE);
            } else {
                descriptionView.setVisibility(GONE);
            }
        }
    }

    public void setIsNLPQuery(boolean isNLPQuery) {
        if (nlpIcon != null) {
            if(isNLPQuery) {
                nlpIcon.setVisibility(VISIBLE);
            } else {
                nlpIcon.setVisibility(GONE);
            }
        }
    }

    public void setHeaderIcon(Drawable drawable, int defaultIconResId) {
        // A null drawable falls back to the given resource id.
        if(drawable != null) {
            iconImage.setImageDrawable(drawable);
        } else {
            iconImage.setImageResource(defaultIconResId);
        }
    }
}
