// Stand-in for KProgressHUD (com.kaopiz.kprogresshud), which Maven Central does not serve: a small working progress
// dialog (a spinning indicator on a rounded dark panel over a dimmed window) with the builder members the app calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private int animationSpeed = 1;
    private float dimAmount = 0f;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * show() never reads the stored style, so every style draws the same spinner, unlike the
     * library's KProgressHUD, which uses the style to pick the indicator it shows.
     */
    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** Speed of the spinner: one turn takes a second divided by this. */
    public KProgressHUD setAnimationSpeed(int scale) {
        animationSpeed = scale;
        return this;
    }

    /** How dark the window behind the panel gets, from 0 to 1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            int size = Math.round(100 * context.getResources().getDisplayMetrics().density);
            FrameLayout panel = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xcc, 0x33, 0x33, 0x33));
            background.setCornerRadius(size / 10f);
            panel.setBackground(background);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            panel.addView(spinner, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
            RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(1000L / Math.max(1, animationSpeed));
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            spinner.startAnimation(rotation);
            dialog.setContentView(panel, new FrameLayout.LayoutParams(size, size));

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = dimAmount;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
