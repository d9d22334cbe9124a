/*
 * Shows document results, reusing the timestamp slot for a file size and picking a file-type icon
 * from the result's MIME type. setIconImage maps the MIME type to an extension through Android's
 * MimeTypeMap and retries once through a small alias table. It then looks the extension up in a
 * fixed icon table; an extension outside the table is drawn as uppercase text on a blank file
 * icon.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link SearchResultView} for documents
 * 
 */
public class DocumentRow extends SearchResultView {

    private static final String TAG = DocumentRow.class.getSimpleName();

    /**
     * Maps lower-case extensions to icons for the Office families, with several extensions sharing
     * one drawable; e.g. docx and dotm both use file_doc. Filled once in the static block and
     * shared by all rows.
     */
    private static final Map<String, Integer> iconByExtension = new HashMap<>();
    static {
        iconByExtension.put("doc", R.drawable.file_doc);
        iconByExtension.put("xls", R.drawable.file_xls);
        iconByExtension.put("pdf", R.drawable.file_pdf);
        iconByExtension.put("ppt", R.drawable.file_ppt);
        iconByExtension.put("docx", R.drawable.file_doc);
        iconByExtension.put("docm", R.drawable.file_doc);
        iconByExtension.put("dotx", R.drawable.file_doc);
        iconByExtension.put("dotm", R.drawable.file_doc);
        iconByExtension.put("xlsx", R.drawable.file_xls);
        iconByExtension.put("xlsm", R.drawable.file_xls);
        iconByExtension.put("xltx", R.drawable.file_xls);
        iconByExtension.put("xltm", R.drawable.file_xls);
        iconByExtension.put("xlsb", R.drawable.file_xls);
        iconByExtension.put("xlam", R.drawable.file_xls);
        iconByExtension.put("pptx", R.drawable.file_ppt);
        iconByExtension.put("pptm", R.drawable.file_ppt);
        iconByExtension.put("ppsx", R.drawable.file_ppt);
        iconByExtension.put("ppsm", R.drawable.file_ppt);
        iconByExtension.put("potx", R.drawable.file_ppt);
        iconByExtension.put("potm", R.drawable.file_ppt);
        iconByExtension.put("ppam", R.drawable.file_ppt);
        iconByExtension.put("sldx", R.drawable.file_ppt);
        iconByExtension.put("sldm", R.drawable.file_ppt);
    }

    /**
     * Consulted only when MimeTypeMap finds no extension for the original type.
     */
    private static final Map<String, String> mimeAliases = new HashMap<>();
    static {
        // maps mime types unknown to MimeTypeMap to known equivalents
        mimeAliases.put("application/mspowerpoint", "application/vnd.ms-powerpoint");
    }

    public DocumentRow(Context pContext, int pLayout) {
        super(pContext, pLayout);
    }

    /**
     * The long argument is treated as a byte count and shown via Formatter.formatShortFileSize; 0,
     * negatives and Long.MAX_VALUE hide the field.
     */
    @Override
    protected void setTimestamp(long pTimeStamp) {
        if (null != timestamp) {
            if (pTimeStamp > 0 && pTimeStamp < Long.MAX_VALUE) {
                String size = Formatter.formatShortFileSize(getContext(), pTimeStamp);
                // The text is only updated when the value changes.
                if (!timestamp.getText().equals(size)) {
                    timestamp.setText(size);
                }
                timestamp.setVisibility(VISIBLE);
            } else {
                timestamp.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void setIconImage(SearchResult pSearchResult) {
        if (null != pSearchResult) {

            String documentMimeType = pSearchResult.getViewInfo();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(documentMimeType);

            // Example: "application/mspowerpoint" gets no extension, so it is swapped for its
            // alias. The alias is written back into the result, so later reads of its view info
            // see the known type.
            if (extension == null && mimeAliases.containsKey(documentMimeType)) {
                // if mime type was not recognized, check if we have maybe a known alias.
                documentMimeType = mimeAliases.get(documentMimeType);

                // and update SearchResult with the new mime-type found in the alias map.
                pSearchResult.setViewInfo(documentMimeType);

                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(documentMimeType);
            }

            // Resolution order: no extension gives file_default, and a table hit gives its
            // drawable. Anything else, e.g. "zip" from application/zip, becomes "ZIP" drawn on
            // file_blank.
            if (extension == null || extension.isEmpty()) {
                iconImage.setImageResource(R.drawable.file_default);
            } else {
                if (iconByExtension.containsKey(extension)) {
                    iconImage.setImageResource(iconByExtension.get(extension));
                } else {
                    SearchHelper helper = SearchHelper.getInstance();
                    iconImage.setImageDrawable(helper.createIconDrawable(getContext(), extension.toUpperCase(),
                            R.drawable.file_blank, 6, 0));
                }
            }
        }
    }
}
