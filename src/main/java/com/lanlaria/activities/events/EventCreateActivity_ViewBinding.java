/*
 * Butter Knife binding for EventCreateActivity: the constructor finds each required view in
 * source, casts it to the field's type and stores it on the activity. It also attaches debounced
 * click listeners that forward the location, photo, start-date and end-date buttons to
 * openPlacePicker, openGallery, showStartDatePickerDialog and showEndDatePickerDialog. The four
 * clickable views are kept in this object so unbind can detach their listeners. unbind nulls every
 * field the constructor set and then the listeners, and a second call throws
 * IllegalStateException.
 */
package com.lanlaria.activities.events;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class EventCreateActivity_ViewBinding implements Unbinder {
  private EventCreateActivity target;

  /**
   * The four clickable views are held here and not read back from the activity, since the photo
   * and date buttons have no activity field.
   */
  private View viewBtnLoc;

  private View viewBtnPhoto;

  private View viewBtnStartDate;

  private View viewBtnEndDate;

  public EventCreateActivity_ViewBinding(final EventCreateActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is absent from the layout or the view is not the declared
    // type, naming the field in its message, so the layout must keep every id listed here.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ViewGroup.class);
    // layPhoto and locationBox are plain View fields, so they are found without a type cast.
    target.layPhoto = Utils.findRequiredView(source, R.id.layout_photo, "field 'layPhoto'");
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_event_title, "field 'txtTitle'", EditText.class);
    target.textDesc = Utils.findRequiredViewAsType(source, R.id.txt_event_desc, "field 'textDesc'", EditText.class);
    target.switchLoc = Utils.findRequiredViewAsType(source, R.id.switch_location, "field 'switchLoc'", Switch.class);
    target.locationBox = Utils.findRequiredView(source, R.id.layout_loc, "field 'locationBox'");
    // btn_loc is both a field and a click target, so the view is found once, cast for the field,
    // and then given the listener.
    view = Utils.findRequiredView(source, R.id.btn_loc, "field 'btnLoc' and method 'openPlacePicker'");
    target.btnLoc = Utils.castView(view, R.id.btn_loc, "field 'btnLoc'", Button.class);
    viewBtnLoc = view;
    // Debouncing ignores a tap that follows another too closely, so a double tap opens the place
    // picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPlacePicker();
      }
    });
    target.editLocation = Utils.findRequiredViewAsType(source, R.id.edit_event_loc, "field 'editLocation'", TextView.class);
    target.switchDate = Utils.findRequiredViewAsType(source, R.id.switch_date, "field 'switchDate'", Switch.class);
    target.dateBox = Utils.findRequiredViewAsType(source, R.id.layout_date, "field 'dateBox'", ViewGroup.class);
    // image_photo is bound as a ViewPager, so the view in the layout and the activity field must
    // both be of that type.
    target.imgPhoto = Utils.findRequiredViewAsType(source, R.id.image_photo, "field 'imgPhoto'", ViewPager.class);
    target.switchPublic = Utils.findRequiredViewAsType(source, R.id.switch_public, "field 'switchPublic'", Switch.class);
    target.switchAllday = Utils.findRequiredViewAsType(source, R.id.switch_allday, "field 'switchAllday'", Switch.class);
    target.dateBtnsLayout = Utils.findRequiredViewAsType(source, R.id.layout_date_btns, "field 'dateBtnsLayout'", ViewGroup.class);
    target.scrollLayout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'scrollLayout'", NestedScrollView.class);
    target.selContactList = Utils.findRequiredViewAsType(source, R.id.sel_contact_list, "field 'selContactList'", RecyclerView.class);
    target.whoCanWrite = Utils.findRequiredViewAsType(source, R.id.tabs_whocanwrite, "field 'whoCanWrite'", TabLayout.class);
    target.selContactsText = Utils.findRequiredViewAsType(source, R.id.sel_contact_text, "field 'selContactsText'", TextView.class);
    // btn_photo has no field; the view is kept only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_photo, "method 'openGallery'");
    viewBtnPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openGallery();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_startdate, "method 'showStartDatePickerDialog'");
    viewBtnStartDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is forwarded, so the handler receives the start-date button itself.
        target.showStartDatePickerDialog(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enddate, "method 'showEndDatePickerDialog'");
    viewBtnEndDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The end-date handler likewise receives the end-date button as its argument.
        target.showEndDatePickerDialog(v);
      }
    });
  }

  @Override
  public void unbind() {
    EventCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail the null check above instead of nulling
    // fields again.
    this.target = null;

    target.toolbar = null;
    target.mainLayout = null;
    target.layPhoto = null;
    target.txtTitle = null;
    target.textDesc = null;
    target.switchLoc = null;
    target.locationBox = null;
    target.btnLoc = null;
    target.editLocation = null;
    target.switchDate = null;
    target.dateBox = null;
    target.imgPhoto = null;
    target.switchPublic = null;
    target.switchAllday = null;
    target.dateBtnsLayout = null;
    target.scrollLayout = null;
    target.selContactList = null;
    target.whoCanWrite = null;
    target.selContactsText = null;

    // Removing the listeners drops the references the buttons hold to the activity through the
    // anonymous listeners.
    viewBtnLoc.setOnClickListener(null);
    viewBtnLoc = null;
    viewBtnPhoto.setOnClickListener(null);
    viewBtnPhoto = null;
    viewBtnStartDate.setOnClickListener(null);
    viewBtnStartDate = null;
    viewBtnEndDate.setOnClickListener(null);
    viewBtnEndDate = null;
  }
}
