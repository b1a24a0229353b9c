// The device's calendar (the calendar provider, authority com.android.calendar): the Calendars table holds the
// device's own calendar, "Phone" (id 1, primary); the Events table takes what apps write: an insert gets the next row
// id, which ends the Uri it answers, and an update or a delete finds its row by the id that ends its Uri. Each change
// is printed as a line "[calendar] ...", so a start's log shows what the app put in the device's calendar.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Calendar extends ContentProvider {

    private static final String[] CALENDAR_COLUMNS = {Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.IS_PRIMARY};
    private static final Object[] PHONE = {1L, "Phone", 1};

    private final Map<Long, ContentValues> events = new TreeMap<>();
    private long lastId;

    /** Makes the calendar the device's calendar provider. */
    public static void install() {
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().get(0).equals("calendars")) {
            String[] columns = projection == null ? CALENDAR_COLUMNS : projection;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int column = java.util.Arrays.asList(CALENDAR_COLUMNS).indexOf(columns[i]);
                values[i] = column < 0 ? null : PHONE[column];
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(values);
            return cursor;
        }
        String[] columns = projection == null ? new String[]{Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION,
                Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> event : events.entrySet()) {
            if (uri.getPathSegments().size() > 1 && ContentUris.parseId(uri) != event.getKey()) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = columns[i].equals(Events._ID) ? event.getKey() : event.getValue().get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!uri.equals(Events.CONTENT_URI)) return null;
        events.put(++lastId, new ContentValues(values));
        print("added", lastId);
        return ContentUris.withAppendedId(Events.CONTENT_URI, lastId);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        if (!events.containsKey(id)) return 0;
        print("deleted", id);
        events.remove(id);
        return 1;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        if (!events.containsKey(id)) return 0;
        events.get(id).putAll(values);
        print("changed", id);
        return 1;
    }

    /** A line of the log: "[calendar] event ID added: TITLE, START to END, in calendar 1". */
    private void print(String change, long id) {
        ContentValues event = events.get(id);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        System.out.println("[calendar] event " + id + " " + change + ": " + event.getAsString(Events.TITLE) + ", "
                + time.format(new Date(event.getAsLong(Events.DTSTART))) + " to " + time.format(new Date(event.getAsLong(Events.DTEND)))
                + ", in calendar " + event.getAsString(Events.CALENDAR_ID));
    }
}
