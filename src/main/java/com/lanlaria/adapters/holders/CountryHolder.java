/*
 * Shows one country row with its name and its code prefixed by a plus sign. setItem casts the
 * untyped item to CountryData and passes it to bind, which keeps it in the base class before
 * filling the two text views.
 */
package com.lanlaria.adapters.holders;

import com.lanlaria.R;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.model.CountryData;

public class CountryHolder extends BaseViewHolder {

    @BindView(R.id.txt_countryname)
    TextView countryName;

    @BindView(R.id.txt_countrycode)
    TextView countryCode;

    @SuppressLint("SetTextI18n")
    @Override
    public void setItem(Object object) {
        // An item that is not a CountryData throws ClassCastException here.
        bind((CountryData) object);
    }

    public CountryHolder(View itemView, ItemListener listener) {
        super(itemView, listener);

        ButterKnife.bind(this, itemView);

    }
    
    @SuppressLint("SetTextI18n")
    public void bind(CountryData data) {
        super.setItem(data);

        countryName.setText(data.getCountryName());
        // A code of 39 displays as "+39".
        countryCode.setText("+" + data.getCountryCode());
    }
}
