/*
 * Connects BackupsViewHolder's txtBackup to the text_backup TextView and clears it on unbind;
 * binding fails if the view is missing or is not a TextView.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class BackupsViewHolder_ViewBinding implements Unbinder {
    private BackupsViewHolder target;

    public BackupsViewHolder_ViewBinding(BackupsViewHolder target, View source) {
        this.target = target;

        target.txtBackup = Utils.findRequiredViewAsType(source, R.id.text_backup, "field 'txtBackup'", TextView.class);
    }

    @Override
    public void unbind() {
        BackupsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a second unbind fail at the null check instead of
        // clearing the fields again.
        this.target = null;

        target.txtBackup = null;
    }
}
