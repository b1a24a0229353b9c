/*
 * Contact settings screen with three parts. A Facebook login button asks for user_friends, a row
 * opens ContactBlockedActivity, and a confirmed reset deletes all contacts and asks
 * ContactSyncManager to sync again. Token tracking starts in onCreate, before any view exists.
 * Login results reach the fragment through onActivityResult. It hands them to the CallbackManager
 * created in onCreateView, then records in the Contacts_From_Fb config whether the user is now
 * logged in.
 */
package com.lanlaria.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lanlaria.R;
import com.lanlaria.activities.contacts.ContactBlockedActivity;
import com.lanlaria.base.common.Constants;
import com.lanlaria.contacts.ContactSyncManager;
import com.lanlaria.helper.ContactListHelper;
import com.lanlaria.helper.FacebookHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.database.RealmManager;

public class ContactSettingsFragment extends Fragment {

    // region Fields

    @BindView(R.id.login_button)
    LoginButton loginButton;

    private Unbinder unbinder;
    /**
     * Created in onCreateView and given every activity result in onActivityResult.
     */
    private CallbackManager callbackManager;

    // endregion

    // region Fragment Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookHelper.getInstance().startTokenTracking(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.settings_contact, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        callbackManager = CallbackManager.Factory.create();

        // Set before the user can press the button, so the login it starts asks for this
        // permission.
        loginButton.setReadPermissions("user_friends");

        // The callbacks do nothing. Login state is read afterwards in onActivityResult instead.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException e) {
            }
        });

        return rootView;
    }

    @OnClick
    void rowLockedClick(){
        Intent intent = new Intent(getContext(), ContactBlockedActivity.class);
        startActivity(intent);
    }

    @OnClick
    void resetContactsClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getString(R.string.resetcontmsg));
        builder.setPositiveButton(R.string.yes,
                (dialog, which) -> {
                    // Contacts are deleted first, and then a sync is requested with argument true
                    // through the application context.
                    ContactListHelper.deleteAllContacts();
                    ContactSyncManager.getInstance(getContext().getApplicationContext()).requestSync(true);
                });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // The manager handles the result first, so isLoggedIn below sees the outcome of that
        // login.
        callbackManager.onActivityResult(requestCode, responseCode, data);
        // Runs for every result, whatever the request code, and rewrites Contacts_From_Fb as True
        // or False from the current login state.
        if(FacebookHelper.isLoggedIn()){
            UserConfigHelper.saveConfig(Constants.ConfigUserKey.Contacts_From_Fb, Constants.ConfigUserBoolean.True.toString(), RealmManager.getDb());
        } else {
            UserConfigHelper.saveConfig(Constants.ConfigUserKey.Contacts_From_Fb, Constants.ConfigUserBoolean.False.toString(), RealmManager.getDb());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    // endregion
}
