/*
 * Shows a one-button message dialog from a string resource. The shorter overloads pass a null
 * click listener or the fixed error string, and all of them end in showMessage, which builds the
 * dialog and shows it.
 */
package com.lanlaria.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lanlaria.R;

public class AlertDialogHelper {

    public static void showError(Activity activity){
        showError(activity, null);
    }

    public static void showError(Activity activity, DialogInterface.OnClickListener onClickListener) {
        showMessage(R.string.verificatoerrore, activity, onClickListener);
    }

    public static void showMessage(int string, Activity activity) {
        showMessage(string, activity, null);
    }

    public static void showMessage(int string, Activity activity, DialogInterface.OnClickListener onClickListener) {
        // Does nothing when the activity is null or finishing. A null listener leaves the OK
        // button only dismissing the dialog.
        if (activity != null && !activity .isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(string)
                    .setPositiveButton(R.string.ok, onClickListener)
                    .show();
        }
    }

}
