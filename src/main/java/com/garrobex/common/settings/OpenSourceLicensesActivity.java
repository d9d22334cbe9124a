/*
 * Shows the bundled third-party licenses: onCreate reads the raw licenses resource as UTF-8 text,
 * percent-encodes it and hands it to a WebView built in code that becomes the whole content view.
 */
package com.garrobex.common.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.garrobex.common.R;
import com.garrobex.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * The third party application licenses page
 */
public class OpenSourceLicensesActivity extends Activity {

    private static final String TAG = "OpenSourceLicensesActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "activity created");

        InputStream licensesStream = null;
        String html = null;

        try {
            licensesStream = getResources().openRawResource(R.raw.licenses);
            if (licensesStream != null) {
                // WebView.loadData treats its data as percent-encoded, so the text is URL-encoded
                // first; URLEncoder writes spaces as '+', which the next line rewrites.
                html = URLEncoder.encode(IOUtils.toString(licensesStream, "UTF-8"), "UTF-8");
                // Example: "MIT License" encodes to "MIT+License" and becomes "MIT%20License", so
                // the page shows a space rather than a plus sign.
                html = html.replace("+", "%20");
            }
        } catch (IOException exception) {
            Logger.error(TAG, exception, "Error reading licence file");
        } finally {
            // Closing in finally releases the stream whether or not reading threw.
            if (licensesStream != null) {
                try {
                    licensesStream.close();
                } catch (IOException exception) {
                    Logger.error(TAG, exception, "Error reading licence file");
                }
            }
        }

        final WebView webView = new WebView(this);
        webView.loadData(html, "text/html", null);

        setContentView(webView);
    }
}
