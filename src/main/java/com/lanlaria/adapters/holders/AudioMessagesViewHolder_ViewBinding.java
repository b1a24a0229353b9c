/*
 * Connects the audio holder's play and pause buttons, progress bar, seek bar and playback time
 * view, on top of the balloon bindings made by the superclass, and clears them on unbind.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.base.views.TextAwesome;

public class AudioMessagesViewHolder_ViewBinding extends BalloonMessageViewHolder_ViewBinding {
    private AudioMessagesViewHolder target;

    public AudioMessagesViewHolder_ViewBinding(AudioMessagesViewHolder target, View source) {
        // The superclass binds the balloon views first, so the shared fields are ready before the
        // audio ones are looked up.
        super(target, source);

        this.target = target;

        target.playBtn = Utils.findRequiredViewAsType(source, R.id.play, "field 'playBtn'", TextAwesome.class);
        target.pauseBtn = Utils.findRequiredViewAsType(source, R.id.pause, "field 'pauseBtn'", TextAwesome.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.media_seekbar, "field 'seekBar'", SeekBar.class);
        target.playbackTime = Utils.findRequiredViewAsType(source, R.id.playback_time, "field 'playbackTime'", TextView.class);
    }

    @Override
    public void unbind() {
        AudioMessagesViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playBtn = null;
        target.pauseBtn = null;
        target.progressBar = null;
        target.seekBar = null;
        target.playbackTime = null;

        // The superclass unbind runs last, after this class has cleared its own fields; a second
        // unbind throws at the target check above.
        super.unbind();
    }
}
