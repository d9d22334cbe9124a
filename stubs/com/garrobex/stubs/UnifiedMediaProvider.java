/*
 * Stand-in for the unified media app's provider (com.garrobex.unified.media.provider), laid out
 * like MediaStore: external/{images,audio,video}/media, external/file and
 * external/audio/{albums,artists,genres,playlists}, each a table named by the path after
 * "external" (e.g. audio_media). The callers' own selection picks the matching rows; their sort
 * order carries LIMIT/OFFSET. Rows go in through insert on the same URIs.
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class UnifiedMediaProvider extends SqliteSourceProvider {

    public static final String AUTHORITY = "com.garrobex.unified.media.provider";

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE images_media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER, mime_type TEXT)",
                "CREATE TABLE video_media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER, mime_type TEXT)",
                "CREATE TABLE audio_media (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, artist TEXT,"
                        + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)",
                "CREATE TABLE file (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, media_type INTEGER DEFAULT 0,"
                        + " _size INTEGER, mime_type TEXT)",
                "CREATE TABLE audio_albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, numsongs INTEGER, album_art TEXT)",
                "CREATE TABLE audio_artists (_id INTEGER PRIMARY KEY, artist TEXT, number_of_tracks INTEGER)",
                "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT)",
                "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT)"
        };
    }

    @Override
    protected String tableFor(Uri uri) {
        return TextUtils.join("_", uri.getPathSegments().subList(1, uri.getPathSegments().size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(tableFor(uri), projection, selection, selectionArgs, null, null, sortOrder, null);
    }
}
