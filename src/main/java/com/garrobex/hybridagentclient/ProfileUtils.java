/*
 * Static helpers for cross-profile work. One picks an id for another profile of the current user;
 * the other wraps a content URI inside a proxy URI on a fixed provider authority, with the calling
 * uid in the fragment.
 */
package com.garrobex.hybridagentclient;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ProfileUtils {

    private static String QUERY_URI_PREFIX = "content://hybridclientcontentprovider/query?content://";

    public static int getOtherUserId(Context context){
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        UserHandle currentUser = Process.myUserHandle();

        if (userManager != null) {
            for (UserHandle user : userManager.getUserProfiles()) {
                // Returns the hashCode of the first listed profile that differs from the caller's
                // own handle.
                if (!currentUser.equals(user)){
                    return user.hashCode();
                }
            }
        }

        // With no other profile, or no UserManager, the caller's own handle is used, so the caller
        // ends up targeting itself.
        return currentUser.hashCode();
    }

    /**
     * Encodes the whole target URI into the query after the user hash and carries callingUid in the
     * fragment. If encoding fails, null is returned.
     */
    public static Uri buildProxyUri(Uri uri, int hashCode, int callingUid){
        Uri proxiedUri = null;

        try {
            // The whole URI is percent-encoded so its slashes, query and '#' stay inside the
            // single query value that follows the prefix's '?'.
            String query = URLEncoder.encode(uri.toString(), "UTF-8");

            proxiedUri = Uri.parse(QUERY_URI_PREFIX + hashCode + "@" + query);
            Uri.Builder builder = proxiedUri.buildUpon();
            // A '#' inside the target URI is already encoded as %23, so this fragment can only
            // hold callingUid.
            builder.fragment(Integer.toString(callingUid));
            proxiedUri = builder.build();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return proxiedUri;
    }
}
