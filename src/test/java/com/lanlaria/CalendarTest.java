/*
 * Checks how events reach the device calendar. The Events settings pick the single calendar that
 * Calendar.install offers. A dated event queued through EventController then appears as one row in
 * the provider's Events table, with its title, start and calendar id. Deleting the event through
 * the same controller removes that row. The settings choice is made before the event is queued,
 * because the row is expected under the chosen calendar's id.
 */
package com.lanlaria;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.event.EventController;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import host.Calendar;
import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12's events and calendar: the Events settings list the device's calendar, and a dated event goes into the one chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class CalendarTest {

    @Test
    public void aDatedEventGoesIntoTheChosenCalendar() throws Exception {
        Devices.start();
        Calendar.install();
        // Both calendar permissions are granted before the settings screen lists calendars and
        // before an event is written into one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Devices.registerApp("3335512201");
        Devices.goOnline();

        // the Events settings: calendar use on, and the device's calendar chosen from the list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_profile).performClick();
        // Idling lets the profile click take effect before SettingsTest.open looks for the Events
        // entry.
        ShadowLooper.idleMainLooper();
        SettingsTest.open(main, R.string.events);
        // Calendar use is switched on first, then the calendar row is tapped to open the chooser.
        main.findViewById(R.id.switch_event).performClick();
        main.findViewById(R.id.elencoeventirow).performClick();
        // Idling lets the chooser dialog show before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog calendars = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, calendars.getListView().getCount());
        // The list has one entry, so position 0 is the device calendar; no view or id is needed
        // for the click.
        calendars.getListView().performItemClick(null, 0, 0);
        assertEquals("Phone", ((TextView) main.findViewById(R.id.cal)).getText().toString());

        // an event with a date, as the event form sends it: it is in that calendar, and goes with the event
        AppPreferences.getInstance().setLocation(EventTest.here());
        HashMap<String, String> form = EventTest.form("Cena");
        // The start time is sent through the API format and read back, so it holds only what that
        // format keeps. If, for example, seconds were kept but milliseconds dropped, a start
        // ending in 123 ms would become 000 ms and would then match the exact DTSTART compared
        // below. 86400000 ms is one day ahead.
        Date start = DateHelper.parseApiDateTime(DateHelper.formatApiDateTime(new Date(System.currentTimeMillis() + 86400000L)));
        form.put("hasDate", "1");
        form.put("date_start", DateHelper.formatApiDateTime(start));
        // 7200000 ms puts the end two hours after the start.
        form.put("date_end", DateHelper.formatApiDateTime(new Date(start.getTime() + 7200000L)));
        // Stays null until the callback runs. On failure it is set to a blank Event, so the wait
        // ends and the calendar assertions fail.
        AtomicReference<Event> created = new AtomicReference<>();
        EventController.getInstance(main).queueCreateEventForContacts(new ArrayList<>(), 0, form,
                EventTest.result((ok, event) -> created.set(ok ? event : new Event())));
        Devices.waitFor(() -> created.get() != null);
        try (Cursor events = main.getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            // The cursor is moved to its first row before any column is read.
            events.moveToFirst();
            assertEquals(1, events.getCount());
            assertEquals("Cena", events.getString(events.getColumnIndex(Events.TITLE)));
            assertEquals(start.getTime(), events.getLong(events.getColumnIndex(Events.DTSTART)));
            // "1" is the id expected for the calendar chosen from the list.
            assertEquals("1", events.getString(events.getColumnIndex(Events.CALENDAR_ID)));
        }
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        // The event is deleted by the id the create call returned, and the callback records
        // whether it worked.
        EventController.getInstance(main).queueDeleteEvent(created.get().getId(), EventTest.result((ok, event) -> deleted.set(ok)));
        Devices.waitFor(() -> deleted.get() != null);
        try (Cursor events = main.getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            // No rows remain, so deleting the event also removed its calendar entry.
            assertEquals(0, events.getCount());
        }
    }
}
