/*
 * Mirrors app events into the device calendar through the CalendarContract provider, and lists the
 * calendars the user can pick. Insert, update and delete first read two user settings from Realm
 * through loadCalendarConfig. They act only when both calendar permissions are granted and the
 * Event_Use_Calendar setting equals ConfigUserBoolean.True. Insert and update also need a
 * non-empty Default_Calendar_Id. If a condition fails, the call does nothing.
 */
package com.lanlaria.helper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.lanlaria.AppInitializer;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.Event;
import com.lanlaria.permission.PermissionHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarHelper {

    /**
     * Both read and write must be granted. If either is missing, getCalendars returns an empty
     * map, insertEvent returns 0, and update and delete skip their work.
     */
    public static boolean hasCalendarPermissions() {
        return PermissionHelper.isGranted(AppInitializer.getContext(), Manifest.permission.WRITE_CALENDAR) &&
                PermissionHelper.isGranted(AppInitializer.getContext(), Manifest.permission.READ_CALENDAR);
    }

    /**
     * Reads only the two calendar settings. Neither key is in UserConfigHelper's default set, so
     * both stay absent until saved, and calendar sync stays off until then.
     */
    private static Map<String, String> loadCalendarConfig(Realm realm){
        List<Constants.ConfigUserKey> configUserKeys = new ArrayList<>();
        configUserKeys.add(Constants.ConfigUserKey.Default_Calendar_Id);
        configUserKeys.add(Constants.ConfigUserKey.Event_Use_Calendar);
        return UserConfigHelper.getConfigs(configUserKeys,realm);
    }

    /**
     * Returns calendar id mapped to display name, both as strings. The map is empty without
     * permissions, when the query gives a null cursor, or when there are no rows. Keying by id
     * keeps calendars with the same name apart.
     */
    public static Map<String,String> getCalendars(ContentResolver contentResolver){
        Map<String,String> calendars = new HashMap<>();
        if(hasCalendarPermissions()){
            String projection[] = {
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.IS_PRIMARY
            };
            Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");

            Cursor managedCursor = contentResolver.query(calendarsUri, projection, null, null, null);
            if (managedCursor == null) return calendars;
            if (managedCursor.moveToFirst()) {
                String calName;
                String calID;
                // Column indexes are looked up once by projection name and then reused for every
                // row.
                int isPrimaryColumn = managedCursor.getColumnIndex(projection[2]);
                int nameColumn = managedCursor.getColumnIndex(projection[1]);
                int idColumn = managedCursor.getColumnIndex(projection[0]);
                do {
                    calName = managedCursor.getString(nameColumn);
                    calID = managedCursor.getString(idColumn);
                    Log.d("CALENDARIO","id: "+calID+", name:"+calName+", primary:"+isPrimaryColumn);
                    calendars.put(calID,calName);
                } while (managedCursor.moveToNext());
            }
            // Closed only on the non-null path, because the early return above has no cursor to
            // close.
            managedCursor.close();
        }
        return calendars;
    }

    /**
     * Returns the new provider event id, parsed from the last segment of the inserted row's URI.
     * It returns 0 when sync is off, when a permission or the calendar id is missing, or when the
     * insert gives no URI. Start and end are stored as epoch milliseconds, and the zone as the
     * device's default zone id.
     */
    public static long insertEvent(Event event, Realm realm,ContentResolver contentResolver){
        Map<String, String> calendarConfig = loadCalendarConfig(realm);
        String calId = calendarConfig.get(Constants.ConfigUserKey.Default_Calendar_Id.toString());
        // A missing setting counts as false. Only a value equal to the string of
        // ConfigUserBoolean.True turns sync on.
        Boolean useCal = calendarConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString()) != null ? calendarConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString()).equals(Constants.ConfigUserBoolean.True.toString()) : false;
        long eventId = 0;
        if(hasCalendarPermissions() && (calId != null && !calId.isEmpty()) && useCal ){
            ContentValues values = new ContentValues();

            values.put(CalendarContract.Events.DTSTART, event.getStart_date().getTime());
            values.put(CalendarContract.Events.DTEND, event.getEnd_date().getTime());
            values.put(CalendarContract.Events.TITLE, event.getSubject());
            values.put(CalendarContract.Events.DESCRIPTION,"EVENTO CREATO CON MEETLY: "+event.getDesc());
            values.put(CalendarContract.Events.CALENDAR_ID, calId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (uri != null) eventId = Long.parseLong(uri.getLastPathSegment());
        }
        return eventId;
    }

    /**
     * Rewrites the same columns as insertEvent on the row addressed by the event's system id, read
     * as a long. The count of updated rows is not used.
     */
    public static void updateEvent(Event event, Realm realm,ContentResolver contentResolver){
        Map<String, String> calendarConfig = loadCalendarConfig(realm);
        String calId = calendarConfig.get(Constants.ConfigUserKey.Default_Calendar_Id.toString());
        Boolean useCal = calendarConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString()) != null ? calendarConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString()).equals(Constants.ConfigUserBoolean.True.toString()) : false;
        if(hasCalendarPermissions() && (calId != null && !calId.isEmpty()) && useCal ){
            ContentValues values = new ContentValues();

            values.put(CalendarContract.Events.DTSTART, event.getStart_date().getTime());
            values.put(CalendarContract.Events.DTEND, event.getEnd_date().getTime());
            values.put(CalendarContract.Events.TITLE, event.getSubject());
            values.put(CalendarContract.Events.DESCRIPTION,"Meetly: "+event.getDesc());
            values.put(CalendarContract.Events.CALENDAR_ID, calId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            Uri updateUri;
            updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(event.getSystemID()));

            contentResolver.update(updateUri, values, null, null);
        }

    }

    /**
     * Deletes by provider row id. It needs only the permissions and the sync setting, not a
     * calendar id, because the row is addressed directly.
     */
    public static void deleteEvent(String eventSystemId,Realm realm,ContentResolver contentResolver){
        Map<String, String> calendarConfig = loadCalendarConfig(realm);
        Boolean useCal = calendarConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString()) != null ? calendarConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString()).equals(Constants.ConfigUserBoolean.True.toString()) : false;
        if(hasCalendarPermissions() && useCal ){
            Uri deleteUri;
            deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(eventSystemId));

            contentResolver.delete(deleteUri, null, null);


        }

    }
}
