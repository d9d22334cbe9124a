package com.garrobex.concierge;

import android.content.Context;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple class to help Concierge clients retrieve the profile behaviour from the framework.
 */
public class ConciergeProfiles {

    /**
     * Computes the active profile. If the current profile is a managed profile and cross
     * profile is enabled, the active profile is the primary profile; otherwise it is the
     * current profile.
     *
     * @param context The context
     * @return The active profile
     */
    public static ProfileValue getActiveProfile(final Context context) {
        ProfileValue profileValue = ProfileManager.getCurrentProfile(context);
        // A managed profile with cross profile enabled defers to the primary profile.
        if (ProfileManager.isManagedProfile(context, profileValue) &&
            ProfileManager.isCrossProfileEnabled(context)) {
            profileValue = ProfileManager.getPrimaryProfile(context);
        }
        return profileValue;
    }

    /**
     * Gets the available profiles.
     *
     * @param context The context
     * @return An array of the available profiles
     */
    public static ProfileValue[] getAvailableProfiles(final Context context) {
        final ProfileValue[] profileValues;
        // Without cross profile, only the current profile is returned.
        if (!ProfileManager.isCrossProfileEnabled(context)) {
            profileValues = new ProfileValue[]{
                ProfileManager.getCurrentProfile(context)
            };
        } else {
            final ProfileValue[] allProfileValues = ProfileManager.getProfiles(context);
            final List<ProfileValue> usableProfileValues = new ArrayList<>();

            final ProfileValue currentProfile = ProfileManager.getCurrentProfile(context);
            final ProfileValue primaryProfile = ProfileManager.getPrimaryProfile(context);
            for (final ProfileValue profileValue : allProfileValues) {
                // Keeps the current profile, every managed profile and the primary profile; any
                // other profile is left out. The original order is kept.
                if (profileValue.equals(currentProfile) ||
                    ProfileManager.isManagedProfile(context, profileValue) ||
                    profileValue.equals(primaryProfile)) {

                    usableProfileValues.add(profileValue);
                }
            }
            profileValues = usableProfileValues.toArray(new ProfileValue[usableProfileValues.size()]);
        }
        return profileValues;
    }
}
