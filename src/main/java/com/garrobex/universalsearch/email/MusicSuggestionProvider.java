/*
 * Turns a music-play classification into rows of search suggestions by searching the device's
 * audio catalogue through MediaStore content URIs, each passed to UriAuthorities.withAuthority
 * with another authority string. buildCursor reads the OBJECT entity from the JSON and tries
 * tracks, albums, artists, genres and playlists in that order. Each is searched by a query method
 * that runs a prefix or word-prefix LIKE match and wraps every returned row in a small MediaItem
 * subclass. addRows then turns those items into fixed-order rows whose action string and
 * serialized entity map tell the caller what to play. When nothing matches, one generic play-music
 * row is added instead, so an accepted request yields at least one row.
 */
package com.garrobex.universalsearch.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrobex.contract.UriAuthorities;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.universalsearch.R;
import com.garrobex.universalsearch.nlp.SearchSuggestionProvider;
import com.garrobex.universalsearch.contacts.query.ContactSearchHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Music local search suggestion.
 */

public class MusicSuggestionProvider implements SearchSuggestionProvider {

    // SQL LIKE wildcard used to build partial match arguments
    private static final String WILDCARD = "%";

    // Type of media items supported
    private static final int TYPE_TRACK = 1;
    /**
     * The type codes run 1 through 5 without gaps because buildCursor steps from TYPE_TRACK to
     * TYPE_PLAYLIST by incrementing the loop variable and switches on each value. TYPE_OBJECT, 6,
     * lies outside that range, so the loop never queries it.
     */
    private static final int TYPE_ALBUM = 2;
    private static final int TYPE_ARTIST = 3;
    private static final int TYPE_GENRE = 4;
    private static final int TYPE_PLAYLIST = 5;
    private static final int TYPE_OBJECT = 6; //object that can be one of the previous

    // Profile value used when no profile is available
    private static final long DEFAULT_PROFILE_VALUE = 0;

    /**
     * These action strings fill the action column of the rows addRows builds, one per media type.
     * The fallback row built when nothing matches uses the plain "MUSIC_PLAY" classification
     * instead.
     */
    public static final String ACTION_PLAY_TRACK = "MUSIC_PLAY_TRACK";
    public static final String ACTION_PLAY_ALBUM = "MUSIC_PLAY_ALBUM";
    public static final String ACTION_PLAY_ARTIST = "MUSIC_PLAY_ARTIST";
    public static final String ACTION_PLAY_GENRE = "MUSIC_PLAY_GENRE";
    public static final String ACTION_PLAY_PLAYLIST = "MUSIC_PLAY_PLAYLIST";

    /**
     * Does this provider support the supplied secondary classification?
     * @param json secondary classification data
     * @return true if data can be handled
     */
    @Override
    public boolean accepts(JSONObject json) {
        // Only the "MUSIC_PLAY" secondary classification is accepted; buildCursor repeats this check so
        // a direct call with other data returns null instead of a cursor.
        return ContactSearchHelper.isSecondaryClassification(json, "MUSIC_PLAY");
    }

    /**
     * Query for suggestions based on the secondary classification provided
     * @param json secondary classification data
     * @return cursor of suggestions
     */
    @Override
    public Cursor buildCursor(JSONObject json, int maxResultCount, Context context) {
        // Stays null when json is null or carries another classification, so the caller receives
        // null rather than an empty cursor.
        MatrixCursor ret = null;
        if(json != null && ContactSearchHelper.isSecondaryClassification(json, "MUSIC_PLAY")) {
            ret = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);
            // Only two keys are read from this map: OBJECT drives the searches and PREDICTION is
            // copied into the fallback row.
            HashMap<String, String> entities = ContactSearchHelper.extractEntities(json);

            // search by object
                int firstType = TYPE_TRACK;
                int lastType = TYPE_PLAYLIST;
                if (ret.getCount() == 0 && entities.containsKey("OBJECT")) {
                    String objectName = entities.get("OBJECT");
                    // A missing or empty OBJECT skips every query, and control falls through to
                    // the generic play-music row below.
                    if (objectName != null && !objectName.isEmpty()) {
                        // The loop order fixes the row order: all matching tracks come first, then
                        // albums, artists, genres and playlists.
                        for (int i = firstType; i <= lastType; i++) {
                            // The count is checked only before each type starts, so later types
                            // are skipped once the cursor holds maxResultCount rows. A single type
                            // can still add up to maxResultCount rows, because each query is
                            // limited separately.
                            if (ret.getCount() < maxResultCount) {
                                // Stays null for any loop value without a case, and addRows adds
                                // nothing for a null list.
                                ArrayList<MediaItem> list = null;
                                switch (i) {
                                    case TYPE_TRACK:
                                        // Artist and album are passed as null, so only the title
                                        // filter (plus the music flag) narrows the track search.
                                        list = queryTracks(objectName, null, null, maxResultCount, context);
                                        break;

                                    case TYPE_ALBUM:
                                        list = queryAlbums(objectName, null, maxResultCount, context);
                                        break;

                                    case TYPE_ARTIST:
                                        list = queryArtists(objectName, maxResultCount, context);
                                        break;

                                    case TYPE_GENRE:
                                        list = queryGenres(objectName, maxResultCount, context);
                                        break;

                                    case TYPE_PLAYLIST:
                                        list = queryPlaylists(objectName, maxResultCount, context);
                                        break;
                                }

                                // Add rows to return cursor
                                addRows(i, list, context, ret);
                            }
                        }
                    }
                }
                // suggest go to media application
                if (ret.getCount() == 0) {
                    // The drawable's integer resource id is appended to an android.resource URI
                    // for this package, which identifies a resource by its numeric id.
                    String imageUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_play;
                    // When there is no current profile, the row carries null in the profile
                    // column, whereas rows from addRows carry DEFAULT_PROFILE_VALUE (0) in that
                    // case.
                    ProfileValue currentProfile = ProfileManager.getCurrentProfile(context);
                    // The seven values must follow the order of
                    // ContactSearchHelper.PROJECTION_COLUMNS: title, description, entity data,
                    // action, image URI, profile serial and prediction. Here the description is
                    // empty and no entity data is attached.
                    ret.addRow(new Object[]{
                            context.getString(R.string.ia_play_music), "",
                            null,
                            "MUSIC_PLAY", imageUri,
                            (currentProfile == null) ? null : currentProfile.serialNumber,
                            entities.get("PREDICTION")
                    });
                }
        }
        // Holds at least one row whenever the classification matched, because the fallback row
        // fills an otherwise empty cursor.
        return ret;
    }

    /**
     * Build up, and return, a cursor of results for display. Suggested results, if any, are included
     * should there be entities in the JSON object suggesting what the action is regarding.
     * @param json JSON object with the classification and entities
     * @param maxResultCount  max return count for the cursor
     * @param context the app context
     * @return cursor with results to display
     */
    private MatrixCursor buildResultCursor(JSONObject json, int maxResultCount, Context context) {
        // Does the same work as the matching branch of buildCursor, minus the classification check; json
        // must be non-null and already classified, because extractEntities is called on it
        // directly.
        MatrixCursor ret = new MatrixCursor(ContactSearchHelper.PROJECTION_COLUMNS);

        // Get entity list
        HashMap<String, String> entities = ContactSearchHelper.extractEntities(json);

        // search by object
        int firstType = TYPE_TRACK;
        int lastType = TYPE_PLAYLIST;
        if (ret.getCount() == 0 && entities.containsKey("OBJECT")) {
            String objectName = entities.get("OBJECT");
            if (objectName != null && !objectName.isEmpty()) {
                for (int i = firstType; i <= lastType; i++) {
                    if (ret.getCount() < maxResultCount) {
                        ArrayList<MediaItem> list = null;
                        switch (i) {
                            case TYPE_TRACK:
                                list = queryTracks(objectName, null, null, maxResultCount, context);
                                break;

                            case TYPE_ALBUM:
                                list = queryAlbums(objectName, null, maxResultCount, context);
                                break;

                            case TYPE_ARTIST:
                                list = queryArtists(objectName, maxResultCount, context);
                                break;

                            case TYPE_GENRE:
                                list = queryGenres(objectName, maxResultCount, context);
                                break;

                            case TYPE_PLAYLIST:
                                list = queryPlaylists(objectName, maxResultCount, context);
                                break;
                        }

                        // Add rows to return cursor
                        addRows(i, list, context, ret);
                    }
                }
            }
        }

        // suggest go to media application
        if (ret.getCount() == 0) {
            // Same fallback as in buildCursor. The prediction is copied straight from the entity
            // map and is null when the JSON had no PREDICTION entity.
            String imageUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_play;
            ProfileValue currentProfile = ProfileManager.getCurrentProfile(context);
            ret.addRow(new Object[]{
                    context.getString(R.string.ia_play_music), "",
                    null,
                    "MUSIC_PLAY", imageUri,
                    (currentProfile == null) ? null : currentProfile.serialNumber,
                    entities.get("PREDICTION")
            });
        }

        // The cursor is never null here, unlike the return value of buildCursor.
        return ret;
    }

    /**
     * Get the entity key for a media type
     */
    private static String typeName(int type) {
        // Any value other than the five handled types, including TYPE_OBJECT, falls back to
        // "OBJECT". The other keys match the entity names that addRows writes for each type.
        String ret = "OBJECT";
        switch (type) {
            case TYPE_TRACK:
                ret = "SONG";
                break;

            case TYPE_ALBUM:
                ret = "ALBUM";
                break;

            case TYPE_ARTIST:
                ret = "ARTIST";
                break;

            case TYPE_GENRE:
                ret = "GENRE";
                break;

            case TYPE_PLAYLIST:
                ret = "PLAYLIST";
                break;
        }
        return ret;
    }

    /**
     * Add media items matching the supplied map of type to name to the cursor
     */
    private MatrixCursor addMatchesForMap(HashMap<Integer, String> map, int numResults, Context context, MatrixCursor cursor) {
        // search for matches
        if (map != null && map.size() > 0) {
            // Get all tracks for the supplied matches
            if (map.containsKey(TYPE_TRACK)) {
                // The track branch takes priority. When the map also holds an artist or album,
                // both narrow the title search. For example, {TRACK: "yesterday", ARTIST: "beat"}
                // returns only tracks whose title and artist both match. Genre and playlist
                // entries are ignored whenever a track key is present.
                ArrayList<MediaItem> mediaItems = queryTracks(
                        /*track*/       (map.containsKey(TYPE_TRACK)) ? map.get(TYPE_TRACK) : null,
                        /*artist*/      (map.containsKey(TYPE_ARTIST)) ? map.get(TYPE_ARTIST) : null,
                        /*album*/       (map.containsKey(TYPE_ALBUM)) ? map.get(TYPE_ALBUM) : null,
                        numResults,
                        context);

                // add to cursor
                addRows(TYPE_TRACK, mediaItems, context, cursor);
            }

            // Check for matches to all albums under the supplied artist
            else if (map.containsKey(TYPE_ALBUM)) {
                // Reached only without a track key. An artist entry, if present, narrows the album
                // search by album artist.
                ArrayList<MediaItem> mediaItems = queryAlbums(
                        /*album*/       (map.containsKey(TYPE_ALBUM)) ? map.get(TYPE_ALBUM) : null,
                        /*artist*/      (map.containsKey(TYPE_ARTIST)) ? map.get(TYPE_ARTIST) : null,
                        numResults,
                        context);

                // add to cursor
                addRows(TYPE_ALBUM, mediaItems, context, cursor);
            }

            // Check for artist
            else if (map.containsKey(TYPE_ARTIST)) {
                // Only one branch of this chain runs, so an artist is searched on its own only
                // when neither a track nor an album key is present.
                ArrayList<MediaItem> mediaItems = queryArtists(map.get(TYPE_ARTIST), numResults, context);

                // add to cursor
                addRows(TYPE_ARTIST, mediaItems, context, cursor);
            }

            // Check for genre
            else if (map.containsKey(TYPE_GENRE)) {
                ArrayList<MediaItem> mediaItems = queryGenres(map.get(TYPE_GENRE), numResults, context);

                // add to cursor
                addRows(TYPE_GENRE, mediaItems, context, cursor);
            }

            // Check for playlists
            else if (map.containsKey(TYPE_PLAYLIST)) {
                ArrayList<MediaItem> mediaItems = queryPlaylists(map.get(TYPE_PLAYLIST), numResults, context);

                // add to cursor
                addRows(TYPE_PLAYLIST, mediaItems, context, cursor);
            }
        }

        // Returns the same cursor it was given. It is unchanged for a null or empty map, or when
        // no branch found matches.
        return cursor;
    }

    /**
     * Add media items to a cursor
     */
    private static MatrixCursor addRows(int type, ArrayList<MediaItem> mediaItems, Context context, MatrixCursor cursor) {
        // Default image
        String imageUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_play;

        // A null or empty list adds no rows, and the cursor is returned as it came in.
        if (mediaItems != null && mediaItems.size() > 0) {
            HashMap<String, String> entities;
            int totalMatches = mediaItems.size();

            for (int i = 0; i < totalMatches; i++) {
                // A fresh map for each item keeps one row's entities from leaking into the next.
                entities = new HashMap<String, String>();

                String title = "";
                String desc = "";
                String action = "";
                // Stays DEFAULT_PROFILE_VALUE (0) when the type matches none of the cases below.
                long profileValue = DEFAULT_PROFILE_VALUE;

                // The type must match the runtime class of every item in the list. Passing, for
                // example, TYPE_ALBUM with TrackItem objects throws ClassCastException at the
                // cast.
                switch (type) {
                    case TYPE_TRACK:
                        TrackItem track = (TrackItem) mediaItems.get(i);
                        title = track.getTitle();
                        desc = track.getArtist();
                        imageUri = track.getArtwork();
                        // The SONG entity carries the value read from MediaStore's DATA column in
                        // queryTracks, not the title. Playing a track is therefore keyed by that
                        // value.
                        entities.put("SONG", track.getUri());
                        profileValue = track.getProfileValue();
                        action = ACTION_PLAY_TRACK;
                        break;

                    case TYPE_ALBUM:
                        AlbumItem album = (AlbumItem) mediaItems.get(i);
                        title = album.getName();
                        // The description is built as count, space, then the localized label. For
                        // an album with 12 songs this gives "12 " followed by the ia_music_tracks
                        // string.
                        desc = album.getTrackCount() + " " + context.getString(R.string.ia_music_tracks);
                        imageUri = album.getArtwork();
                        entities.put("ALBUM", album.getName());
                        // Album rows carry both the album name and its artist in the entity map,
                        // so two albums with the same name are told apart by artist.
                        entities.put("ARTIST", album.getArtist());
                        profileValue = album.getProfileValue();
                        action = ACTION_PLAY_ALBUM;
                        break;

                    case TYPE_ARTIST:
                        ArtistItem artist = (ArtistItem) mediaItems.get(i);
                        title = artist.getName();
                        desc = artist.getTrackCount() + " " + context.getString(R.string.ia_music_tracks);
                        // Artist, genre and playlist rows never change imageUri. They keep the
                        // default play icon set before the loop.
                        entities.put("ARTIST", artist.getName());
                        profileValue = artist.getProfileValue();
                        action = ACTION_PLAY_ARTIST;
                        break;

                    case TYPE_GENRE:
                        GenreItem genre = (GenreItem) mediaItems.get(i);
                        title = genre.getName();
                        entities.put("GENRE", genre.getName());
                        profileValue = genre.getProfileValue();
                        action = ACTION_PLAY_GENRE;
                        break;

                    case TYPE_PLAYLIST:
                        PlaylistItem playlist = (PlaylistItem) mediaItems.get(i);
                        title = playlist.getName();
                        entities.put("PLAYLIST", playlist.getName());
                        profileValue = playlist.getProfileValue();
                        action = ACTION_PLAY_PLAYLIST;
                        break;
                }

                // Default art
                if (imageUri == null || imageUri.isEmpty()) {
                    // imageUri is declared outside the loop and overwritten for tracks and albums.
                    // A null or empty artwork value is replaced here, so every row gets an image.
                    imageUri = "android.resource://com.garrobex.universalsearch/" + R.drawable.act_play;
                }

                // add row
                cursor.addRow(new Object[]{
                        title, desc,
                        ContactSearchHelper.serializeEntities(entities),
                        action, imageUri, profileValue,
                        null
                });
            }
        }
        // The same cursor instance is returned, with one row added per item in list order.
        return cursor;
    }

    /**
     * Search for media items given a type, object and limit
     */
    private ArrayList<MediaItem> searchByType(int type, String obj, int numResults, Context context) {
        // Stays null for any type outside the five handled codes, TYPE_OBJECT included.
        ArrayList<MediaItem> items = null;

        switch (type) {
            case TYPE_TRACK:
                items = queryTracks(obj, null, null, numResults, context);
                break;

            case TYPE_ALBUM:
                items = queryAlbums(obj, null, numResults, context);
                break;

            case TYPE_ARTIST:
                items = queryArtists(obj, numResults, context);
                break;

            case TYPE_GENRE:
                items = queryGenres(obj, numResults, context);
                break;

            case TYPE_PLAYLIST:
                items = queryPlaylists(obj, numResults, context);
                break;
        }

        return items;
    }

    /**
     * Query tracks content provider given a initial set of filters
     */
    private ArrayList<MediaItem> queryTracks(String track, String artist, String album, int limit, Context context) {
        StringBuilder where = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<String>();

        // Build query
        where.append(MediaStore.Audio.Media.IS_MUSIC + " = 1 AND ");
        // The clause requiring the music flag to be 1 is always added first. The title, artist and
        // album filters are then joined after it, each one only when its argument is non-null.
        if (track != null) {
            where.append("(" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.TITLE + " LIKE ? )");
            // Two patterns match either a value that starts with the text or a word inside it that
            // starts with the text. For track "love", the arguments "love%" and "% love%" match
            // "Love Story" and "Endless Love" but not "Glove".
            whereArgs.add(track + WILDCARD);
            whereArgs.add(WILDCARD + " " + track + WILDCARD);
        }

        if (artist != null) {
            // The buffer already holds the music-flag clause at this point, so the length test is
            // true.
            if (where.length() > 0) {
                where.append(" AND ");
            }

            where.append("(" + MediaStore.Audio.Media.ARTIST + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? )");
            whereArgs.add(artist + WILDCARD);
            whereArgs.add(WILDCARD + " " + artist + WILDCARD);
        }

        if (album != null) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(" + MediaStore.Audio.Media.ALBUM + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ? )");
            whereArgs.add(album + WILDCARD);
            whereArgs.add(WILDCARD + " " + album + WILDCARD);
        }

        // look for tracks - looks for super set matches, MUST INCLUDE: title, album, album_id, artist, _data
        Uri queryUri = UriAuthorities.withAuthority(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");
        // The row limit is appended to the sort-order string after the localized collation, since
        // this query call has no separate limit parameter. A limit of 5 produces "title COLLATE
        // LOCALIZED ASC LIMIT 5".
        Cursor cursor = context.getContentResolver().query(
                queryUri,
                new String[] {
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA
                },
                where.toString(),
                whereArgs.toArray(new String[whereArgs.size()]),
                MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC LIMIT " + limit
        );

        // if track exists then add to cursor
        ArrayList<MediaItem> ret = null;
        // A null cursor from the resolver makes the method return null without reading anything.
        if (cursor != null) {
            // has tracks
            if (cursor.getCount() > 0) {
                // A cursor with no rows also yields null rather than an empty list, so callers
                // treat null as "no matches".
                ret = new ArrayList<MediaItem>();

                while (cursor.moveToNext()) {
                    TrackItem item = new TrackItem();

                    // set name
                    int index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    // getColumnIndex returns -1 for a column missing from the cursor. In that case
                    // the field is simply left null.
                    if (index > -1) {
                        item.setTitle(cursor.getString(index));
                    }

                    // set album
                    index = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    if (index > -1) {
                        item.setAlbum(cursor.getString(index));
                    }

                    // album art
                    index = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    if (index > -1) {
                        item.setArtwork(cursor.getString(index));
                    }

                    // artist
                    index = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    if (index > -1) {
                        item.setArtist(cursor.getString(index));
                    }

                    // file path
                    index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    if (index > -1) {
                        // The DATA column's string becomes the track's uri field, which addRows
                        // later sends as the SONG entity.
                        item.setUri(cursor.getString(index));
                    }

                    // update profile value
                    item.loadProfileValue(context, cursor);

                    // add to set
                    ret.add(item);
                }
            }

            // close cursor
            cursor.close();
        }

        // The cursor is closed before returning. Every value needed later has already been copied
        // into the TrackItem objects.
        return ret;
    }

    /**
     * Query album content provider given a initial set of filters
     */
    private ArrayList<MediaItem> queryAlbums(String album, String artist, int limit, Context context) {
        // Unlike queryTracks, no music-flag clause is added. With both filters null the selection
        // is an empty string, and whereArgs is an empty array.
        StringBuilder where = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<String>();

        // build query
        if (album != null) {
            where.append("(" + MediaStore.Audio.Albums.ALBUM + " LIKE ? OR " + MediaStore.Audio.Albums.ALBUM + " LIKE ? )");
            // The same prefix and word-prefix pair as in queryTracks, applied to the album name.
            whereArgs.add(album + WILDCARD);
            whereArgs.add(WILDCARD + " " + album + WILDCARD);
        }

        if (artist != null) {
            if (where.length() > 0) {
                where.append(" AND ");
            }

            where.append("(" + MediaStore.Audio.Albums.ARTIST + " LIKE ? OR " + MediaStore.Audio.Albums.ARTIST + " LIKE ? )");
            whereArgs.add(artist + WILDCARD);
            whereArgs.add(WILDCARD + " " + artist + WILDCARD);
        }

        // query albums in the system
        Uri queryUri = UriAuthorities.withAuthority(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");
        // The projection includes the song count and album art columns that addRows needs for the
        // description and image.
        Cursor cursor = context.getContentResolver().query(
                queryUri,
                new String[] {
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Albums.ALBUM_ART
                },
                where.toString(),
                whereArgs.toArray(new String[whereArgs.size()]),
                MediaStore.Audio.Albums.ALBUM + " COLLATE LOCALIZED ASC LIMIT " + limit
        );

        // if albums exists then add to cursor
        ArrayList<MediaItem> ret = null;
        if (cursor != null) {
            // has albums
            if (cursor.getCount() > 0) {
                ret = new ArrayList<MediaItem>();

                while (cursor.moveToNext()) {
                    AlbumItem item = new AlbumItem();

                    // set album name
                    int index = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                    if (index > -1) {
                        item.setName(cursor.getString(index));
                    }

                    // set album artist
                    index = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                    if (index > -1) {
                        item.setArtist(cursor.getString(index));
                    }

                    // track count
                    index = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                    if (index > -1) {
                        // The song count is read as a string and parsed. A null or non-numeric
                        // value makes Integer.parseInt throw NumberFormatException, which escapes
                        // this method.
                        item.setTrackCount(Integer.parseInt(cursor.getString(index)));
                    }

                    // album art
                    index = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if (index > -1) {
                        // The album art path is kept as read. addRows substitutes the default icon
                        // when it is null or empty.
                        item.setArtwork(cursor.getString(index));
                    }

                    // profile value
                    item.loadProfileValue(context, cursor);

                    // add to set
                    ret.add(item);
                }
            }

            // close cursor
            cursor.close();
        }

        return ret;
    }

    /**
     * Query artists content provider
     */
    private ArrayList<MediaItem> queryArtists(String artist, int limit, Context context) {
        ArrayList<MediaItem> ret = null;
        // A null artist or null context returns null without querying the resolver.
        if (artist != null && context != null) {
            // The two LIKE tests are the whole selection, so they need no surrounding parentheses.
            String where = MediaStore.Audio.Artists.ARTIST + " LIKE ? OR " + MediaStore.Audio.Artists.ARTIST + " LIKE ?";
            String[] whereArgs = new String[]{ artist + WILDCARD, WILDCARD + " " + artist + WILDCARD };

            // query artists in the system
            Uri queryUri = UriAuthorities.withAuthority(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");
            // Only the artist name and track count are projected. Artist rows therefore never
            // carry artwork.
            Cursor cursor = context.getContentResolver().query(
                    queryUri,
                    new String[]{
                            MediaStore.Audio.Artists.ARTIST,
                            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
                    },
                    where,
                    whereArgs,
                    MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED ASC LIMIT " + limit
            );

            // if artists exists then add to cursor
            if (cursor != null) {
                // has artists
                if (cursor.getCount() > 0) {
                    ret = new ArrayList<MediaItem>();

                    while (cursor.moveToNext()) {
                        ArtistItem item = new ArtistItem();

                        // set artist
                        int index = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                        if (index > -1) {
                            item.setName(cursor.getString(index));
                        }

                        // set track count
                        index = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                        if (index > -1) {
                            // The same parsing rule as the album song count: the track count
                            // column must hold digits, or parseInt throws.
                            item.setTrackCount(Integer.parseInt(cursor.getString(index)));
                        }

                        // profile value
                        item.loadProfileValue(context, cursor);

                        // add to set
                        ret.add(item);
                    }
                }

                // close cursor
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Query genre content provider
     */
    private ArrayList<MediaItem> queryGenres(String genre, int limit, Context context) {
        ArrayList<MediaItem> ret = null;
        // Returns null without querying when the genre text or context is null.
        if (genre != null && context != null) {
            String where = MediaStore.Audio.Genres.NAME + " LIKE ? OR " + MediaStore.Audio.Genres.NAME + " LIKE ? ";
            String[] whereArgs = new String[]{ genre + WILDCARD, WILDCARD + " " + genre + WILDCARD };

            // query genres in the system
            Uri queryUri = UriAuthorities.withAuthority(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");
            // Only the genre name is fetched. addRows gives genre rows an empty description and
            // the default icon.
            Cursor cursor = context.getContentResolver().query(
                    queryUri,
                    new String[]{ MediaStore.Audio.Genres.NAME },
                    where,
                    whereArgs,
                    MediaStore.Audio.Genres.NAME + " COLLATE LOCALIZED ASC LIMIT " + limit
            );

            // if genres exists then add to cursor
            if (cursor != null) {
                // has genres
                if (cursor.getCount() > 0) {
                    ret = new ArrayList<MediaItem>();

                    while (cursor.moveToNext()) {
                        GenreItem item = new GenreItem();

                        // set name
                        int index = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                        if (index > -1) {
                            item.setName(cursor.getString(index));
                        }

                        // profile value
                        item.loadProfileValue(context, cursor);

                        // add to set
                        ret.add(item);
                    }
                }

                // close cursor
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Query playlist content provider
     */
    private ArrayList<MediaItem> queryPlaylists(String playlist, int limit, Context context) {
        ArrayList<MediaItem> ret = null;
        // Returns null without querying when the playlist text or context is null.
        if (playlist != null && context != null) {
            String where = MediaStore.Audio.Playlists.NAME + " LIKE ? OR " + MediaStore.Audio.Playlists.NAME + " LIKE ?";
            String[] whereArgs = new String[]{ playlist + WILDCARD, WILDCARD + " " + playlist + WILDCARD };

            // query playlists in the system
            Uri queryUri = UriAuthorities.withAuthority(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");
            // Only the playlist name is fetched, sorted with the same localized collation and
            // limit as the other queries.
            Cursor cursor = context.getContentResolver().query(
                    queryUri,
                    new String[]{ MediaStore.Audio.Playlists.NAME },
                    where,
                    whereArgs,
                    MediaStore.Audio.Playlists.NAME + " COLLATE LOCALIZED ASC LIMIT " + limit
            );

            // if playlists exists then add to cursor
            if (cursor != null) {
                // has playlists
                if (cursor.getCount() > 0) {
                    ret = new ArrayList<MediaItem>();

                    while (cursor.moveToNext()) {
                        PlaylistItem item = new PlaylistItem();

                        // set name
                        int index = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                        if (index > -1) {
                            item.setName(cursor.getString(index));
                        }

                        // profile value
                        item.loadProfileValue(context, cursor);

                        // add to set
                        ret.add(item);
                    }
                }

                // close cursor
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * A non-static inner class, so instances can only be created from an instance of the enclosing
     * provider, as the query methods do. Each item holds the profile serial read alongside its
     * row.
     */
    private class MediaItem {

        // Profile value
        private long profileValue;

        // Type of item and score
        private int mType = TYPE_OBJECT;
        /**
         * The type defaults to TYPE_OBJECT and the score to 0. Neither is set by the query
         * methods.
         */
        private int score = 0;

        int getType() {
            return mType;
        }

        void setType(int newType) {
            mType = newType;
        }

        int getScore() {
            return score;
        }

        void setScore(int newScore) {
            score = newScore;
        }

        /**
         * Returns 0 until loadProfileValue has run, because the field starts at its Java default.
         */
        long getProfileValue() {
            return profileValue;
        }

        /**
         * Must be called while the cursor is still open and positioned on the row the item came
         * from. The query methods call it inside their moveToNext loops, before closing.
         */
        void loadProfileValue(Context context, Cursor cursor) {
            ProfileValue profile = ProfileManager.getProfileFromCursor(context, cursor);
            if (profile != null) {
                profileValue = profile.serialNumber;
            } else {
                profileValue = DEFAULT_PROFILE_VALUE;
            }
        }
    }

    /**
     * Each field is copied from one projected column in queryTracks and stays null when that
     * column is absent.
     */
    private class TrackItem extends MediaItem {

        private String title;
        private String artist;
        private String album;
        private String artwork;
        private String uri;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getAlbum() {
            return album;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public String getArtwork() {
            return artwork;
        }

        public void setArtwork(String artwork) {
            this.artwork = artwork;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }

    /**
     * trackCount stays 0 and the text fields stay null when their columns are missing from the
     * album cursor.
     */
    private class AlbumItem extends MediaItem {

        private String mName;

        private int trackCount;

        private String artist;

        private String artwork;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getArtwork() {
            return artwork;
        }

        public void setArtwork(String artwork) {
            this.artwork = artwork;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public int getTrackCount() {
            return trackCount;
        }

        public void setTrackCount(int trackCount) {
            this.trackCount = trackCount;
        }
    }

    /**
     * Filled only with a name and track count. addRows uses the name both as the row title and as
     * the ARTIST entity.
     */
    private class ArtistItem extends MediaItem {

        private String mName;

        private int trackCount;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public int getTrackCount() {
            return trackCount;
        }

        public void setTrackCount(int trackCount) {
            this.trackCount = trackCount;
        }
    }

    /**
     * Holds only the genre name, which serves as both the row title and the GENRE entity.
     */
    private class GenreItem extends MediaItem {

        private String mName;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }

    /**
     * Holds only the playlist name, which serves as both the row title and the PLAYLIST entity.
     */
    private class PlaylistItem extends MediaItem {

        private String mName;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }

    /**
     * Returns the supplied item unchanged.
     * @param context app context
     * @param cursor cursor the item was read from
     * @param item media item
     * @return the same item
     */
    private static MediaItem resolveItem(Context context, Cursor cursor, MediaItem item) {
        return item;
    }
}
