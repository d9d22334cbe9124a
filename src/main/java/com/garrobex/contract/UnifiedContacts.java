package com.garrobex.contract;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Contract for the unified contacts provider: its authority, URIs, query parameter names
 * and helpers that build URIs carrying uid, pid and sid parameters.
 */
public final class UnifiedContacts extends UriAuthorities {

    public static final String IMS_CAPS_PARAM = "ims_caps";
    public static final String MIMETYPE_FILTER_PARAM = "mimetype_filter";
    public static final String UNIFIED_ID_PARAM = "unified_id";
    public static final String GROUP_MEMBER_PIDS_PARAM = "group_member_pids";
    public static final String GAL_SEARCH_STATUS_PARAM = "gal_search_status";
    public static final String OFFICE_PARAM = "office";
    public static final String AUTHORITY = "com.garrobex.unified.contacts.provider";

    public static final String UNIFIED_PATH = "unified";
    /**
     * Holds a whole key=value pair, not a parameter name; passed to appendQueryParameter as a key,
     * its '=' would be percent-encoded.
     */
    public static final String USE_STABLE_ID = "useStableId=1";

    public static final String PROFILE_ID = "profile_id";
    public static final String UID_PARAM = "uid";
    public static final String UID2_PARAM = "uid2";
    public static final String PID_PARAM = "pid";
    public static final String PID2_PARAM = "pid2";
    public static final String SID_PARAM = "sid";
    public static final String SID2_PARAM = "sid2";
    public static final String LOOKUP_KEY = "lookup_key";
    public static final String LOOKUP_PARAM = "lookup";
    public static final String LOOKUP2_PARAM = "lookup2";

    /**
     * Single-bit values 1, 2 and 4 that can be combined with |, e.g. FLAG_1 | FLAG_4 == 5, and
     * tested with &.
     */
    public static final long FLAG_1 = 1;
    public static final long FLAG_2 = 1 << 1;
    public static final long FLAG_4 = 1 << 2;

    public static final String COMPANY = "company";
    public static final String TITLE = "title";

    public static final String SOURCE_ID = "source_id";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + UNIFIED_PATH);

    public static final Uri LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");
    public static final Uri JOIN_URI = Uri.withAppendedPath(CONTENT_URI, "join");
    public static final Uri SPLIT_URI = Uri.withAppendedPath(CONTENT_URI, "split");

    /**
     * The platform contacts paths are kept and only the authority is swapped; no id parameters are
     * added because every id passed is null.
     */
    public static final Uri RAW_CONTACTS_URI = UnifiedContacts.withUnifiedAuthority(ContactsContract.RawContacts.CONTENT_URI);
    public static final Uri DATA_URI = UnifiedContacts.withUnifiedAuthority(ContactsContract.Data.CONTENT_URI);

    public static final Uri EMAILS_LOOKUP_URI = Uri.withAppendedPath(AUTHORITY_URI, "data/emails/lookup");

    /**
     * Swaps in AUTHORITY and adds no query parameters; a null uri returns null.
     */
    public static Uri withUnifiedAuthority(Uri contentUri) {
        return buildUnifiedUriForUidPid(contentUri, null, null, null);
    }

    /**
     * Same signature as UriAuthorities.withAuthority, so this static method hides it. Called
     * through UnifiedContacts, the second argument is a uid appended as a parameter, and the
     * authority is always AUTHORITY.
     */
    public static Uri withAuthority(Uri contentUri, String uid) {
        return buildUnifiedUriForUidPid(contentUri, uid, null, null);
    }

    /**
     * Uses the authority defined for contacts provider and appends a pid parameter to the uri specified.
     *
     * @param contentUri the URI under the existing uri tree
     * @param pid        the pid of the profile
     * @return the updated uri
     */
    public static Uri buildUnifiedUriForPid(Uri contentUri, Long pid) {
        // A pid of -1 leaves the uri without a pid parameter.
        return buildUnifiedUriForUidPid(contentUri, null, pid, null);
    }

    /**
     * Uses the authority defined for contacts provider and appends a uid parameter to the uri specified.
     *
     * @param contentUri the URI under the existing uri tree
     * @param uid        the uid of the account the uri is for
     * @param pid        not used
     * @return the updated uri
     */
    public static Uri buildUnifiedUriForUid(Uri contentUri, String uid, Long pid) {
        return buildUnifiedUriForUidPid(contentUri, uid, null, null);
    }

    /**
     * Uses the the authority defined for contacts provider and appends a uid and optionally a pid parameters to the uri specified.
     *
     * @param contentUri the URI under the existing uri tree
     * @param uid        the uid of the account the uri is for
     * @param pid        the pid of the profile
     * @param sid        not used
     * @return the updated uri, or null if contentUri is null
     */
    public static Uri buildUnifiedUriForUidPid(Uri contentUri, String uid, Long pid, Long sid) {

        // Unlike the buildUriFor* methods, a null uri yields null here instead of a
        // NullPointerException.
        Uri unifiedUri = null;
        if (contentUri != null) {
            Uri.Builder builder = contentUri.buildUpon()
                    .authority(UnifiedContacts.AUTHORITY);
            unifiedUri = appendIdParameters(builder, uid, pid, null, null);
        }
        return unifiedUri;
    }

    /**
     * Add uid parameter to the uri specified
     *
     * @param contentUri the URI under the existing uri tree
     * @param uid        the uid of the account the uri is for
     * @return the new URI
     */
    public static Uri buildUriForUid(Uri contentUri, String uid) {
        // Keeps the uri's own authority; only the buildUnified* methods and withUnifiedAuthority
        // switch to AUTHORITY.
        Uri.Builder builder = contentUri.buildUpon();
        return appendIdParameters(builder, uid, null, null, null);

    }

    /**
     * Add pid parameter to the uri specified
     *
     * @param contentUri the URI under the existing uri tree
     * @param pid        the pid of the account the uri is for
     * @return the new URI
     */
    public static Uri buildUriForPidValue(Uri contentUri, long pid) {
        Uri.Builder builder = contentUri.buildUpon();
        // The long is boxed for appendIdParameters, so pid -1 returns the uri with no pid added.
        return appendIdParameters(builder, null, pid, null, null);

    }

    /**
     * Add uid and pid parameters to the uri specified
     *
     * @param contentUri the URI under the existing uri tree
     * @param uid        the uid of the account the uri is for
     * @param pid        the pid of the account the uri is for
     * @return the new URI
     */
    public static Uri buildUriForUidPidValue(Uri contentUri, String uid, long pid) {
        Uri.Builder builder = contentUri.buildUpon();
        return appendIdParameters(builder, uid, pid, null, null);
    }
    /**
     * Add uid, pid and sid parameters to the uri specified
     *
     * @param contentUri the URI under the existing uri tree
     * @param uid        the uid of the account the uri is for
     * @param pid        the pid of the account the uri is for
     * @param sid        the sid of the record
     * @return the new URI
     */
    public static Uri buildUriForUidSid(Uri contentUri, String uid, Long pid, Long sid) {
        Uri.Builder builder = contentUri.buildUpon();
        return appendIdParameters(builder, uid, pid, sid, null);
    }

    /**
     * Add uid, pid and sid parameters to the uri specified
     *
     * @param contentUri the URI under the existing uri tree
     * @param uid        the uid of the account the uri is for
     * @param pid        the pid of the account the uri is for
     * @param sid        the sid of the record
     * @return the new URI
     */
    public static Uri buildUriForUidPidSid(Uri contentUri, String uid, long pid, long sid) {
        Uri.Builder builder = contentUri.buildUpon();
        return appendIdParameters(builder, uid, pid, sid, null);
    }
    /**
     * Add uid and pid parameter to the uri builder specified
     *
     * @param builder the URI builder
     * @param uid        the uid of the account the uri is for
     * @param pid        the pid of the account the uri is for
     * @return the new URI
     */
    public static Uri appendUidPid(Uri.Builder builder, String uid, Long pid){
        return appendIdParameters(builder, uid, pid, null, null);
    }

    /**
     * For example pid 7 gives "pid7_selection"; a null pid gives "pidnull_selection".
     */
    public static String pidSelection(Long pid){
        return String.format("pid%s_selection", pid);
    }

    /**
     * Adds the various ids being passed to it as parameters and returns a uri built by the builder.
     * A pid of -1 is not appended.
     * @param builder Builder for the unified Uri
     * @param uid user id
     * @param pid profile id
     * @param sid source id
     * @param unifiedId not used
     * @return new Uri built by the builder and has all the information that was passed to this method as part of it.
     */
    public static Uri appendIdParameters(Uri.Builder builder, String uid, Long pid, Long sid, String unifiedId) {
        // Parameters are appended in the order uid, sid, pid, e.g. ?uid=a&sid=9&pid=5.
        // appendQueryParameter never replaces: if the builder already carries uid, a second uid is
        // added and getQueryParameter returns the first.
        if (uid != null) {
            builder.appendQueryParameter(UID_PARAM, uid);
        }
        if (sid != null ) {
            builder.appendQueryParameter(SID_PARAM, String.valueOf(sid));
        }
        // -1 is the same value getLongParameter returns for a missing parameter, so a pid read
        // back as missing is not written out.
        if (pid != null && pid != -1) {
            builder.appendQueryParameter(PID_PARAM, String.valueOf(pid));
        }

        return builder.build();
    }

    /**
     * Builds a join request Uri to merge a secondary profile to the main one.
     * @param uid1 main uid
     * @param uid2 user id of the profile being merged
     * @param pid2 profile id of the profile being merged
     * @param sid2 source id of the profile being merged
     */
    public static Uri buildJoinUri(String uid1, String uid2, long pid2, long sid2, String lookup2) {
        // uid, pid2 and sid2 are always appended, even when pid2 or sid2 is -1; uid2 and lookup2
        // only when non-null.
        Uri.Builder builder = JOIN_URI.buildUpon();
        builder.appendQueryParameter(UID_PARAM, uid1);
        builder.appendQueryParameter(PID2_PARAM, String.valueOf(pid2));
        builder.appendQueryParameter(SID2_PARAM, String.valueOf(sid2));
        if (uid2 != null){
            builder.appendQueryParameter(UID2_PARAM, uid2);
        }
        if (lookup2 != null){
            builder.appendQueryParameter(LOOKUP2_PARAM, lookup2);
        }
        return builder.build();
    }

    /**
     * Builds a join request Uri to merge a secondary profile to the main one with lookupkey2.
     * @param uid1 main uid
     * @param uid2 user id of the profile being merged
     * @param pid1 not used
     * @param pid2 profile id of the profile being merged
     * @param sid2 source id of the profile being merged
     */
    public static Uri buildJoinUriWithLookup(String uid1, String uid2, Long pid1, Long pid2, Long sid2, String lookup2) {
        Uri.Builder builder = JOIN_URI.buildUpon();
        builder.appendQueryParameter(UID_PARAM, uid1);
        // String.valueOf on a null Long yields the text "null", so a null pid2 or sid2 is sent as
        // pid2=null or sid2=null.
        builder.appendQueryParameter(PID2_PARAM, String.valueOf(pid2));
        builder.appendQueryParameter(SID2_PARAM, String.valueOf(sid2));
        if (uid2 != null){
            builder.appendQueryParameter(UID2_PARAM, uid2);
        }
        if (lookup2 != null){
            builder.appendQueryParameter(LOOKUP2_PARAM, lookup2);
        }

        return builder.build();
    }

    /**
     * Returns -1 both for a null uri and for a missing parameter, so a stored -1 cannot be told
     * apart from absence. A non-numeric value throws NumberFormatException.
     */
    public static long getLongParameter(Uri uri, String desiredName){
        if(uri != null){
            String value = uri.getQueryParameter(desiredName);
            if(value != null){
                return Long.valueOf(value);
            }
        }
        return -1;
    }

    /**
     * Builds a Uri on the split path carrying both uid, pid and sid pairs.
     * @param uid1 first uid
     * @param uid2 second uid
     * @param pid1 first pid
     * @param pid2 second pid
     * @param sid1 first sid
     * @param sid2 second sid
     * @throws IllegalArgumentException if any value is null
     */
    public static Uri buildSplitUri(String uid1, String uid2, Long pid1, Long pid2, Long sid1, Long sid2) {
        // All six values are required here, unlike buildJoinUri, where uid2 and lookup2 may be
        // null.
        if(uid1 == null || uid2  == null || pid1 == null || pid2 == null || sid1 == null || sid2 == null ) {
            throw new IllegalArgumentException("Input variables contain null value!");
        }
        Uri.Builder builder = SPLIT_URI.buildUpon();
        builder.appendQueryParameter(UID_PARAM, uid1);
        builder.appendQueryParameter(UID2_PARAM, uid2);
        builder.appendQueryParameter(PID_PARAM, String.valueOf(pid1));
        builder.appendQueryParameter(PID2_PARAM, String.valueOf(pid2));
        builder.appendQueryParameter(SID_PARAM, String.valueOf(sid1));
        builder.appendQueryParameter(SID2_PARAM, String.valueOf(sid2));
        return builder.build();
    }

    /**
     * Returns null when the parameter is missing, unlike getLongParameter, which returns -1.
     */
    public static Long getPid(Uri uri) {
        return getNullableLongParameter(uri, PID_PARAM);
    }
    public static Long getSid(Uri uri) {
        return getNullableLongParameter(uri, SID_PARAM);
    }
    private static Long getNullableLongParameter(Uri uri, String name) {
        Long result = null;
        // The uri must not be null; a value that is not a decimal long throws
        // NumberFormatException.
        String value = uri.getQueryParameter(name);
        if (value != null) {
            result = Long.valueOf(value);
        }
        return result;
    }

    /**
     * Return the length of the asset, falling back to the bytes available
     * from its stream when the length is unknown.
     *
     * @param descriptor the asset file descriptor
     * @return size of the asset
     */
    public static int getAssetLength(AssetFileDescriptor descriptor) {
        // Try The quick way first, works in some cases.
        int size = (int) descriptor.getLength();
        // UNKNOWN_LENGTH is -1, and the int cast keeps -1, so this comparison still matches.
        if (size == AssetFileDescriptor.UNKNOWN_LENGTH) {
            // Fall back to reading the stream.
            FileInputStream fis = null;
            try {
                fis = descriptor.createInputStream();
                // available() counts only bytes readable without blocking. If opening or reading
                // fails, size stays -1.
                size = fis.available();
            } catch (IOException e) {
            } finally {
                // A failed close is ignored so it cannot discard a size already read.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
        return size;
    }

    /**
     * Group membership URIs.
     */
    public static final class GroupMembers {
        /**
         * URI to the group membership table.
         */
        public final static Uri CONTENT_URI = Uri.parse("content://" + UnifiedContacts.AUTHORITY + "/group_members");
        /**
         * Holds constants only; the private constructor prevents instances.
         */
        private GroupMembers() {}
    }

    /**
     * Group URIs and keys.
     */
    public static final class Groups {

        /**
         * URI to the groups table.
         */
        public final static Uri CONTENT_URI = Uri.parse("content://" + UnifiedContacts.AUTHORITY + "/groups");

        /**
         * Key for whether local groups are supported.
         */
        public static final String LOCAL_GROUPS_SUPPORTED = "local_groups_supported";

        private Groups() {}
    }
}
