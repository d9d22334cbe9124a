/*
 * When the user accepts a prompt, restarts the owner's check only if an update was awaited;
 * declining does nothing.
 */
package com.garrobex.concierge;

class ResumeCheckListener extends ConciergeSupport.EmptyCallback {
    final SimpleDependencyCheck owner;

    ResumeCheckListener(SimpleDependencyCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onDecline() {

    }

    @Override
    public void onAccept(String packageName) {
        if (owner.awaitingUpdate) {
            owner.awaitingUpdate = false;
            owner.onRetry();
        }
    }
}
