/*
 * Shows one backup as a row whose text is its date, formatted by DateHelper as a long date and
 * time.
 */
package com.lanlaria.adapters.holders;

import android.widget.TextView;

import butterknife.BindView;

import com.lanlaria.R;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.TimestampHolder;

public class BackupsViewHolder extends BaseViewHolder {
    @BindView(R.id.text_backup)
    TextView txtBackup;

    @Override
    public void bind(Object backup) {
        // The bound item must be a TimestampHolder; other types throw ClassCastException.
        bindBackup((TimestampHolder)backup);
    }

    public void bindBackup(TimestampHolder backup)
    {
        super.bind(backup);
        txtBackup.setText(DateHelper.formatLongDateTime(backup.getDate()));
    }

    protected BackupsViewHolder() {
        super(null);
    }
}
