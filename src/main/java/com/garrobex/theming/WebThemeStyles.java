package com.garrobex.theming;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The class for creating style for a Webview to match the current theme.
 */
public class WebThemeStyles {

    /**
     * Creates a stylesheet to match the theme for a {@link android.webkit.WebView}.
     *
     * @param context the context whose theme provides the colours
     * @return a style element matching the current theme
     */
    public static String buildWebViewStyle(Context context) {
        checkNotNull(context);

        // Creating a manager registers its lifecycle and preference listeners and sets the shared
        // instance, so colours are resolved only after one exists.
        if (ThemeManager.instance == null) {
            //Use the ThemeManagerBuilder to further customise.
            if(context instanceof Application) {
                new ThemeManager.ThemeManagerBuilder((android.app.Application) context).build();
            } else {
                // A non-Application context is replaced by its application context, because the
                // builder needs the Application.
                new ThemeManager.ThemeManagerBuilder((android.app.Application) context.getApplicationContext())
                        .build();
            }
        }

        // Every colour is resolved from the given context's theme at call time, so the returned
        // string reflects the theme of that moment and must be rebuilt after a flavour change.
        return "<style id='webview_theme'>" +
                "    :root" +
                "    {" +
                "        background-color: " + toHexColor(ThemeManager.resolveColor(context, R.attr.bbtheme_backgroundColourPrimary, R.color.bbtheme_light_backgroundColourPrimary)) + ";" +
                "        color: " + toHexColor(ThemeManager.resolveColor(context, R.attr.bbtheme_textColourPrimary, R.color.bbtheme_light_textColourPrimary)) + ";" +
                "    }" +
                "    :link" +
                "    {" +
                "        color: " + toHexColor(ThemeManager.resolveColor(context, R.attr.bbtheme_textColourLinkUnvisited, R.color.bbtheme_light_textColourLinkUnvisited)) + ";" +
                "    }" +
                "    :visited" +
                "    {" +
                "        color: " + toHexColor(ThemeManager.resolveColor(context, R.attr.bbtheme_textColourLinkVisited, R.color.bbtheme_light_textColourLinkVisited)) + ";" +
                "    }" +
                "    :active" +
                "    {" +
                "        color: " + toHexColor(ThemeManager.resolveColor(context, R.attr.bbtheme_textColourLinkVisited, R.color.bbtheme_light_textColourLinkVisited)) + ";" +
                "    }" +
                "</style>";
    }

    /**
     * Drops the alpha byte, because the six-digit CSS form has no alpha; for example 0x80FF0000
     * gives "#FF0000".
     */
    private static String toHexColor(int color) {
        // Locale.ROOT keeps the hex digits ASCII whatever the device locale is.
        return String.format(Locale.ROOT, "#%06X", (0xFFFFFF & color));
    }
}
