/*
 * Launches OpenSourceLicensesActivity, takes the WebView that is the first child of the content
 * view, and reads the data most recently passed to it through loadData. The data is URL-decoded
 * and checked for the page heading and one library name.
 */
package com.garrobex.common.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicensesActivityTest {
    @Test
    public void webViewHoldsTheRawLicencesPage() throws Exception {
        // setup() takes the activity through create, start and resume, so the page is loaded by
        // the time it returns.
        Activity activity = Robolectric.buildActivity(OpenSourceLicensesActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // getLastLoadData returns the data as it was passed to loadData, still encoded.
        String data = shadowOf(webView).getLastLoadData().data;
        String html = URLDecoder.decode(data, "UTF-8");
        // The decoded page is the failure message, so a failed check prints it.
        assertTrue(html, html.contains("<h1>Open source licences</h1>"));
        assertTrue(html.contains("libphonenumber"));
        // Spaces travel as %20, not as form-encoded '+'.
        assertTrue(data.contains("Open%20source"));
    }
}
