package com.garrobex.concierge;

/**
 * Status listener.
 */
public interface StatusListener {

    /**
     * Callback for a status change.
     *
     * @param result The status.
     */
    void onStatus(final String result);

}
