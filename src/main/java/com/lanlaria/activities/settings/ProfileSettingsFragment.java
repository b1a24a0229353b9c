/*
 * Shows the stored username and status in editable text fields, lets the user change them, and
 * sends both to the server when the save button is clicked. onCreateView inflates and binds the
 * layout, fills the fields from AppPreferences and attaches watchers that enable or disable the
 * save button. saveBtnClick reads both fields and posts them as "name" and "status". Only after a
 * successful response does it write them back to AppPreferences and go back a screen; a
 * failure shows an error dialog instead. onDestroyView releases the bindings, so no bound view
 * field may be used after it.
 */
package com.lanlaria.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.response.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class ProfileSettingsFragment extends Fragment {

    /**
     * Set by ButterKnife.bind in onCreateView and kept until onDestroyView, where it clears the
     * bound view fields.
     */
    private Unbinder unbinder;

    @BindView(R.id.text_user) TextView usernameText;
    @BindView(R.id.text_status) TextView statusText;
    @BindView(R.id.btnsave) Button saveBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_profile, container, false);
        unbinder = ButterKnife.bind(this, view);

        usernameText.setText(AppPreferences.getInstance().getUsername());
        String statusString = AppPreferences.getInstance().getUserStatus();
        // A missing or empty stored status is shown as the default_status string, so the field
        // never starts blank; that text is what gets sent on save if the user leaves it alone.
        if (statusString == null || statusString.isEmpty()) {
            statusString = getResources().getString(R.string.default_status);
        }
        statusText.setText(statusString);

        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The button state follows whichever field was edited last: an empty result disables
            // it and any text enables it, except that an empty username always keeps it disabled.
            @Override
            public void afterTextChanged(Editable s) {
                saveBtn.setEnabled(!usernameText.getText().toString().isEmpty());
            }
        });
        statusText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveBtn.setEnabled(!statusText.getText().toString().isEmpty()
                        && !usernameText.getText().toString().isEmpty());
            }
        });

        return view;
    }

    @OnClick(R.id.btnsave)
    void saveBtnClick() {
        NetworkManager.getInstance().showProgress(getActivity());

        // Captured as final locals before the request, so the callback stores exactly the values
        // that were sent even if the fields are edited while the request runs.
        final String username = usernameText.getText().toString();
        final String status = statusText.getText().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("name", username);
        params.put("status", status);

        Log.d("CONFIGURATION", "Salvo configurazione e foto nel server...");

        NetworkManager.getInstance().request("https://api.chat.example/public/api/user/changename", 1, params, true, new ResponseCallback(success -> {
            if (success) {
                // Local preferences change only after the server accepts the new values; the
                // chained setters end in commit.
                AppPreferences.getInstance()
                        .setUsername(username)
                        .setUserStatus(status)
                        .commit();

                // The callback can arrive after the fragment has lost its activity or while the
                // activity is finishing, so both going back and the error dialog are guarded against a
                // null or closing activity.
                if (null != getActivity() && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            } else if (null != getActivity() && !getActivity().isFinishing()){
                AlertDialogHelper.showError(getActivity());
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws if called twice, so this must run exactly once for each onCreateView.
        unbinder.unbind();
    }
}
