/*
 * Shows and edits the user's ping settings, which are read from Realm through UserConfigHelper
 * into the map config. Range and duration are written to Realm as soon as one is chosen. The
 * autopong message, recipient filter and expiry stay only in config until the user presses back.
 * handleBackPress then calls saveAutopong, which checks the edits and sends them to the server
 * with setAutopong or unsetAutopong; the autopong keys reach Realm only when the server accepts. A
 * delete button runs PingHelper.deleteAllPings in a Realm transaction and closes the activity.
 */
package com.lanlaria.activities.settings;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.common.Constants.ConfigUserBoolean;
import com.lanlaria.base.common.Constants.ConfigUserFilter;
import com.lanlaria.base.common.Constants.ConfigUserKey;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.database.RealmManager;
import com.lanlaria.delegates.BadgeCounter;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.model.Contacts;
import com.lanlaria.ping.PingHelper;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import io.realm.RealmResults;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fields marked BindView are set by ButterKnife.bind in onCreateView and cleared by unbind in
 * onDestroyView, so they may be used only between those two calls.
 */
public class PingSettingsFragment extends Fragment implements BackPressHandler {
    private Unbinder unbinder;

    @BindView(R.id.durata)
    TextView durataText;

    @BindView(R.id.raggio)
    TextView raggioText;

    @BindView(R.id.autopong_message)
    TextView apMessageText;

    @BindView(R.id.autopongattivo)
    TextView apAttivoText;

    @BindView(R.id.autopongchi)
    TextView apChiText;

    @BindView(R.id.autopongrowchi)
    View apRowChi;

    @BindView(R.id.attivorow)
    View attivoRow;

    @BindView(R.id.switch_autopong)
    Switch autopongSwitch;

    /**
     * Working copy of the ping keys, filled by loadConfig in onCreateView and edited by the
     * listeners. Autopong entries written here stay unsaved until saveAutopong's server call
     * succeeds.
     */
    private Map<String, String> config;
    /**
     * Set once the server has accepted the autopong settings, so the next back press leaves.
     */
    private boolean saved = false;
    private Boolean autopongActive;

    /**
     * saveAutopong refuses the Selected recipient filter while this list is empty.
     */
    private List<Contacts> contacts = new ArrayList<>();
    /**
     * Ids sent to the server as one comma-joined string. They are rebuilt from Realm only for the
     * Contacts filter and are otherwise sent as they stand.
     */
    private List<String> contactIds = new ArrayList<>();

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_ping, container, false);
        unbinder = ButterKnife.bind(this, view);

        config = loadConfig();

        apMessageText.setText(config.get(ConfigUserKey.Ping_Autopong_Message.toString()));

        // An absent or empty filter falls back to All both for the label and in config, so a save
        // sends All unless the user picks another filter.
        String pingTo = config.get(ConfigUserKey.Ping_Autopong_To.toString());
        if (pingTo == null || pingTo.isEmpty()) {
            pingTo = ConfigUserFilter.All.toString();
            config.put(ConfigUserKey.Ping_Autopong_To.toString(), ConfigUserFilter.All.toString());
        }

        Date date = null;
        String stringDate = config.get(ConfigUserKey.Ping_Autopong_Valid.toString());

        // A stored expiry is parsed. When none is stored, the default is two hours from now, e.g.
        // opening at 14:30 gives 16:30. That default is written into config in API format so that
        // a later save sends it.
        if (stringDate != null && !stringDate.isEmpty()) {
            try {
                date = DateHelper.parseApiDateTime(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.HOUR_OF_DAY, 2);
            date = c.getTime();

            config.put(ConfigUserKey.Ping_Autopong_Valid.toString(), DateHelper.formatApiDateTime(date));
        }
        apAttivoText.setText(DateHelper.formatShortDateTime(date));

        // Labels follow the order of ALLOWED_FROM_IDS: All uses index 0, Contacts uses index 1,
        // and any other filter uses index 2.
        if (pingTo.equals(ConfigUserFilter.All.toString())) {
            apChiText.setText(getString(Constants.ALLOWED_FROM_IDS[0]));
        } else if (config.get(ConfigUserKey.Ping_Autopong_To.toString()).equals(ConfigUserFilter.Contacts.toString())) {
            apChiText.setText(getString(Constants.ALLOWED_FROM_IDS[1]));
        } else {
            apChiText.setText(getString(Constants.ALLOWED_FROM_IDS[2]));
        }

        // String.valueOf turns a missing value into "null", which matches no case and leaves
        // rangeIndex at -1, so the label keeps its layout text. The four values map in order onto
        // RANGE_OPTION_IDS, e.g. "5000" gives index 2.
        String range = config.get(ConfigUserKey.Ping_Range.toString());
        int rangeIndex = -1;
        switch (String.valueOf(range)) {
            case "500":
                rangeIndex = 0;
                break;
            case "1000":
                rangeIndex = 1;
                break;
            case "5000":
                rangeIndex = 2;
                break;
            case "10000":
                rangeIndex = 3;
                break;
        }
        switch (rangeIndex) {
            case 0:
                raggioText.setText(Constants.RANGE_OPTION_IDS[0]);
                break;
            case 1:
                raggioText.setText(Constants.RANGE_OPTION_IDS[1]);
                break;
            case 2:
                raggioText.setText(Constants.RANGE_OPTION_IDS[2]);
                break;
            case 3:
                raggioText.setText(Constants.RANGE_OPTION_IDS[3]);
                break;
        }

        // Same mapping for duration onto DURATION_OPTION_IDS, e.g. "15" gives index 2. An unknown
        // or missing value leaves the label untouched.
        String duration = config.get(ConfigUserKey.Ping_Duration.toString());
        int durationIndex = -1;
        switch (String.valueOf(duration)) {
            case "5":
                durationIndex = 0;
                break;
            case "10":
                durationIndex = 1;
                break;
            case "15":
                durationIndex = 2;
                break;
            case "20":
                durationIndex = 3;
                break;
        }
        switch (durationIndex) {
            case 0:
                durataText.setText(Constants.DURATION_OPTION_IDS[0]);
                break;
            case 1:
                durataText.setText(Constants.DURATION_OPTION_IDS[1]);
                break;
            case 2:
                durataText.setText(Constants.DURATION_OPTION_IDS[2]);
                break;
            case 3:
                durataText.setText(Constants.DURATION_OPTION_IDS[3]);
                break;
        }

        // Toggling only shows or hides the autopong rows. The on or off state reaches the server
        // only through saveAutopong when leaving.
        autopongSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setAutopongRowsVisible(isChecked);
        });
        // Each text change copies the whole message into config, so config holds what is on screen
        // when saveAutopong reads it.
        apMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                config.put(ConfigUserKey.Ping_Autopong_Message.toString(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The listener is registered first so setChecked updates the rows, but CompoundButton
        // calls it only on an actual state change. The explicit setAutopongRowsVisible call covers
        // a switch that is already in that state.
        if (ConfigUserBoolean.True.toString().equals(config.get(ConfigUserKey.Ping_Autopong.toString()))) {
            autopongSwitch.setChecked(true);
            setAutopongRowsVisible(true);
        } else {
            autopongSwitch.setChecked(false);
            setAutopongRowsVisible(false);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. The binding throws if unbind runs twice, so it is called here
        // once per created view.
        unbinder.unbind();
    }

    @Override
    public boolean handleBackPress() {
        // The first press saves and stays while the server call runs; its success callback marks
        // the settings saved and presses back again, and that press leaves the screen.
        if (saved) {
            return true;
        }
        saveAutopong();
        return false;
    }
    //endregion

    //region Click listeners
    @OnClick(R.id.attivorow)
    void attivoRowClick() {
        // The picker opens at the current time, not at the stored expiry. A picked date updates
        // both the label and the API-format value in config. Errors are ignored, which leaves both
        // unchanged.
        new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                .setInitialDate(new Date())
                .setTimeEnabled(true)
                .setIs24HourTime(true)
                .setIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .build()
                .show()
                .subscribe(date -> {
                    apAttivoText.setText(DateHelper.formatShortDateTime(date));
                    config.put(ConfigUserKey.Ping_Autopong_Valid.toString(), DateHelper.formatApiDateTime(date));
                }, err -> {
                });
    }

    @OnClick(R.id.raggiorow)
    void raggioRowClick() {
        // The preselection comes from Realm rather than config, so it shows the stored range. An
        // unknown value falls back to the first option, because selected starts at 0.
        Map<String, String> configs = loadConfig();
        String range = configs.get(ConfigUserKey.Ping_Range.toString());
        int selected = 0;
        switch (String.valueOf(range)) {
            case "500":
                selected = 0;
                break;
            case "1000":
                selected = 1;
                break;
            case "5000":
                selected = 2;
                break;
            case "10000":
                selected = 3;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.seleziona));
        // Item order must match the cases in setRangeFromIndex, since the tapped index is passed
        // straight to it.
        builder.setSingleChoiceItems(AppResources.getStrings(getContext(), Constants.RANGE_OPTION_IDS),
                selected,
                (dialogInterface, index) -> {
                    setRangeFromIndex(index);
                    dialogInterface.dismiss();
                });
        builder.show();
    }

    @OnClick(R.id.autopongrowchi)
    void chiRowClick() {
        loadConfig();
        // The preselection reads config, which holds any unsaved recipient choice. A null value
        // counts as All.
        String autopongTo = config.get(ConfigUserKey.Ping_Autopong_To.toString());
        int selected = 0;
        if (autopongTo == null || autopongTo.equals(Constants.ConfigUserFilter.All.toString())) {
            selected = 0;
        } else if (autopongTo.equals(Constants.ConfigUserFilter.Contacts.toString())) {
            selected = 1;
        } else {
            selected = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.autopong));

        builder.setSingleChoiceItems(AppResources.getStrings(getContext(), Constants.ALLOWED_FROM_IDS),
                selected,
                (dialogInterface, index) -> {
                    // The index order matches ALLOWED_FROM_IDS. Only config and the label change
                    // here; Realm gets the value after the server accepts the save.
                    switch (index) {
                        case 0:
                            config.put(ConfigUserKey.Ping_Autopong_To.toString(), Constants.ConfigUserFilter.All.toString());
                            apChiText.setText(getString(Constants.ALLOWED_FROM_IDS[0]));
                            break;
                        case 1:
                            config.put(ConfigUserKey.Ping_Autopong_To.toString(), Constants.ConfigUserFilter.Contacts.toString());
                            apChiText.setText(getString(Constants.ALLOWED_FROM_IDS[1]));
                            break;
                        case 2:
                            config.put(ConfigUserKey.Ping_Autopong_To.toString(), ConfigUserFilter.Selected.toString());
                            apChiText.setText(getString(Constants.ALLOWED_FROM_IDS[2]));
                            break;
                    }
                    dialogInterface.dismiss();
                });

        builder.show();
    }

    @OnClick(R.id.duratarow)
    void durataRowClick() {
        // Same as the range dialog: the preselection comes from Realm, and the first option is
        // used when the stored value is unknown.
        Map<String, String> configs = loadConfig();
        String duration = configs.get(ConfigUserKey.Ping_Duration.toString());
        int selected = 0;
        switch (String.valueOf(duration)) {
            case "5":
                selected = 0;
                break;
            case "10":
                selected = 1;
                break;
            case "15":
                selected = 2;
                break;
            case "20":
                selected = 3;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.seleziona));
        builder.setSingleChoiceItems(AppResources.getStrings(getContext(), Constants.DURATION_OPTION_IDS),
                selected,
                (dialogInterface, index) -> {
                    setDurationFromIndex(index);
                    dialogInterface.dismiss();
                });
        builder.show();
    }

    /**
     * Saves the range to Realm immediately, unlike autopong fields, then updates it in the map.
     */
    private void setRangeFromIndex(int index) {
        // index must be 0 to 3. Each case saves its value, e.g. index 2 saves "5000". Any other
        // index saves nothing and then throws at the RANGE_OPTION_IDS lookup below.
        switch (index) {
            case 0:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Range, "500", RealmManager.getDb());
                break;
            case 1:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Range, "1000", RealmManager.getDb());
                break;
            case 2:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Range, "5000", RealmManager.getDb());
                break;
            case 3:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Range, "10000", RealmManager.getDb());
                break;
        }

        raggioText.setText(Constants.RANGE_OPTION_IDS[index]);
        // Only the range entry is refreshed from storage, so unsaved autopong edits such as the
        // message, recipient filter or expiry stay in the map.
        config.put(ConfigUserKey.Ping_Range.toString(), loadConfig().get(ConfigUserKey.Ping_Range.toString()));
    }

    /**
     * Same flow as setRangeFromIndex, applied to duration. Index 0 to 3 saves "5", "10", "15" or
     * "20" straight to Realm, e.g. index 1 saves "10", and then the matching label is shown.
     */
    private void setDurationFromIndex(int index) {
        switch (index) {
            case 0:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Duration, "5", RealmManager.getDb());
                break;
            case 1:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Duration, "10", RealmManager.getDb());
                break;
            case 2:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Duration, "15", RealmManager.getDb());
                break;
            case 3:
                UserConfigHelper.saveConfig(ConfigUserKey.Ping_Duration, "20", RealmManager.getDb());
                break;
        }
        durataText.setText(Constants.DURATION_OPTION_IDS[index]);
        // As for range, only the duration entry is refreshed; unsaved autopong edits in the map stay.
        config.put(ConfigUserKey.Ping_Duration.toString(), loadConfig().get(ConfigUserKey.Ping_Duration.toString()));
    }

    @OnClick(R.id.btn_delete)
    void deleteBtnClick() {
        // After Yes, the deletion runs inside one Realm transaction, the ping badge count is
        // refreshed to match, and the activity is finished. No only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.rimuovi))
                .setMessage(getString(R.string.rimuoviping))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    RealmManager.getDb().executeTransaction(transaction -> PingHelper.deleteAllPings(transaction));
                    BadgeCounter.getInstance().refreshPings();
                    getActivity().finish();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
    //endregion

    //region Util methods
    private Map<String, String> loadConfig() {
        List<ConfigUserKey> keys = new ArrayList<>();
        keys.add(ConfigUserKey.Ping_Range);
        keys.add(ConfigUserKey.Ping_Autopong);
        keys.add(ConfigUserKey.Ping_Duration);
        keys.add(ConfigUserKey.Ping_Autopong_To);
        keys.add(ConfigUserKey.Ping_Autopong_Valid);
        keys.add(ConfigUserKey.Ping_Autopong_Message);
        keys.add(ConfigUserKey.Ping_Localization_type);
        keys.add(ConfigUserKey.Ping_Autopong_Users);
        keys.add(ConfigUserKey.Ping_Time);
        return UserConfigHelper.getConfigs(keys, RealmManager.getDb());
    }

    /**
     * Uses GONE rather than INVISIBLE, so the message, recipient and expiry rows take no space
     * while autopong is off.
     */
    private void setAutopongRowsVisible(Boolean visible) {
        apMessageText.setVisibility(visible ? View.VISIBLE : View.GONE);
        apRowChi.setVisibility(visible ? View.VISIBLE : View.GONE);
        attivoRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With the switch on, the checks run in this order: an expiry present in config, a non-empty
     * message, the Selected filter backed by contacts, and a known location. Each failed check
     * shows its own message and ends the save without calling the server. With the switch off, the
     * server is asked to unset autopong.
     */
    private void saveAutopong() {
        if (autopongSwitch.isChecked()) {
            String message = config.get(ConfigUserKey.Ping_Autopong_Message.toString());
            String to = config.get(ConfigUserKey.Ping_Autopong_To.toString());
            // A null filter falls back to All here too, although onCreateView already stores All
            // when the filter is missing.
            if (to == null) {
                to = ConfigUserFilter.All.toString();
            }
            String stringDate = config.get(ConfigUserKey.Ping_Autopong_Valid.toString());
            Date date = null;
            // A missing or empty expiry stops the save with a prompt to pick a date.
            if (stringDate == null || stringDate.isEmpty()) {
                AlertDialogHelper.showMessage(R.string.select_date_autopong, getActivity());
                return;
            } else {
                try {
                    date = DateHelper.parseApiDateTime(stringDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (message == null || message.isEmpty()) {
                AlertDialogHelper.showMessage(R.string.attenzioneautopong, getActivity());
            } else {
                // The Selected filter passes only while contacts holds at least one entry; All and
                // Contacts always pass this check.
                if ((!to.equals(ConfigUserFilter.Selected.toString())) || contacts.size() > 0) {

                    autopongActive = true;

                    Location location = AppPreferences.getInstance().getLocation();
                    if (location != null) {
                        // For Contacts, contactIds is rebuilt from every contact flagged as using
                        // the app and not blocked. Clearing it first keeps ids from an earlier
                        // attempt out of the list.
                        if (to.equals(ConfigUserFilter.Contacts.toString())) {
                            RealmResults<Contacts> realmResults = RealmManager.getDb()
                                    .where(Contacts.class)
                                    .equalTo("isUsingApp", true)
                                    .equalTo("isBlocked", false)
                                    .findAll();
                            contactIds.clear();

                            for (Contacts c : realmResults) {
                                contactIds.add(c.getIdString());
                            }
                        }

                        // For example, ids "4", "9" and "12" join to "4,9,12", and an empty list
                        // gives an empty string.
                        String ids = TextUtils.join(",", contactIds);

                        UserConfigHelper.setAutopong(
                                message, to, date, ids, location,
                                result -> {
                                    // On acceptance, the four autopong keys are copied from config
                                    // into Realm. The activity check keeps back from being pressed
                                    // on a screen that is already finishing.
                                    if (result) {
                                        UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong, ConfigUserBoolean.True.toString(), RealmManager.getDb());
                                        UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_Valid, config.get(ConfigUserKey.Ping_Autopong_Valid.toString()), RealmManager.getDb());
                                        UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_To, config.get(ConfigUserKey.Ping_Autopong_To.toString()), RealmManager.getDb());
                                        UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_Message, config.get(ConfigUserKey.Ping_Autopong_Message.toString()), RealmManager.getDb());
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            saved = true;
                                            getActivity().onBackPressed();
                                        }
                                    } else {
                                        // A rejected save keeps the screen open and the edits in
                                        // config, so pressing back again retries.
                                        AlertDialogHelper.showMessage(R.string.attenzioneautopongsave, getActivity());
                                    }
                                },
                                getContext()
                        );
                    } else {
                        AlertDialogHelper.showMessage(R.string.attenzioneautopongposizione, getActivity());
                    }

                } else {
                    AlertDialogHelper.showMessage(R.string.attenzioneautopongliste, getActivity());
                }
            }
        } else {
            // Only after the server accepts are the five autopong keys in Realm turned off or
            // emptied, including the users list. On failure, the stored autopong stays on and the
            // screen stays open.
            UserConfigHelper.unsetAutopong(
                    result -> {
                        if (result) {
                            UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong, ConfigUserBoolean.False.toString(), RealmManager.getDb());
                            UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_Valid, "", RealmManager.getDb());
                            UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_To, "", RealmManager.getDb());
                            UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_Message, "", RealmManager.getDb());
                            UserConfigHelper.saveConfig(ConfigUserKey.Ping_Autopong_Users, "", RealmManager.getDb());
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                saved = true;
                                getActivity().onBackPressed();
                            }
                        } else {
                            AlertDialogHelper.showMessage(R.string.attenzioneautopongsave, getActivity());
                        }
                    },
                    getContext()
            );
        }
    }
    //endregion
}
