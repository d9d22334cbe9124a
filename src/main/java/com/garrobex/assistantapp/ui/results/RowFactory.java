package com.garrobex.assistantapp.ui.results;

import android.content.Context;

import com.garrobex.assistantapp.helpers.SearchHelper;

/**
 * Factory class responsible for creating {@link SearchResultView} instances for display in a container.
 *
 */
public class RowFactory {

    /**
     * Create a {@link SearchResultView} for the provided mime type.
     * 
     * @param pMime
     *            the view's mime type. This affects the type of view that is created.
     * @param pContext
     *            the context
     * @param pLayout
     *            the row's layout resource id, or -1 for the standard row layout
     * @return the newly created view.
     */
    public static SearchResultView createForType(String pMime, Context pContext, int pLayout) {
        // The order of checks matters only for readability; each branch compares against a
        // distinct MIME string with exact case.
        SearchResultView result;

        if ("universalsearch/vnd.bb.task".equals(pMime)) {
            result = new TaskResultView(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.music".equals(pMime)) {
            result = new MusicRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.video".equals(pMime)) {
            result = new VideoRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.instantaction".equals(pMime)) {
            result = new InstantActionRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.document".equals(pMime)) {
            result = new DocumentRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.photo".equals(pMime)) {
            result = new PhotoRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.message".equals(pMime)) {
            result = new MessageRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.sms".equals(pMime)) {
            result = new SmsResultView(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.twitter".equals(pMime) && !SearchHelper.isGoogleServicesDisabled()) {
            result = new TwitterResultView(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.bbm".equals(pMime) && !SearchHelper.isGoogleServicesDisabled()) {
            result = new BbmRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.bbme".equals(pMime)) {
            result = new BbmeRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.contact".equals(pMime)) {
            result = new ContactRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.calendar".equals(pMime)) {
            result = new CalendarRow(pContext, pLayout);
        } else if ("universalsearch/vnd.bb.contact.remote".equals(pMime)) {
            // Remote contacts deliberately use FallbackResultView rather than ContactRow.
            result = new FallbackResultView(pContext, pLayout);
        } else {
            // Unknown or null MIME types get the generic view; equals on a literal never throws on
            // null.
            result = new SearchResultView(pContext, pLayout);
        }
        return result;
    }

    /**
     * Create a {@link SearchResultView} for the provided mime type.
     * The row gets the standard row layout.
     *
     * @param pMime
     *            the view's mime type. This affects the type of view that is created.
     * @param pContext
     *            the context
     * @return the newly created view.
     */
    public static SearchResultView createForType(String pMime, Context pContext) {
        // -1 selects the standard row layout.
        return createForType(pMime, pContext, -1);
    }
}
