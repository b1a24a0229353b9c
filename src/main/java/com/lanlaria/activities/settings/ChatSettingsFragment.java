/*
 * Chat settings screen with a switch for the Chat_Save_Media user config and a confirmed action
 * that deletes every chat list. onCreateView reads the config from the Realm database, sets the
 * switch, and then attaches a listener that writes the new value on each toggle. removeBtnClick
 * shows a Yes/No dialog. Yes deletes the chat lists, refreshes the badge total and closes the
 * hosting activity.
 */
package com.lanlaria.activities.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.delegates.BadgeCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSettingsFragment extends Fragment {

    // region Fields

    @BindView(R.id.switch_save)
    Switch saveBtn;

    private Unbinder unbinder;

    // endregion

    // region Fragment Lifecycle

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_chat, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        List<Constants.ConfigUserKey> configs = new ArrayList<>();
        configs.add(Constants.ConfigUserKey.Chat_Save_Media);
        // Only one key is requested. The returned map is keyed by that key's toString().
        Map<String, String> userConfigs = UserConfigHelper.getConfigs(configs, RealmManager.getDb());
        final String saveSetting = userConfigs.get(Constants.ConfigUserKey.Chat_Save_Media.toString());
        // Checked only when the stored value equals the True string. A missing or different value
        // leaves the switch off.
        saveBtn.setChecked(Constants.ConfigUserBoolean.True.toString().equals(saveSetting));
        // Attached after setChecked, so loading the stored state does not write it straight back.
        saveBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Chat_Save_Media, Constants.ConfigUserBoolean.True.toString(), RealmManager.getDb());
            } else {
                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Chat_Save_Media, Constants.ConfigUserBoolean.False.toString(), RealmManager.getDb());
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the switch field and the remove-row listener bound in onCreateView.
        unbinder.unbind();
    }

    // endregion

    @OnClick
    void removeBtnClick(){

        // No dialog is built once getActivity() is null or finishing.
        if(getActivity() == null || getActivity().isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.rimuovi))
                .setMessage(getString(R.string.rimuovichat))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The badge total is refreshed after the deletion so it matches the
                        // emptied chat lists.
                        ChatHelper.deleteAllChatLists(RealmManager.getDb());
                        BadgeCounter.getInstance().refreshTotal();
                        // Closes the hosting activity once the lists are deleted.
                        getActivity().finish();
                    }
                })
                .setNegativeButton("No", null)
                .show()
        ;

    }

}
