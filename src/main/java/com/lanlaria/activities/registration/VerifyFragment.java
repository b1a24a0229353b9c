/*
 * The second registration step requests a verification code for the stored phone number, lets the
 * user type it, and moves on once the account is activated. A code is requested automatically when
 * the view is created unless one was already sent; codeSent tracks this and survives recreation.
 * The resend and call-me buttons are re-enabled only after delays. Typing six or more characters
 * submits the code to RegistrationApi. Moving on happens through VerificationNotifier's
 * onActivated callback, which the fragment receives only while resumed, or at once on resume when
 * a user UUID is already stored.
 */
package com.lanlaria.activities.registration;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.EventName;
import com.lanlaria.registration.RegistrationApi;
import com.lanlaria.registration.VerificationListener;
import com.lanlaria.registration.VerificationNotifier;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;

public class VerifyFragment extends RegistrationBaseFragment
        implements VerificationListener {
    private Unbinder unbinder;

    @BindView(R.id.txt_verifymessage)
    TextView verifyMsgTxt;

    @BindView(R.id.edit_otp)
    EditText editOtp;

    @BindView(R.id.btn_resend)
    Button resendBtn;

    @BindView(R.id.call_me_btn)
    Button callMeBtn;

    private KProgressHUD progressHud;

    /**
     * Set when the registration request returns a user id and saved under CODE_SENT, so a
     * recreated fragment does not request another code.
     */
    private boolean codeSent = false;

    public VerifyFragment() {
    }

    @SuppressLint("ValidFragment")
    public VerifyFragment(RegistrationBaseFragment previousFragment) {
        super(previousFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key defaults to true, so a restored fragment assumes a code was already
            // sent.
            codeSent = savedInstanceState.getBoolean("CODE_SENT", true);
        }
    }

    private void setButtonEnabled(Button button, boolean enabled) {
        // Delayed calls from enableButtonAfterDelay can arrive when getContext() is null; in that case they
        // do nothing.
        if (getContext() == null) return;

        button.setEnabled(enabled);
        // The color follows the state: azure when enabled, gray when disabled.
        if (enabled)
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.system_azure));
        else
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
    }

    private void enableButtonAfterDelay(final Button button, long time) {
        // The posted call is never cancelled, so it can still run after the view is gone. This is
        // why setButtonEnabled checks getContext().
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setButtonEnabled(button, true);
        }, time);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("CODE_SENT", codeSent);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty user UUID in preferences skips the wait and navigates on; otherwise the
        // fragment receives verification callbacks until onPause.
        if (!AppPreferences.getInstance().getUserUuid().isEmpty()) {
            goToNextStep();
        } else {
            VerificationNotifier.getInstance().addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the addListener in onResume, so no callbacks arrive while the screen is not active.
        VerificationNotifier.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_verify, container, false);

        unbinder = ButterKnife.bind(this, view);

        progressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // The calling code and number come from AppPreferences, where RegisterFragment.next()
        // wrote them, not from RegistrationData.
        verifyMsgTxt.setText(Html.fromHtml(
                getString(R.string.verify_message,
                        AppPreferences.getInstance().getCountryCode(),
                        AppPreferences.getInstance().getFullPhoneNumber(false))));

        editOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit once the text has at least six characters, so typing a
                // seventh character or editing a complete code submits it again.
                if (s.length() >= 6) {
                    next();
                }
            }
        });

        // Only a fragment without a sent code requests one here. The first-request flag in
        // preferences also limits the sign-up analytics event to the first code request.
        if (!codeSent) {
            requestVerificationCode(false);

            if (AppPreferences.getInstance().getFirstCodeRequest()) {
                Bundle analyticsParams = new Bundle();

                analyticsParams.putString(FirebaseAnalytics.Param.VALUE,
                            AppPreferences.getInstance().getPhoneNumber());
                FirebaseAnalytics.getInstance(getContext().getApplicationContext()).logEvent(FirebaseAnalytics.Event.SIGN_UP,
                        analyticsParams);

                AppPreferences.getInstance().setFirstCodeRequest(false);
            }
        }

        // Resend becomes usable 10 seconds (10000 ms) after the view is created, whether or not
        // the first request succeeds.
        enableButtonAfterDelay(resendBtn, 10000);

        return view;
    }

    @OnClick
    void editNumClick() {
        navigateBack();
    }

    private void requestVerificationCode(boolean resend) {
        if (resend) {
            // Only a manual resend shows the spinner; the automatic first request runs without it,
            // but the callback dismisses it either way.
            progressHud.show();
        }

        RegistrationApi.registerPhone(AppPreferences.getInstance().getCountryCode(),
                AppPreferences.getInstance().getFullPhoneNumber(false), userId -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressHud.dismiss();

                        // A null userId means registration failed: resend is enabled at once and
                        // an error dialog is shown. On success the id is kept in RegistrationData
                        // for btnCallMeClick, and the call-me button unlocks after 20 seconds.
                        if (userId != null) {
                            codeSent = true;
                            getRegistrationData().setUserId(userId);

                            enableButtonAfterDelay(callMeBtn, 20000);
                        } else {
                            setButtonEnabled(resendBtn, true);

                            showVerificationError();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick
    void btnResendClick() {
        // Disabled right away and re-enabled after 10 seconds whatever the outcome; a failed
        // request enables it sooner through requestVerificationCode.
        setButtonEnabled(resendBtn, false);
        enableButtonAfterDelay(resendBtn, 10000);

        requestVerificationCode(true);
    }

    @OnClick
    void btnCallMeClick() {
        setButtonEnabled(callMeBtn, false);
        enableButtonAfterDelay(callMeBtn, 20000);

        progressHud.show();

        // Expects the user id that a successful registerPhone callback stored in RegistrationData.
        RegistrationApi.requestCall(getRegistrationData().getUserId(), success -> {
            progressHud.dismiss();

            if (!success) {
                showVerificationError();
            }
        });
    }

    @Override
    public void next() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            String otp = editOtp.getText().toString().trim();

            // An empty code is ignored. A rejected code shows an error, and moving on is left to
            // onActivated.
            if (!otp.isEmpty()) {
                RegistrationApi.verifyCode(AppPreferences.getInstance().getCountryCode(),
                        AppPreferences.getInstance().getFullPhoneNumber(false), otp, success -> {
                            if (!success) {
                                showVerificationError();
                            }
                        });
            }
        }
    }

    private void goToNextStep() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            navigateToNext();
        }
    }

    @Override
    public void navigateBack() {
        // previousFragment is the RegisterFragment passed in by its createNextFragment, or a new
        // one when RegistrationActivity created this fragment directly.
        navigateToPrevious();
    }

    @Override
    protected RegistrationBaseFragment createPreviousFragment() {
        return new RegisterFragment();
    }

    @Override
    protected RegistrationBaseFragment createNextFragment() {
        return new RestoreBackupFragment();
    }

    @Override
    public void onVerificationRequested() {
        // Called through VerificationNotifier while resumed; the spinner shown here is dismissed
        // in onActivated.
        progressHud.show();
    }

    @Override
    public void onActivated() {
        progressHud.dismiss();

        if (getActivity() != null && !getActivity().isFinishing()) {
            // Logs the second registration event before advancing to RestoreBackupFragment.
            FirebaseAnalytics.getInstance(getContext()).logEvent(EventName.REG_2.getEventName(), null);

            goToNextStep();
        }
    }
}
