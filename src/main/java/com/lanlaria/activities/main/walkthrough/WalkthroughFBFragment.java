/*
 * Walkthrough page with a Facebook LoginButton. onCreate makes a CallbackManager and has
 * FacebookHelper track the login token. onCreateView binds the button and registers this fragment as its
 * callback. onActivityResult forwards results to the CallbackManager, and the SDK then calls
 * onSuccess, onCancel or onError. Every outcome advances to the next page, so the login step never
 * blocks the walkthrough; only success logs an analytics event.
 */
package com.lanlaria.activities.main.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lanlaria.R;
import com.lanlaria.base.common.EventName;
import com.lanlaria.helper.FacebookHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

public class WalkthroughFBFragment extends BaseWalkthroughFragment implements FacebookCallback<LoginResult> {

    /**
     * The instance registered in onCreateView must be the same one that receives results in
     * onActivityResult.
     */
    private CallbackManager callbackManager;

    @BindView(R.id.login_button)
    LoginButton loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the manager exists when the
        // button is registered.
        callbackManager = CallbackManager.Factory.create();
        FacebookHelper facebookHelper = FacebookHelper.getInstance();
        facebookHelper.startTokenTracking(getContext());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_2, container, false);
        setUnbinder(ButterKnife.bind(this, v));
        // Registration happens after binding, because only then is loginButton assigned.
        loginButton.registerCallback(callbackManager, this);
        return v;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Skips both the event and the navigation when getActivity() is null or finishing, guarding against
        // a result delivered while the host is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        //log successful fb login event
        mFirebaseAnalytics.logEvent(EventName.WALK_FB.getEventName(), null);

        // Advances only after the event has been logged.
        navigateNext();
    }

    @Override
    public void onCancel() {
        // Cancel and error also advance, which makes the login optional.
        navigateNext();
    }

    @Override
    public void onError(FacebookException error) {
        navigateNext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the SDK never sees the login result, and none of the three
        // callbacks fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
