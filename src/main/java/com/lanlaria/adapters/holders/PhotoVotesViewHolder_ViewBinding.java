/*
 * Fills the five view fields of a PhotoVotesViewHolder from its layout and routes taps on the
 * answer image to photoClick. unbind clears the fields and the click listener once and throws if
 * called again. A missing view stops construction with an error that names the field, and for the
 * image also the method.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PhotoVotesViewHolder_ViewBinding implements Unbinder {
    private PhotoVotesViewHolder target;
    private View answerImgView;

    public PhotoVotesViewHolder_ViewBinding(final PhotoVotesViewHolder target, View source) {
        this.target = target;

        View view;
        target.layout = Utils.findRequiredView(source, R.id.vote_layout, "field 'layout'");
        // The image is first found as a plain View, so the same reference can be cast for the
        // field and also carry the listener.
        view = Utils.findRequiredView(source, R.id.answer_img, "field 'answerImg' and method 'photoClick'");
        target.answerImg = Utils.castView(view, R.id.answer_img, "field 'answerImg'", ImageView.class);
        // Kept apart from target so unbind can still remove the listener after the holder's fields
        // are nulled.
        answerImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.photoClick(v);
            }
        });
        target.voteDetails = Utils.findRequiredViewAsType(source, R.id.vote_details, "field 'voteDetails'", TextView.class);
        target.voteByText = Utils.findRequiredViewAsType(source, R.id.text_voteby, "field 'voteByText'", TextView.class);
        target.voteProgress = Utils.findRequiredViewAsType(source, R.id.progress_votes, "field 'voteProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        PhotoVotesViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;
        target.answerImg = null;
        target.voteDetails = null;
        target.voteByText = null;
        target.voteProgress = null;

        answerImgView.setOnClickListener(null);
        answerImgView = null;
    }
}
