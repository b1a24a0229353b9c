package com.lanlaria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;

import java.util.Date;

/**
 * Data binding of layout activity_event_create. The title, description and place fields, and the
 * public switch, follow the event both ways; the date and place sections show while their switches
 * are on; the date buttons show the event's start and end (the end is hidden for an all-day
 * event); the invitees list is hidden in edit mode.
 */
public class ActivityEventCreateBinding extends ViewDataBinding {

    private static final long EVENT = 0x1L;
    private static final long EDIT_MODE = 0x2L;
    private static final long HAS_DATE = 0x4L;
    private static final long HAS_LOCATION = 0x8L;
    private static final long ALL_DAY = 0x10L;
    // Set only by invalidateAll, so the listeners are attached on the first pass.
    private static final long LISTENERS = 0x20L;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.txt_event_title, 0);
        sViewsWithIds.put(R.id.txt_event_desc, 1);
        sViewsWithIds.put(R.id.edit_event_loc, 2);
        sViewsWithIds.put(R.id.btn_loc, 3);
        sViewsWithIds.put(R.id.switch_public, 4);
        sViewsWithIds.put(R.id.switch_date, 5);
        sViewsWithIds.put(R.id.layout_date, 6);
        sViewsWithIds.put(R.id.switch_allday, 7);
        sViewsWithIds.put(R.id.btn_startdate, 8);
        sViewsWithIds.put(R.id.btn_enddate, 9);
        sViewsWithIds.put(R.id.switch_location, 10);
        sViewsWithIds.put(R.id.layout_loc, 11);
        sViewsWithIds.put(R.id.sel_contact_text, 12);
        sViewsWithIds.put(R.id.sel_contact_list, 13);
    }

    private final EditText txtEventTitle;
    private final EditText txtEventDesc;
    private final TextView editEventLoc;
    private final Button btnLoc;
    private final Switch switchPublic;
    private final Switch switchDate;
    private final LinearLayout layoutDate;
    private final Switch switchAllday;
    private final Button btnStartdate;
    private final Button btnEnddate;
    private final Switch switchLocation;
    private final View layoutLoc;
    private final TextView selContactText;
    private final View selContactList;

    private Event event;
    private boolean editMode;
    private boolean hasDate;
    private boolean hasLocation;
    private boolean allDay;

    private long dirtyFlags = -1;

    private final InverseBindingListener subjectListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            if (event != null) {
                event.setSubject(txtEventTitle.getText().toString());
            }
        }
    };

    private final InverseBindingListener descriptionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            if (event != null) {
                event.setDesc(txtEventDesc.getText().toString());
            }
        }
    };

    private final InverseBindingListener locationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            if (event != null) {
                event.setLocation(editEventLoc.getText().toString());
            }
        }
    };

    private final InverseBindingListener publicListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            if (event != null) {
                event.setIspublic(switchPublic.isChecked());
            }
        }
    };

    private final InverseBindingListener hasDateListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            setHasDate(switchDate.isChecked());
        }
    };

    private final InverseBindingListener hasLocationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            setHasLocation(switchLocation.isChecked());
        }
    };

    private final InverseBindingListener allDayListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            setAllDay(switchAllday.isChecked());
        }
    };

    public ActivityEventCreateBinding(DataBindingComponent bindingComponent, View root) {
        // One observed field: the event, registered as field 0 in setEvent.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, null, sViewsWithIds);
        this.txtEventTitle = (EditText) bindings[0];
        this.txtEventDesc = (EditText) bindings[1];
        this.editEventLoc = (TextView) bindings[2];
        this.btnLoc = (Button) bindings[3];
        this.switchPublic = (Switch) bindings[4];
        this.switchDate = (Switch) bindings[5];
        this.layoutDate = (LinearLayout) bindings[6];
        this.switchAllday = (Switch) bindings[7];
        this.btnStartdate = (Button) bindings[8];
        this.btnEnddate = (Button) bindings[9];
        this.switchLocation = (Switch) bindings[10];
        this.layoutLoc = (View) bindings[11];
        this.selContactText = (TextView) bindings[12];
        this.selContactList = (View) bindings[13];
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityEventCreateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEventCreateBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityEventCreateBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = EVENT | EDIT_MODE | HAS_DATE | HAS_LOCATION | ALL_DAY | LISTENERS;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    // The project has no BR ids; its variables are set through the setters below.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setEvent(Event event) {
        updateRegistration(0, event);
        this.event = event;
        markDirty(EVENT);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        markDirty(EDIT_MODE);
    }

    public void setHasDate(boolean hasDate) {
        this.hasDate = hasDate;
        markDirty(HAS_DATE);
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
        markDirty(HAS_LOCATION);
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
        markDirty(ALL_DAY);
    }

    private void markDirty(long flag) {
        synchronized (this) {
            dirtyFlags |= flag;
        }
        requestRebind();
    }

    // A change of any event property shows again everything drawn from the event.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= EVENT;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        Event event = this.event;

        if ((flags & EVENT) != 0) {
            TextViewBindingAdapter.setText(txtEventTitle, event != null ? event.getSubject() : null);
            TextViewBindingAdapter.setText(txtEventDesc, event != null ? event.getDesc() : null);
            TextViewBindingAdapter.setText(editEventLoc, event != null ? event.getLocation() : null);
            String address = event != null ? event.getAddress() : null;
            TextViewBindingAdapter.setText(btnLoc, address != null && !address.isEmpty()
                    ? address : btnLoc.getResources().getString(R.string.select_address));
            CompoundButtonBindingAdapter.setChecked(switchPublic, event != null && event.isIspublic());
        }
        if ((flags & (EVENT | ALL_DAY)) != 0) {
            Date start = event != null ? event.getStart_date() : null;
            Date end = event != null ? event.getEnd_date() : null;
            TextViewBindingAdapter.setText(btnStartdate, start != null
                    ? formatDate(start) : btnStartdate.getResources().getString(R.string.start_date));
            TextViewBindingAdapter.setText(btnEnddate, end != null
                    ? formatDate(end) : btnEnddate.getResources().getString(R.string.end_date));
            btnEnddate.setVisibility(allDay ? View.GONE : View.VISIBLE);
        }
        if ((flags & HAS_DATE) != 0) {
            CompoundButtonBindingAdapter.setChecked(switchDate, hasDate);
            layoutDate.setVisibility(hasDate ? View.VISIBLE : View.GONE);
        }
        if ((flags & HAS_LOCATION) != 0) {
            CompoundButtonBindingAdapter.setChecked(switchLocation, hasLocation);
            layoutLoc.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        }
        if ((flags & ALL_DAY) != 0) {
            CompoundButtonBindingAdapter.setChecked(switchAllday, allDay);
        }
        if ((flags & EDIT_MODE) != 0) {
            selContactText.setVisibility(editMode ? View.GONE : View.VISIBLE);
            selContactList.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
        if ((flags & LISTENERS) != 0) {
            TextViewBindingAdapter.setTextWatcher(txtEventTitle, null, null, null, subjectListener);
            TextViewBindingAdapter.setTextWatcher(txtEventDesc, null, null, null, descriptionListener);
            TextViewBindingAdapter.setTextWatcher(editEventLoc, null, null, null, locationListener);
            CompoundButtonBindingAdapter.setListeners(switchPublic, (CompoundButton.OnCheckedChangeListener) null, publicListener);
            CompoundButtonBindingAdapter.setListeners(switchDate, (CompoundButton.OnCheckedChangeListener) null, hasDateListener);
            CompoundButtonBindingAdapter.setListeners(switchLocation, (CompoundButton.OnCheckedChangeListener) null, hasLocationListener);
            CompoundButtonBindingAdapter.setListeners(switchAllday, (CompoundButton.OnCheckedChangeListener) null, allDayListener);
        }
    }

    // An all-day event shows its day only; a timed one its day and time.
    private String formatDate(Date date) {
        return allDay ? DateHelper.formatLongDate(date) : DateHelper.formatLongDateTime(date);
    }
}
