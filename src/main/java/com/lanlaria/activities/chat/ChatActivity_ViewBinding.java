/*
 * Butter Knife binding for ChatActivity. The constructor finds each required view in source and
 * assigns it to the activity's fields, wiring only the scroll button to a debounced click
 * listener. unbind nulls those fields and detaches that listener. Only the scroll button's view is
 * kept by the binding, since it is the only listener unbind has to remove.
 */
package com.lanlaria.activities.chat;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.composer.ComposerView;
import com.lanlaria.views.CounterFab;

/**
 * Fills the views of activity_chat into ChatActivity and sends taps on the scroll button to
 * scrollFabClick. The event header is bound apart, once its stub is inflated.
 */
public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View viewScrollFab;

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // The field holds the stub itself. Once the stub is inflated, Android removes it from the
    // hierarchy, so after that this field points at a detached view.
    target.eventToolbarStub = Utils.findRequiredViewAsType(source, R.id.eventToolbarStub, "field 'eventToolbarStub'", ViewStub.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbarLayout, "field 'toolbarLayout'", AppBarLayout.class);
    target.composer = Utils.findRequiredViewAsType(source, R.id.composer, "field 'composer'", ComposerView.class);
    // A missing scrollFab id, or one that is not a CounterFab, makes the constructor throw
    // IllegalStateException with this description.
    view = Utils.findRequiredView(source, R.id.scrollFab, "field 'scrollFab' and method 'scrollFabClick'");
    target.scrollFab = Utils.castView(view, R.id.scrollFab, "field 'scrollFab'", CounterFab.class);
    viewScrollFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.scrollFabClick();
      }
    });
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bgImage, "field 'bgImage'", ImageView.class);
    target.bgImageOver = Utils.findRequiredViewAsType(source, R.id.bgImageOver, "field 'bgImageOver'", ImageView.class);
    // rootView is bound as plain View, so its layout type can change without touching this code.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.chatMessagesList = Utils.findRequiredViewAsType(source, R.id.chatMessagesList, "field 'chatMessagesList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventToolbarStub = null;
    target.toolbar = null;
    target.toolbarLayout = null;
    target.composer = null;
    target.scrollFab = null;
    target.bgImage = null;
    target.bgImageOver = null;
    target.rootView = null;
    target.chatMessagesList = null;

    viewScrollFab.setOnClickListener(null);
    viewScrollFab = null;
  }
}
