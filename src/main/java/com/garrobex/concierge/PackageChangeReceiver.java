package com.garrobex.concierge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of a {@link BroadcastReceiver} that listens for changes to another package
 * and notifies any registered listeners when the package has changed.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Not synchronized. Listeners called from onReceive must not add or remove listeners during
     * the loop.
     */
    private List<PackageChangeListener> mListeners = new ArrayList<>();

    private final String targetPackage;

    /**
     * Constructs a new receiver used to listen for package changes to the given package.
     *
     * @param packageName the package name to listen for changes for.
     */
    public PackageChangeReceiver(String packageName) {
        // Rejects null or empty package names at construction.
        Preconditions.checkArgument(!TextUtils.isEmpty(packageName));
        this.targetPackage = packageName;
    }

    /**
     * Registers a new {@link PackageChangeListener} to receive callbacks when the package changes.
     * A listener that is already registered is not added again.
     *
     * @param listener the listener to register.
     */
    public void addListener(PackageChangeListener listener) {
        // The contains check prevents duplicate registration, so each listener is notified once
        // per broadcast.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();

        // If a package is changed, removed or added the intent holds the package name which we need
        // to check to verify that it was the expected package.
        if (uri != null) {
            // For package broadcasts the data URI is "package:<name>", so the scheme-specific part
            // is the package name.
            String packageName = uri.getEncodedSchemeSpecificPart();
            if (TextUtils.equals(targetPackage, packageName)) {
                // Found the target package!
                for (PackageChangeListener listener : mListeners) {
                    listener.onPackageChanged(packageName);
                }
            }
        }
    }

    /**
     * Removes a listener from being notified when the package changes.
     *
     * @param listener the listener to unregister.
     */
    public void removeListener(PackageChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The listener that will receive callbacks used to alert when a package has changed.
     */
    public interface PackageChangeListener {
        /**
         * Called when a package has been installed or changed.
         *
         * @param packageName the package name of the installed or changed package.
         */
        void onPackageChanged(String packageName);
    }
}
