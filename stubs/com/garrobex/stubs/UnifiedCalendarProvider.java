/*
 * Stand-in for the unified calendar app's provider (com.garrobex.unified.calendar.provider):
 * instances/searchbyday/&lt;startDay&gt;/&lt;endDay&gt;/&lt;term&gt; answers the instances within the
 * Julian day range whose title or location has a word starting with the term; whenbyday without a
 * term answers the whole range. Rows go in through insert(content://…/instances).
 */
package com.garrobex.stubs;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UnifiedCalendarProvider extends SqliteSourceProvider {

    public static final String AUTHORITY = "com.garrobex.unified.calendar.provider";

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE instances (_id INTEGER PRIMARY KEY, title TEXT, eventLocation TEXT, begin INTEGER,"
                        + " end INTEGER, rrule TEXT, event_id INTEGER, startDay INTEGER, endDay INTEGER,"
                        + " allDay INTEGER DEFAULT 0, original_id INTEGER DEFAULT 0, hasAttendeeData INTEGER DEFAULT 0,"
                        + " hasAlarm INTEGER DEFAULT 0, visible INTEGER DEFAULT 1, selfAttendeeStatus INTEGER DEFAULT 0,"
                        + " profile_id INTEGER DEFAULT 0)"
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        args.add(segments.get(3));
        args.add(segments.get(2));
        String match = "startDay <= ? AND endDay >= ?";
        if (segments.size() > 4) {
            match += " AND (" + wordMatch(segments.get(4), new String[] {"title", "eventLocation"}, args) + ")";
        }
        return select("instances", projection, selection, selectionArgs, match, args.toArray(new String[0]),
                sortOrder, null);
    }
}
