/*
 * Event settings screen covering who may send events, whether events go into a device calendar,
 * and which calendar. Settings live in user configs in the Realm database, and loadSettings reads
 * them afresh on every call. onCreateView sets the calendar switch from the stored flag and both
 * calendar permissions, then installs a listener that saves the flag. Turning the switch on asks
 * for calendar permission, and onRequestPermissionsResult either completes or undoes that change.
 * The two row clicks open single-choice dialogs that save the chosen filter or calendar id.
 */
package com.lanlaria.activities.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.CalendarHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventSettingsFragment extends Fragment {

    // region Fields

    @BindView(R.id.switch_event)
    Switch eventSwitch;
    @BindView(R.id.eventida)
    TextView eventsByText;
    @BindView(R.id.cal)
    TextView calText;
    @BindView(R.id.elencoeventirow)
    View calendariRow;

    private Unbinder unbinder;
    /**
     * Maps calendar id to display name and is loaded once in onCreateView. calendariRowClick needs
     * its iteration order to stay the same between building the dialog list and handling the
     * click.
     */
    private Map<String, String> calendars;

    // endregion

    // region Fragment Lifecycle

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_event, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        Map<String, String> userConfig = loadSettings();

        // Fills the label from the stored filter; a missing filter is shown as All.
        updateEventsByText(eventsByText);

        String useCalString = userConfig.get(Constants.ConfigUserKey.Event_Use_Calendar.toString());
        // True only when the stored value equals the True string. A null or empty value means no
        // calendar is used.
        boolean useCal = useCalString != null && !useCalString.isEmpty() && useCalString.equals(Constants.ConfigUserBoolean.True.toString());

        this.calendars = CalendarHelper.getCalendars(getContext().getContentResolver());

        // The name is inverted: the value is true when the switch should be off. Example: useCal
        // true, WRITE_CALENDAR granted and READ_CALENDAR denied gives true, so the switch starts
        // off.
        boolean isChecked = !useCal
                || !PermissionHelper.isGranted(getContext(), Manifest.permission.WRITE_CALENDAR)
                || !PermissionHelper.isGranted(getContext(), Manifest.permission.READ_CALENDAR);

        this.eventSwitch.setChecked(!isChecked);

        // This first listener only shows or hides the calendar row. That way the setChecked(false)
        // below hides the row without saving anything.
        this.eventSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
           @Override
           public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
               calendariRow.setVisibility(eventSwitch.isChecked() ? View.VISIBLE : View.GONE);
           }
       });
        // Sets the row once for the starting state, because setChecked above ran before any
        // listener was attached.
        this.calendariRow.setVisibility(this.eventSwitch.isChecked() ? View.VISIBLE : View.GONE);

        if(useCal) {
            String calId = userConfig.get(Constants.ConfigUserKey.Default_Calendar_Id.toString());
            if (calId != null && !calId.isEmpty()) {
                // Shows the name whose key equals the stored id. If no calendar matches, calText
                // keeps its current text.
                for (Map.Entry<String, String> calendar : calendars.entrySet()) {
                    if (calendar.getKey().equals(calId)) calText.setText(calendar.getValue());
                }
            } else {
                // The flag is set but no calendar was chosen, so the flag is reset to False and
                // the switch turned off.
                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Use_Calendar, Constants.ConfigUserBoolean.False.toString(), RealmManager.getDb());
                eventSwitch.setChecked(false);
            }
        }

        // Replaces the listener above. From here on, toggles also save the config.
        this.eventSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
               calendariRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
               if(isChecked)
               {
                   // When requestCalendar returns true, the flag is saved at once. Otherwise the
                   // save waits for onRequestPermissionsResult.
                   if(PermissionHelper.requestCalendar(EventSettingsFragment.this)) {
                       UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Use_Calendar, Constants.ConfigUserBoolean.True.toString(), RealmManager.getDb());
                   }
               }
               else
               {
                   UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Use_Calendar, Constants.ConfigUserBoolean.False.toString(), RealmManager.getDb());
               }
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        boolean isGranted = permissions.length > 0;
        switch (requestCode) {
            case 100:
                // All results are ANDed, e.g. [GRANTED, DENIED] gives false. An empty array, from
                // an interrupted request, gives false.
                for(int i=0; i<permissions.length; i++){
                    isGranted = isGranted & grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                if(isGranted) {
                    // The flag is saved only if the switch is still on when the result arrives.
                    if(eventSwitch.isChecked())
                        UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Use_Calendar, Constants.ConfigUserBoolean.True.toString(), RealmManager.getDb());
                } else {
                    // Unchecking fires the second listener, which hides the row and saves False.
                    eventSwitch.setChecked(false);
                }
                break;
        }
    }

    /**
     * Reads the three event keys in one call. The result is keyed by each key's toString(), and
     * callers check entries for null.
     */
    private Map<String, String> loadSettings() {
        List<Constants.ConfigUserKey> configs = new ArrayList<>();
        configs.add(Constants.ConfigUserKey.Event_Allowed_From);
        configs.add(Constants.ConfigUserKey.Default_Calendar_Id);
        configs.add(Constants.ConfigUserKey.Event_Use_Calendar);
        return UserConfigHelper.getConfigs(configs, RealmManager.getDb());
    }

    @OnClick
    void eventiRowClick(){
        Map<String, String> userConfig = loadSettings();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.seleziona));

        // Maps the stored filter to a dialog row: null or All is 0, Contacts is 1, Selected is 2,
        // and any other value is 3. This order must match Constants.FILTER_LABELS and the switch
        // below.
        int item = userConfig.get(Constants.ConfigUserKey.Event_Allowed_From.toString()) == null
                || userConfig.get(Constants.ConfigUserKey.Event_Allowed_From.toString()).equals(Constants.ConfigUserFilter.All.toString()) ? 0 :
                userConfig.get(Constants.ConfigUserKey.Event_Allowed_From.toString()).equals(Constants.ConfigUserFilter.Contacts.toString()) ? 1 :
                userConfig.get(Constants.ConfigUserKey.Event_Allowed_From.toString()).equals(Constants.ConfigUserFilter.Selected.toString()) ? 2 : 3;
        builder.setSingleChoiceItems(AppResources.getStrings(getContext(), Constants.FILTER_LABELS), item,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Each row index saves its own filter. Any other index saves nothing, but
                        // the label is still refreshed.
                        switch (item){
                            case 0:
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Allowed_From, Constants.ConfigUserFilter.All.toString(), RealmManager.getDb());
                                break;
                            case 1:
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Allowed_From, Constants.ConfigUserFilter.Contacts.toString(), RealmManager.getDb());
                                break;
                            case 2:
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Allowed_From, Constants.ConfigUserFilter.Selected.toString(), RealmManager.getDb());
                                break;
                            case 3:
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Event_Allowed_From, Constants.ConfigUserFilter.NoOne.toString(), RealmManager.getDb());
                                break;
                        }
                        updateEventsByText(eventsByText);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @OnClick
    void calendariRowClick(){
        List<CharSequence> calendarList = new ArrayList<>();
        Map<String, String> userConfig = loadSettings();
        // Stays 0 when no calendar key equals the stored id, so the first calendar is preselected.
        int selected = 0;
        int i = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.seleziona));

        for (Map.Entry<String, String> calendar : calendars.entrySet()) {
            calendarList.add(calendar.getValue());
            // Example: with entries a→Work and b→Home and stored id b, selected becomes 1.
            if(calendar.getKey().equals(userConfig.get(Constants.ConfigUserKey.Default_Calendar_Id.toString()))) selected = i;
            i++;
        }
        builder.setSingleChoiceItems(calendarList.toArray(new CharSequence[calendarList.size()]), selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Walks the map again to find the item-th entry, so positions match the
                        // list built above only while calendars is unchanged. Choosing 0 in the
                        // example shows Work and saves a.
                        int i = 0;
                        for (Map.Entry<String, String> calendar : calendars.entrySet()) {
                            if(i == item) {
                                calText.setText(calendar.getValue());
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Default_Calendar_Id, calendar.getKey(), RealmManager.getDb());
                            }
                            i++;
                        }

                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    private void updateEventsByText(TextView textView) {

        Map<String, String> configs = loadSettings();
        String eventByUserKey = configs.get(Constants.ConfigUserKey.Event_Allowed_From.toString());
        if(eventByUserKey == null) {
            eventByUserKey = Constants.ConfigUserFilter.All.toString();
        }

        // Uses the same mapping as eventiRowClick. All, Contacts and Selected take labels 0 to 2,
        // and any other value takes label 3.
        if(eventByUserKey.equals(Constants.ConfigUserFilter.All.toString())) textView.setText(getString(Constants.FILTER_LABELS[0]));
        else if(eventByUserKey.equals(Constants.ConfigUserFilter.Contacts.toString())) textView.setText(getString(Constants.FILTER_LABELS[1]));
        else if(eventByUserKey.equals(Constants.ConfigUserFilter.Selected.toString())) textView.setText(getString(Constants.FILTER_LABELS[2]));
        else textView.setText(getString(Constants.FILTER_LABELS[3]));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views and click listeners bound in onCreateView.
        unbinder.unbind();
    }

    // endregion

}
