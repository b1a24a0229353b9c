/*
 * Looks up the name and code text views of CountryHolder by id into its fields and nulls them on
 * unbind.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class CountryHolder_ViewBinding implements Unbinder {
    private CountryHolder target;

    /**
     * Both lookups are required and typed, so a missing id or a view that is not a TextView fails
     * here.
     */
    public CountryHolder_ViewBinding(CountryHolder target, View source) {
        this.target = target;

        target.countryName = Utils.findRequiredViewAsType(source, R.id.txt_countryname, "field 'countryName'", TextView.class);
        target.countryCode = Utils.findRequiredViewAsType(source, R.id.txt_countrycode, "field 'countryCode'", TextView.class);
    }

    @Override
    public void unbind() {
        CountryHolder target = this.target;
        // Unbinding twice throws IllegalStateException, because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.countryName = null;
        target.countryCode = null;
    }
}
