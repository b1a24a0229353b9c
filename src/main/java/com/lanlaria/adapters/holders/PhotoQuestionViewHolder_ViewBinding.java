/*
 * Fills the three view fields of a PhotoQuestionViewHolder from its layout and fails if any id is
 * absent. unbind clears them once and throws if it is called again. No listeners are attached
 * here; the holder looks up actionImage and progressBar itself.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PhotoQuestionViewHolder_ViewBinding implements Unbinder {
    private PhotoQuestionViewHolder target;

    public PhotoQuestionViewHolder_ViewBinding(PhotoQuestionViewHolder target, View source) {
        this.target = target;

        target.layout = Utils.findRequiredView(source, R.id.ans_layout, "field 'layout'");
        target.answerImg = Utils.findRequiredViewAsType(source, R.id.img_answer, "field 'answerImg'", ImageView.class);
        target.actionLayout = Utils.findRequiredView(source, R.id.progress_ans, "field 'actionLayout'");
    }

    @Override
    public void unbind() {
        PhotoQuestionViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;
        target.answerImg = null;
        target.actionLayout = null;
    }
}
