/*
 * Binds PollAnswersActivity's toolbar and users list to their layout views by id, throwing if
 * either is missing or has the wrong type. unbind nulls both fields; a second unbind throws
 * IllegalStateException because target was already cleared.
 */
package com.lanlaria.activities.polls;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PollAnswersActivity_ViewBinding implements Unbinder {
  private PollAnswersActivity target;

  public PollAnswersActivity_ViewBinding(PollAnswersActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.usersRecyclerView = Utils.findRequiredViewAsType(source, R.id.userlistview, "field 'usersRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PollAnswersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.usersRecyclerView = null;
  }
}
