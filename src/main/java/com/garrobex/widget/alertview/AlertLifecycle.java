package com.garrobex.widget.alertview;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for alerts that can be displayed in an {@link AlertContainer}.
 * Once an alert has been scheduled for use it can no longer be modified.
 */
public abstract class AlertLifecycle implements Parcelable {
    /**
     * A shared set of State values for the subclasses.
     */
    private enum AlertState { CREATED, REALIZED }

    /**
     * Moves only from CREATED to REALIZED, in realizeView or markRealized; nothing sets it back.
     */
    AlertState state = AlertState.CREATED;
    boolean dismissable = false;

    /**
     * The listeners notified about events of this alert.
     */
    final List<AlertOptions> listeners = new ArrayList<>();

    /**
     * Creates a new instance of {@link AlertLifecycle}
     */
    protected AlertLifecycle() {
        //No Operation
    }

    /**
     * Ensures that this {@link AlertLifecycle} has not been realized yet, and that
     * modifications can be safely made to the current alert.
     */
    protected final void checkModifiable() {
        // Subclass setters call this first so an alert cannot change once a container has realized
        // it.
        if (state != AlertState.CREATED) {
            throw new IllegalStateException("Cannot modify Alert object after is has been scheduled for use");
        }
    }

    /**
     * Returns whether this alert is dismissable. The default value is false.
     *
     * @return true if the alert can be dismissed
     * @see #setDismissable(boolean)
     */
    final boolean isDismissable() {
        return this.dismissable;
    }

    final void markRealized() {
        this.state = AlertState.REALIZED;
    }

    /**
     * Sets whether or not this alert can be dismissed. The default value is false.
     *
     * @param value The value to set
     */
    public final void setDismissable(final boolean value) {
        // Does not call checkModifiable, so this value can still change after realization.
        this.dismissable = value;
    }

    /**
     * Add a listener that will be notified about events of this alert.
     *
     * @param listener an {@link AlertOptions} instance.
     */
    public final void addListener(final AlertOptions listener) {
        // Duplicates are kept: a listener added twice is notified twice, and each removeListener
        // call removes only one copy.
        listeners.add(listener);
    }

    /**
     * Remove a listener to prevent the listener to be executed
     *
     * @param listener an {@link AlertOptions} instance.
     */
    public final void removeListener(final AlertOptions listener) {
        listeners.remove(listener);
    }

    /**
     * @return List of assigned {@link AlertOptions}
     */
    final List<AlertOptions> getListeners() {
        return listeners;
    }

    /**
     * Called by the {@link AlertContainer} to generate the primary view hierarchy
     * for the alert. Marks the alert as realized.
     *
     * @param context The context to use when creating the view
     * @param owner The parent of the view
     * @param host The {@link AlertHost} routing events of the view
     * @param styles An array of Resource IDs specifying the styles that should be used for the parent's child view.
     * @return The view for display in an {@link AlertContainer}
     */
    View realizeView(final Context context, final ViewGroup owner, final AlertHost host, final int[] styles) {
        // Set before createView, so a createView that calls a checked setter throws.
        this.state = AlertState.REALIZED;
        return createView(context, owner);
    }

    protected abstract View createView(final Context context, final ViewGroup owner);

    /**
     * Returns a transition to animate from the previous, visible alert to the current one.
     * If {@code null}, then a default alpha transition will be used.
     *
     * @return A transition to run, or null for the default transition.
     */
    protected RealizedAlert getTransition() {
        // Null makes AlertContainer fade the view in and out with alpha instead.
        return null;
    }
}
