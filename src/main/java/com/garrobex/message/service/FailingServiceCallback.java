/*
 * Stands in for the messaging service with an implementation that does no work: each operation
 * except getVersion reports RESPONSE_FAILED through the caller's ServiceResult. Methods with a
 * return type give back null. All reporting goes through the one static helper markFailed. The
 * class holds no state, so calls may come in any order or at the same time without affecting each
 * other.
 */
package com.garrobex.message.service;

import android.net.Uri;

/**
 * A {@link MessagingService.Stub} implementation that marks every operation's result as
 * {@link ServiceResult#RESPONSE_FAILED}. Methods that return a value always return
 * <code>null</code>.
 */
public class FailingServiceCallback extends MessagingService.Stub {
    /**
     * Reports a fixed version of 1. This is the only method here that leaves any ServiceResult
     * untouched.
     */
    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * The null check lets a caller pass no result holder. Such a call gets the plain null or void
     * return instead of a NullPointerException, and it has no way to learn of the failure.
     */
    private static void markFailed(ServiceResult result) {
        if (result != null) {
            // Only the code is written, and it is set to 3. The response message keeps whatever it
            // held, so a ServiceResult reused across calls can pair this failure code with an
            // older message.
            result.setResponseCode(ServiceResult.RESPONSE_FAILED);
        }
    }

    /**
     * The request ID and value are ignored and nothing is stored. The null return is not itself a
     * failure signal, so callers must check the code in result.
     */
    @Override
    public String saveMessage(long requestId, MessageValue value, ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public String updateMessage(long requestId, MessageValue value, ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public String insertMessage(long requestId, String ownAddress, MessageValue value,
                                ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public String replaceMessage(long requestId, String account, MessageValue value,
                                 ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public String addMessage(long requestId, String account, String folder, long uid,
                             MessageValue value, ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public void updateThread(String myAddress, long folderId, long requestId, long threadId,
                             ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setStatus(long requestId, String messageUri, int flags, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void markRead(long requestId, String messageUri, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setRead(long requestId, String messageUri, boolean state, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void deleteRecord(long requestId, String messageUri, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setPriority(long requestId, String messageUri, int priority,
                            ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setFolder(long requestId, String messageUri, int folder,
                          ServiceResult result) {
        markFailed(result);
    }

    /**
     * The source URI is never opened or read. The import fails before touching it.
     */
    @Override
    public String importMessage(long requestId, String accountUri, Uri sourceUri,
                                ServiceResult result) {
        markFailed(result);
        return null;
    }

    /**
     * Callers reading a message get null here rather than an empty MessageValue, so a null check
     * is needed before use.
     */
    @Override
    public MessageValue getMessage(String messageUri, ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public void applyFilter(long requestId, MessageFilter filter, int filterMode,
                            ServiceResult result) {
        markFailed(result);
    }

    @Override
    public String openFilter(long requestId, MessageFilter filter, ServiceResult result) {
        markFailed(result);
        return null;
    }

    @Override
    public void archive(long requestId, String messageUri, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setMessageFlag(long requestId, String messageUri, long mask, boolean value,
                               ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void moveMessage(long requestId, String messageUri, long folderId,
                            ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setStarred(long requestId, String messageUri, boolean value,
                           ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void trash(long requestId, String messageUri, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void flag(long requestId, String messageUri, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void clearFlag(long requestId, String messageUri, ServiceResult result) {
        markFailed(result);
    }

    /**
     * Sync requests are not scheduled. The lookback and folder arguments have no effect.
     */
    @Override
    public void syncThread(String accountUri, long lookback, long requestId,
                           long folderId, ServiceResult result) {
        markFailed(result);
    }

    @Override
    public void setSyncEnabled(String accountUri, boolean isOn, ServiceResult result) {
        markFailed(result);
    }
}
