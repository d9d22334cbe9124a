/*
 * When the user accepts, runs the owner's onRetry once if it awaits an update, clearing the flag
 * first so repeated accepts never retry twice.
 */
package com.garrobex.concierge;

class EnableCheckListener extends ConciergeSupport.EmptyCallback {
    final SimpleDependencyCheck owner;

    EnableCheckListener(SimpleDependencyCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onAccept(String packageName) {
        if (owner.awaitingUpdate) {
            owner.awaitingUpdate = false;
            owner.onRetry();
        }
    }
}
