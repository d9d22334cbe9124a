package com.garrobex.universalsearch.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.universalsearch.task.SearchTimeoutException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyword search over calendar instances from January 1st of the current year to December 31st of
 * the next year. postProcess collapses each recurring event to one row.
 */
public class CalendarSearchProvider extends CursorSearchAdapter {

    private static final String TAG = CalendarSearchProvider.class.getSimpleName();

    // Sort for a regular query; sort first on start-time and then on title
    private static final String SORT_BY_TIME = "begin ASC, title COLLATE LOCALIZED ASC";
    // Column indexes of the event projection, see getEventColumns()
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int INDEX_10 = 10;
    public static final int INDEX_11 = 11;
    public static final int INDEX_12 = 12;
    public static final int INDEX_13 = 13;
    public static final int INDEX_14 = 14;
    /**
     * Zero value compared against original_id to spot exception instances, and used as the default
     * profile serial number.
     */
    public static final int FLAG_NONE_INDEX = 0;
    // Sort used when a limit is given: upcoming events first, then the ones nearest to today
    private static final String SORT_BY_DAY_DIFF = "DIFF_DAYS_SIGNED ASC, DIFF_DAYS ASC, begin ASC, title COLLATE LOCALIZED ASC";

    /**
     * Number of distinct events kept in postProcess. It is -1 when no limit was given or it could
     * not be parsed, and only values above 0 take effect.
     */
    private int limit;
    private String limitText;
    private Context mContext;

    /**
     * Returns null for a blank keyword, or when the query fails with IllegalArgumentException or
     * is cancelled. The limit is not sent to the provider; it is applied later while collapsing
     * rows.
     */
    @Override
    public Cursor query(Context context, String query, String requestedLimit, String offset, CancellationSignal cancellationSignal) {

        mContext = context;
        Cursor cursor = null;

        // Trim space and skip empty keywords.
        if (null != query) {
            // A null keyword is kept and lists all instances in the range through the by-day URI.
            query = query.trim();
            if (query.length() == 0) {
                return cursor;
            }
        }

        String sortOrder = SORT_BY_TIME;
        limitText = requestedLimit;
        int parsedLimit = -1;
        if (limitText != null && !limitText.isEmpty()) {
            // Any non-empty limit switches to the day-distance sort, even one that fails to parse
            // and leaves the limit at -1.
            sortOrder = SORT_BY_DAY_DIFF;
            try {
                parsedLimit = Integer.valueOf(limitText);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "Unable to parse limit!", e);
            }
        }
        // Assigned from a local so each call resets the field, e.g. "abc" after "10" gives -1
        // rather than keeping 10.
        limit = parsedLimit;

        try {
            // Instances outside this range are never returned, however well they match.
            int startTime = getStartJulianDay();
            int endTime = getEndJulianDay();

            final Uri uri = buildInstancesUri(startTime, endTime, query);
            // This projection has no profile_value column; postProcess adds it to the result.
            cursor = mContext.getContentResolver().query(uri, getProjection(), getSelection(), null, sortOrder, cancellationSignal);

        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Illegal argument to Calendar keyword query ", e);
        } catch (OperationCanceledException e) {
            Logger.e(TAG, "OperationCanceledException! ", e);
        }

        return cursor;
    }

    /**
     * Closes the input cursor on every path and returns either a new filtered cursor or null. A
     * timeout throws SearchTimeoutException after closing, except when the input is already null
     * or closed, which returns null. Cancellation returns null.
     */
    @Override
    public Cursor postProcess(String mimeType,String keyword, Cursor cursor, CancellationSignal cancellationSignal){

        Cursor finalCursor = null;

        //if the result of this task is already timed out close the cursors and exit.
        if (timedOut) {
            if (cursor == null || cursor.isClosed()){
                return null;
            }
            cursor.close();
            throw new SearchTimeoutException("Search has timed out for mimetype: " + mimeType);
        }

        //if canceled
        if(cancellationSignal != null && cancellationSignal.isCanceled()) {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return finalCursor;
        }

        //If there is data, filter recurring events and put them into new cursor
        if (cursor != null && cursor.getCount() > 0) {
            // Result columns are the 15 query columns plus profile_value, in the order buildRow
            // fills its 16 slots.
            List<String> columns = getEventColumns();
            columns.add("profile_value");
            finalCursor = filterRecurringEvents(cursor, columns.toArray(new String[0]), cancellationSignal);
        }

        //if the result of this task is already timed out close the filtered cursor and exit.
        if (timedOut) {
            if (finalCursor != null && !finalCursor.isClosed()){
                finalCursor.close();
                throw new SearchTimeoutException("Search has timed out for mimetype: " + mimeType);
            }
        } else {
            //if canceled
            if(cancellationSignal != null && cancellationSignal.isCanceled()) {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }

            // Only logged for runs that were neither timed out nor cancelled.
            long elapsed = System.currentTimeMillis() - mStartTime;
            int count = finalCursor == null ? 0 : finalCursor.getCount();
            Logger.info(TAG, "Perf: Category: " + mimeType + " Time: " + elapsed + " Count: " + count + " Term: "
                    + Logger.sanitize("universalsearch", keyword));
        }

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return finalCursor;
    }

    /**
     * Counts distinct events, not cursor rows. A limit of 0 or below means no limit; with limit 5
     * the loop stops once a fifth event is stored.
     */
    private boolean isLimitReached(int size) {
        boolean hasLimit = (limit > 0);
        return (hasLimit && size >= limit);
    }

    /**
     * Iterates over the Calendar Instances cursor and keeps a single row per event.
     * For recurring events an occurrence from today on replaces one in the past,
     * and a later past occurrence replaces an earlier one.
     *
     * @param projection columns of the returned cursor
     * @return Cursor with one row per event
     */
    private Cursor filterRecurringEvents(Cursor cursor, String[] projection, CancellationSignal cancellationSignal) {

        final MatrixCursor finalCursor = new MatrixCursor(projection);

        // Set up a time object to compare start times with what day it is now.
        final long currentTimeInMillis = new Date().getTime();
        // Today is taken as a Julian day with a zero UTC offset, the same way getEventColumns
        // computes it for the sort columns.
        final int currentJulianDay = Time.getJulianDay(currentTimeInMillis, 0);

        // Keyed by event_id. Insertion order keeps the provider's sort order, so the first row
        // seen per event stays unless replaced below. With the day-distance sort, the first row of
        // a recurring event is its nearest upcoming occurrence, which no later past row can
        // replace.
        Map<Long, Object[]> dataWithLatestEventDay = new LinkedHashMap<Long, Object[]>();

        // An empty cursor yields an empty result cursor with the same columns.
        if (cursor.moveToFirst()) {
            do {
                if(timedOut){ //if the current task is already timed out just exit, result is not used.
                    break;
                }
                if(cancellationSignal != null && cancellationSignal.isCanceled()){
                    break;
                }
                // Column positions follow getEventColumns: 4 rrule, 6 event_id, 7 startDay, 9
                // allDay, 10 original_id.
                final Long eventId = cursor.getLong(6);
                final int eventJD = cursor.getInt(7);
                // A non-null rrule marks the event as recurring.
                final boolean isRecurring = cursor.getString(4) != null;
                final boolean isExceptionEvent = cursor.getLong(10) != FLAG_NONE_INDEX;
                final boolean isAllDay = cursor.getInt(9) == 1;
                final long hasAttendeeData = (cursor.getInt(11) == 0) ? EventFlags.NO_ATTENDEE_DATA : EventFlags.NONE;
                long eventFlag = hasAttendeeData | (isRecurring ? EventFlags.RECURRING : EventFlags.NONE) | (isAllDay ? EventFlags.ALL_DAY : EventFlags.NONE) | (isExceptionEvent ? EventFlags.EXCEPTION : EventFlags.NONE);

                ProfileValue profileValue =  ProfileManager.getProfileFromCursor(mContext, cursor);
                // 0 is stored when the profile cannot be read.
                long serialNumber = FLAG_NONE_INDEX;
                if(profileValue != null)
                {
                    serialNumber = profileValue.serialNumber;
                } else {
                    Logger.e(TAG, "Failed to retrieved the profile value from the cursor, default value 0 is used!");
                }

                if (isRecurring) {
                    //keep a single row per event
                    if(dataWithLatestEventDay.containsKey(eventId)){
                        Object[] latestData = dataWithLatestEventDay.get(eventId);
                        // Slot 7 holds startDay, boxed as an Integer by buildRow.
                        int jDay = (int)latestData[7];
                        // With today at Julian day 2460000: a stored 2459990 is replaced by
                        // 2460005, but a stored 2460003 is kept over 2460005.
                        if(eventJD >= currentJulianDay){ //this occurrence is today or later
                            //replace if the stored one is in the past

                            if(jDay < currentJulianDay){
                                dataWithLatestEventDay.remove(eventId); //remove first so that fresh info remains on latest position
                                dataWithLatestEventDay.put(eventId, buildRow(eventFlag, eventId, eventJD, serialNumber, cursor)); //replace value
                            }
                        } else {
                            // A stored 2459980 is replaced by 2459990, so the most recent past
                            // occurrence is kept.
                            if(jDay < eventJD){ //replace if stored one is earlier in the past
                                dataWithLatestEventDay.remove(eventId);
                                dataWithLatestEventDay.put(eventId, buildRow(eventFlag, eventId, eventJD, serialNumber, cursor));
                            }
                        }
                    } else{
                        dataWithLatestEventDay.put(eventId, buildRow(eventFlag, eventId, eventJD, serialNumber, cursor));
                    }
                } else { //since not recurring no need to check
                    dataWithLatestEventDay.put(eventId, buildRow(eventFlag, eventId, eventJD, serialNumber, cursor));
                }
                // Once reached, later rows are not read, including occurrences that would have
                // replaced a stored one.
                if (isLimitReached(dataWithLatestEventDay.size())) {
                    break;
                }
            } while (cursor.moveToNext());

            //build a cursor from findings
            Iterator<Map.Entry<Long, Object[]>> entries = dataWithLatestEventDay.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Long, Object[]> entry = entries.next();
                finalCursor.addRow(entry.getValue());
            }
        }
        Logger.info(TAG, "filterRecurringEvents() is finished with cursor size: " + cursor.getCount() + " and results size: " + finalCursor.getCount());

        return finalCursor;
    }




    /**
     * Builds one result row. Slot order must match the columns given to the MatrixCursor. Slot 4
     * carries EventFlags in place of rrule, so the rule text is not in the result.
     */
    private static Object[] buildRow(long eventFlag, Long eventId, int eventJD, long serialNumber, Cursor cursor) {
        Object[] row = new Object[16];

        row[0] = cursor.getString(0);// title
        row[1] = cursor.getString(1);// eventLocation
        row[2] = cursor.getLong(2);// begin
        row[3] = cursor.getLong(3);// end
        row[4] = eventFlag;// event flags
        row[5] = cursor.getLong(5);// _id
        row[6] = eventId;// event_id
        row[7] = eventJD;// startDay
        row[8] = cursor.getInt(8);// endDay
        row[9] = cursor.getInt(9);// allDay
        row[10] = cursor.getLong(10);// original_id
        row[11] = cursor.getInt(11);// hasAttendeeData
        row[12] = cursor.getInt(12);// hasAlarm
        row[13] = cursor.getInt(13);// DIFF_DAYS_SIGNED
        row[14] = cursor.getInt(14);// DIFF_DAYS
        row[15] = serialNumber;// profile value

        return row;
    }

    /**
     * Builds a Calendar Instances URI to be queried by ContentResolver
     *
     * @param startJulianDay first day of the range
     * @param endJulianDay last day of the range
     * @param keyword search keyword, or null for all instances
     * @return the instances uri
     */
    private static Uri buildInstancesUri(int startJulianDay, int endJulianDay, String keyword) {

        // A null keyword uses the by-day URI, otherwise the search-by-day URI. Either one is moved
        // to the unified calendar authority.
        Uri.Builder builder = UriAuthorities.withAuthority( keyword == null? CalendarContract.Instances.CONTENT_BY_DAY_URI : CalendarContract.Instances.CONTENT_SEARCH_BY_DAY_URI,
                                        "com.garrobex.unified.calendar.provider").buildUpon();
        // Start and end days become path segments in this order, followed by the keyword as an
        // encoded segment.
        ContentUris.appendId(builder, startJulianDay);
        ContentUris.appendId(builder, endJulianDay);

        if(keyword != null)
             builder.appendPath(keyword);

        Uri updatedUri = builder.build();
        return updatedUri;
    }

    /**
     * Returns a selection statement to be used to for querying Calendar Instances
     *
     * @return a selection statement
     */
    private static String getSelection() {
        // Keeps only visible calendars, and drops instances whose own attendee status is 2, which
        // CalendarContract defines as declined.
        return "visible=1 AND selfAttendeeStatus!=2";
    }

    /**
     * returns the projection to be used when querying Calendar Instances URI
     *
     * @return projection
     */
    private static String[] getProjection() {
        return getEventColumns().toArray(new String[0]);
    }

    /**
     * returns the event projection with the profile value column appended
     *
     * @return projection
     */
    private static String[] getProjectionWithProfile() {
        List<String> projection = getEventColumns();
        projection.add("profile_value");
        return projection.toArray(new String[0]);
    }

    /**
     * Gets the supported coloumns to be used in the specialized calendar event uri.
     *
     * @return List<String>
     */
    private static List<String> getEventColumns() {

        // A new mutable list per call, so callers can append profile_value without affecting
        // others.
        List<String> projection = new ArrayList<String>();
        projection.add(CalendarContract.Instances.TITLE);
        projection.add(CalendarContract.Instances.EVENT_LOCATION);
        projection.add(CalendarContract.Instances.BEGIN);
        projection.add(CalendarContract.Instances.END);
        projection.add(CalendarContract.Instances.RRULE);
        projection.add(CalendarContract.Instances._ID);
        projection.add(CalendarContract.Instances.EVENT_ID);
        projection.add(CalendarContract.Instances.START_DAY);
        projection.add(CalendarContract.Instances.END_DAY);
        projection.add(CalendarContract.Instances.ALL_DAY);
        projection.add(CalendarContract.Instances.ORIGINAL_ID);
        projection.add(CalendarContract.Instances.HAS_ATTENDEE_DATA);
        projection.add(CalendarContract.Instances.HAS_ALARM);

        // Set up a time object to compare start times with what day it is now.
        final long currentTimeInMillis = new Date().getTime();
        final int currentJulianDay = Time.getJulianDay(currentTimeInMillis, 0);


        // 13 and 14 are used to sort upcoming events first, nearest to today first
        projection.add("CASE WHEN (" + CalendarContract.Instances.START_DAY + " - " + currentJulianDay + ") >= 0 THEN 1 " +
                       "WHEN (" + CalendarContract.Instances.START_DAY + " - " + currentJulianDay + ") < 0" + " THEN 2 END " + "AS " +"DIFF_DAYS_SIGNED ");

        // With today at 2460000, startDay 2460003 gives 1 and 3, and startDay 2459998 gives 2 and
        // 2. Upcoming events therefore sort before past ones, each by distance from today. Today
        // is written into the SQL as a literal.
        projection.add("ABS(" + CalendarContract.Instances.START_DAY + " - " + currentJulianDay + ") AS DIFF_DAYS ");

        return projection;
    }

    /**
     * Returns the Julian day of January 1st of the current year
     */
    private static int getStartJulianDay(){
        final Time startTime = new Time(Time.getCurrentTimezone());
        startTime.setToNow();
        final Calendar startCal = Calendar.getInstance();
        // Subtracting the month index moves back to January of the same year, e.g. index 7 goes
        // back 7 months. The day is then set to 1, keeping the current time of day.
        startCal.add(Calendar.MONTH, startCal.get(Calendar.MONTH) * -1);
        startCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), 1);
        startTime.set(startCal.getTimeInMillis());
        // Converted in the default time zone, using that zone's offset for the chosen instant.
        final int startJulianDay = Time.getJulianDay(startTime.toMillis(false), startTime.gmtoff);

        Logger.info(TAG, "getStartTime() returned: " + startJulianDay);

        return startJulianDay;
    }

    /**
     * Returns the Julian day of December 31st of the next year
     */
    private static int getEndJulianDay(){
        final Time endTime = new Time(Time.getCurrentTimezone());
        endTime.setToNow();
        final Calendar endCal = Calendar.getInstance();
        // From month index m, adding 23 - m months lands in December of the next year, e.g. index
        // 7 adds 16. Day 31 always exists in December.
        endCal.add(Calendar.MONTH, (endCal.get(Calendar.MONTH) * -1) + 23);
        endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), 31);
        endTime.set(endCal.getTimeInMillis());
        final int endJulianDay = Time.getJulianDay(endTime.toMillis(false), endTime.gmtoff);

        Logger.info(TAG, "getEndTime() returned: " + endJulianDay);

        return endJulianDay;
    }

    /**
     * Holds flags for all the things a Calendar Event can be marked as.
     */
    public static final class EventFlags {
        public static final long NONE = 0;
        public static final long RECURRING = 1 << 0;
        public static final long ALL_DAY = 1 << 1;
        public static final long EXCEPTION = 1 << 2;
        public static final long HAS_ALARM = 1 << 3;
        public static final long NO_ATTENDEE_DATA = 1 << 4;
    }
}
