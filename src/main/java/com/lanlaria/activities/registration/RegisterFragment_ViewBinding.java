/*
 * Connects RegisterFragment to its inflated layout. The constructor looks up the three EditTexts
 * and the next button by id, stores the EditTexts in the fragment's fields, and attaches debounced
 * click listeners that call selecCountryClick and next(). unbind() reverses this once, clearing
 * the fields and listeners; a second call throws IllegalStateException.
 */
package com.lanlaria.activities.registration;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class RegisterFragment_ViewBinding implements Unbinder {

    private RegisterFragment target;

    private View selectCountryView;

    private View nextButtonView;

    public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
        this.target = target;

        target.editNumber = Utils.findRequiredViewAsType(source, R.id.edit_mobilenumber, "field 'editNumber'", EditText.class);

        // The country field is both an injected EditText and the click target for the country
        // picker, so the view is found once and used for both.
        View view = Utils.findRequiredView(source, R.id.select_country, "field 'editSelectCountry' and method 'selecCountryClick'");
        target.editSelectCountry = Utils.castView(view, R.id.select_country, "field 'editSelectCountry'", EditText.class);
        selectCountryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selecCountryClick();
            }
        });

        target.editCountryCode = Utils.findRequiredViewAsType(source, R.id.edit_countrycode, "field 'editCountryCode'", EditText.class);

        view = Utils.findRequiredView(source, R.id.btn_next, "method 'next'");
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
    }

    @Override
    public void unbind() {
        RegisterFragment target = this.target;
        // target is set to null right after this check, so it also marks that unbind has already
        // run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.editNumber = null;
        target.editSelectCountry = null;
        target.editCountryCode = null;

        selectCountryView.setOnClickListener(null);
        selectCountryView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
