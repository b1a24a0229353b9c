/*
 * Binds VerifyFragment to its layout. It injects the message text, code field, resend button and
 * call-me button, and sets debounced click listeners that send resend, call-me and edit-number
 * taps to their handlers. unbind() clears the four injected fields and the three listeners and may
 * run only once; a repeat call throws IllegalStateException.
 */
package com.lanlaria.activities.registration;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class VerifyFragment_ViewBinding implements Unbinder {

    private VerifyFragment target;

    private View resendButtonView;

    private View callMeButtonView;

    private View editNumButtonView;

    public VerifyFragment_ViewBinding(final VerifyFragment target, View source) {
        this.target = target;

        target.verifyMsgTxt = Utils.findRequiredViewAsType(source, R.id.txt_verifymessage, "field 'verifyMsgTxt'", TextView.class);
        target.editOtp = Utils.findRequiredViewAsType(source, R.id.edit_otp, "field 'editOtp'", EditText.class);

        // The resend and call-me buttons are both injected fields and click targets, so each is
        // looked up once, cast for the field, and the same view gets the listener.
        View view = Utils.findRequiredView(source, R.id.btn_resend, "field 'resendBtn' and method 'btnResendClick'");
        target.resendBtn = Utils.castView(view, R.id.btn_resend, "field 'resendBtn'", Button.class);
        resendButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnResendClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.call_me_btn, "field 'callMeBtn' and method 'btnCallMeClick'");
        target.callMeBtn = Utils.castView(view, R.id.call_me_btn, "field 'callMeBtn'", Button.class);
        callMeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnCallMeClick();
            }
        });

        // The edit-number button is only a click target, not an injected field, so unbind clears
        // its listener but no fragment field.
        view = Utils.findRequiredView(source, R.id.edit_num_btn, "method 'editNumClick'");
        editNumButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editNumClick();
            }
        });
    }

    @Override
    public void unbind() {
        VerifyFragment target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.verifyMsgTxt = null;
        target.editOtp = null;
        target.resendBtn = null;
        target.callMeBtn = null;

        // Removing the listeners stops the views from calling into the fragment if they outlive
        // the binding.
        resendButtonView.setOnClickListener(null);
        resendButtonView = null;
        callMeButtonView.setOnClickListener(null);
        callMeButtonView = null;
        editNumButtonView.setOnClickListener(null);
        editNumButtonView = null;
    }
}
