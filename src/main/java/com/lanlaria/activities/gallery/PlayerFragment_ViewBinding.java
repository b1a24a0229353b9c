/*
 * Wires PlayerFragment's layout into its fields: the progress bar, the surface and the play
 * button, the last two also getting debouncing click listeners that call layoutClick and
 * playerBtnClick. A missing or mistyped view makes the constructor fail. The surface and button
 * views are kept here so unbind can remove their listeners.
 */
package com.lanlaria.activities.gallery;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PlayerFragment_ViewBinding implements Unbinder {
    private PlayerFragment target;

    private View playerSurfaceView;
    private View playerBtnView;

    public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
        this.target = target;

        View view;
        target.liveProgress = Utils.findRequiredViewAsType(source, R.id.live_progress, "field \'liveProgress\'", ProgressBar.class);

        // One lookup serves both the field and the click method, so the view is found first and
        // cast afterwards.
        view = Utils.findRequiredView(source, R.id.player_surface, "field \'playerSurface\' and method \'layoutClick\'");
        target.playerSurface = Utils.castView(view, R.id.player_surface, "field \'playerSurface\'", SurfaceView.class);
        playerSurfaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.layoutClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.player_btn, "field \'playerBtn\' and method \'playerBtnClick\'");
        target.playerBtn = Utils.castView(view, R.id.player_btn, "field \'playerBtn\'", Button.class);
        playerBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playerBtnClick();
            }
        });

    }

    @Override
    public void unbind() {
        PlayerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind throw; fields are nulled and listeners
        // removed so the views no longer reach the fragment.
        this.target = null;

        target.liveProgress = null;
        target.playerSurface = null;
        target.playerBtn = null;

        playerSurfaceView.setOnClickListener(null);
        playerSurfaceView = null;
        playerBtnView.setOnClickListener(null);
        playerBtnView = null;
    }
}
