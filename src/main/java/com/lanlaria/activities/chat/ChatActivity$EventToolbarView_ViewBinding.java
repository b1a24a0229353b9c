/*
 * Butter Knife view binding. The constructor looks up each required view in source, stores it in a
 * field of the target EventToolbarView, and attaches debounced click listeners; unbind reverses
 * this. The binding keeps its own references to the six clickable views so that unbind can still
 * detach their listeners after it has cleared the target's fields. The constructor needs the
 * inflated header as source, and unbind may run only once per binding.
 */
package com.lanlaria.activities.chat;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.views.CircularButtonAwesome;

/**
 * Fills the views of the event header (layout event_toolbar, inflated from eventToolbarStub) into
 * ChatActivity.EventToolbarView and sends each header button to its popup or screen: the date box
 * to showDatePopup, the map and live buttons to showLocPopup and showLive, the participants and
 * polls buttons to their popups, and the rest of the header to showEventInfoActivity.
 */
public class ChatActivity$EventToolbarView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected and rejected.
   */
  private ChatActivity.EventToolbarView target;

  /**
   * This and the following View fields duplicate target fields on purpose. unbind nulls the
   * target's fields first and then needs these references to remove each listener.
   */
  private View viewPartecipantsBtn;

  private View viewBtnMap;

  private View viewBtnLive;

  private View viewPollsBtn;

  private View viewBtnDate;

  private View viewEventToolbar;

  public ChatActivity$EventToolbarView_ViewBinding(final ChatActivity.EventToolbarView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException carrying this description if source lacks the
    // id. Every id bound here must therefore exist in the header layout, or binding fails at
    // construction.
    view = Utils.findRequiredView(source, R.id.partecipantsBtn, "field 'partecipantsBtn' and method 'showPartecipantsPopup'");
    // castView throws if the found view is not a Button, so changing the widget type in the layout
    // requires changing this field's type.
    target.partecipantsBtn = Utils.castView(view, R.id.partecipantsBtn, "field 'partecipantsBtn'", Button.class);
    viewPartecipantsBtn = view;
    // Butter Knife's debouncing listener makes a rapid double tap open the popup only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showPartecipantsPopup();
      }
    });
    target.dateMonth = Utils.findRequiredViewAsType(source, R.id.dateMonth, "field 'dateMonth'", TextView.class);
    target.dateDay = Utils.findRequiredViewAsType(source, R.id.dateDay, "field 'dateDay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMap, "field 'btnMap' and method 'showLocPopup'");
    target.btnMap = Utils.castView(view, R.id.btnMap, "field 'btnMap'", CircularButtonAwesome.class);
    viewBtnMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showLocPopup();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLive, "field 'btnLive' and method 'showLive'");
    target.btnLive = Utils.castView(view, R.id.btnLive, "field 'btnLive'", CircularButtonAwesome.class);
    viewBtnLive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showLive();
      }
    });
    // dateView and noDateView are bound as plain View with no cast, so any view type with these
    // ids fits.
    target.dateView = Utils.findRequiredView(source, R.id.dateView, "field 'dateView'");
    target.noDateView = Utils.findRequiredView(source, R.id.noDateView, "field 'noDateView'");
    target.newPollsBadge = Utils.findRequiredViewAsType(source, R.id.newPollsBadge, "field 'newPollsBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pollsBtn, "field 'pollsBtn' and method 'showPollsPopup'");
    target.pollsBtn = Utils.castView(view, R.id.pollsBtn, "field 'pollsBtn'", Button.class);
    viewPollsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showPollsPopup();
      }
    });
    target.dateLiveText = Utils.findRequiredViewAsType(source, R.id.dateLiveText, "field 'dateLiveText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnDate, "field 'btnDate' and method 'showDatePopup'");
    // btnDate and eventToolbar are also plain View; only their clicks matter.
    target.btnDate = view;
    viewBtnDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDatePopup();
      }
    });
    // The header's own listener only receives taps that its clickable child buttons do not consume
    // themselves, so taps elsewhere on the header open the event info screen.
    view = Utils.findRequiredView(source, R.id.eventToolbar, "field 'eventToolbar' and method 'showEventInfoActivity'");
    target.eventToolbar = view;
    viewEventToolbar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showEventInfoActivity();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity.EventToolbarView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.partecipantsBtn = null;
    target.dateMonth = null;
    target.dateDay = null;
    target.btnMap = null;
    target.btnLive = null;
    target.dateView = null;
    target.noDateView = null;
    target.newPollsBadge = null;
    target.pollsBtn = null;
    target.dateLiveText = null;
    target.btnDate = null;
    target.eventToolbar = null;

    // Detaching each listener drops the anonymous classes that reference target, so the views no
    // longer keep the header object reachable.
    viewPartecipantsBtn.setOnClickListener(null);
    viewPartecipantsBtn = null;
    viewBtnMap.setOnClickListener(null);
    viewBtnMap = null;
    viewBtnLive.setOnClickListener(null);
    viewBtnLive = null;
    viewPollsBtn.setOnClickListener(null);
    viewPollsBtn = null;
    viewBtnDate.setOnClickListener(null);
    viewBtnDate = null;
    viewEventToolbar.setOnClickListener(null);
    viewEventToolbar = null;
  }
}
