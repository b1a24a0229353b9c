/*
 * Validates the entered name and posts it together with the stored user status. On success it
 * saves the name, the status and the logged-in flag in AppPreferences, logs the REG_4 analytics
 * event and finishes the activity with RESULT_OK. On failure it shows an error dialog and the
 * screen stays open.
 */
package com.lanlaria.activities.registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.EventName;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.response.ResponseCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Last registration step: the user's name is sent to the server and stored, the user is marked
 * logged in and RegistrationActivity returns RESULT_OK.
 */
public class ProfileFragment extends RegistrationBaseFragment {

    private EditText editUsername;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        editUsername = view.findViewById(R.id.edit_username);
        view.findViewById(R.id.btn_next).setOnClickListener(v -> next());

        return view;
    }

    @Override
    public void next() {
        final String username = editUsername.getText().toString().trim();

        // A detached or closing fragment, or an empty name, does nothing and shows no message.
        if (getActivity() == null || getActivity().isFinishing() || username.isEmpty()) {
            return;
        }

        // The status is read once here and reused both in the request and when saving on success,
        // so both carry the same value.
        final String status = AppPreferences.getInstance().getUserStatus();

        Map<String, String> params = new HashMap<>();
        params.put("name", username);
        params.put("status", status);

        NetworkManager.getInstance().showProgress(getActivity());

        NetworkManager.getInstance().request("https://api.chat.example/public/api/user/changename", 1, params, true, new ResponseCallback(success -> {
            // The response can arrive after the user has left, so the activity is looked up again
            // and checked before it is touched.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (success) {
                AppPreferences.getInstance()
                        .setUsername(username)
                        .setUserStatus(status)
                        .setLoggedIn(true);

                FirebaseAnalytics.getInstance(activity).logEvent(EventName.REG_4.getEventName(), null);

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                AlertDialogHelper.showError(activity);
            }
        }));
    }

    @Override
    protected RegistrationBaseFragment createNextFragment() {
        // Null here means no further registration fragment follows this one.
        return null;
    }
}
