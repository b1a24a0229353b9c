/*
 * Binds an event form's views to an Event and four boolean flags, and writes user edits back. Each
 * setter stores its value, sets its bit in dirtyFlags and requests a rebind, while property
 * changes on the registered Event set finer bits through onFieldChange. executeBindings snapshots
 * and clears the flags, then computes texts and visibilities only for inputs whose bits are set.
 * It records the branch each derived value took in higher bits and pushes just those results to
 * the views. Seven inverse listeners copy field texts and switch states into the Event, or into
 * allDay and showSwitch through their setters.
 */
package com.lanlaria.eventdetail;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.base.views.TextAwesome;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;

import java.util.Date;

public class EventFormBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button btnEndDate;
    public final Button btnAddress;
    public final TextAwesome photoIcon;
    public final Button btnStartDate;
    public final EditText locationField;
    public final ViewPager photoPager;
    public final LinearLayout layoutDate;
    public final LinearLayout layoutDateButtons;
    public final LinearLayout layoutAllDay;
    public final FrameLayout layoutPhoto;
    public final RelativeLayout layoutPublic;
    public final LinearLayout layoutMain;
    private final RelativeLayout rootLayout;
    public final NestedScrollView scrollLayout;
    public final RecyclerView recyclerView;
    public final TextView textLabel;
    public final Switch switchVisible;
    public final Switch switchHasDate;
    public final Switch switchAllDay;
    public final Switch switchPublic;
    public final TabLayout tabsWhoCanWrite;
    public final TextView textCanWrite;
    public final View toolbar;
    public final AppBarLayout appBar;
    public final EditText descriptionField;
    public final EditText subjectField;
    private boolean allDay;
    private boolean editable;
    private Event event;
    private boolean showSwitch;
    private boolean showWhoCanWrite;
    /**
     * Runs after each edit of locationField and copies its text into the bound Event's location;
     * with no Event set, the edit is dropped. Like the other six listeners, it is attached only in
     * a pass where bit 0x2000 is set.
     */
    private InverseBindingListener locationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String locationFieldaddressAttrChanged = TextViewBindingAdapter.getTextString(locationField);
            Event eventLocationAttrSet = event;
            if ((eventLocationAttrSet != null ? 1 : 0) != 0) {
                eventLocationAttrSet.setLocation(locationFieldaddressAttrChanged);
            }
        }
    };
    /**
     * Pushes switchVisible's checked state back through setShowSwitch, so a user toggle marks bit
     * 0x10 and the next pass recomputes btnEndDate's visibility and the start date format.
     */
    private InverseBindingListener showSwitchListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchVisiblecheckedAttrChanged = switchVisible.isChecked();
            boolean showSwitchGetter = showSwitch;
            if (EventFormBinding.this != null) {
                EventFormBinding.this.setShowSwitch(switchVisiblecheckedAttrChanged);
            }
        }
    };
    /**
     * Stores switchHasDate's state as the Event's hasDate. If the Event reports that property
     * change, the resulting bit 0x200 refreshes layoutDate's visibility.
     */
    private InverseBindingListener hasDateListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchHasDatecheckedAttrChanged = switchHasDate.isChecked();
            Event eventHasDateAttrSet = event;
            if ((eventHasDateAttrSet != null ? 1 : 0) != 0) {

                eventHasDateAttrSet.setHasDate(switchHasDatecheckedAttrChanged);
            }
        }
    };
    /**
     * Routes switchAllDay's state through setAllDay, which marks bit 0x2 so the next pass
     * refreshes layoutAllDay's visibility and the switch.
     */
    private InverseBindingListener allDayListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchAllDaycheckedAttrChanged = switchAllDay.isChecked();
            boolean allDayGetter = allDay;
            if (EventFormBinding.this != null) {
                EventFormBinding.this.setAllDay(switchAllDaycheckedAttrChanged);
            }
        }
    };
    /**
     * Stores switchPublic's state as the Event's public flag; nothing is written while no Event is
     * set.
     */
    private InverseBindingListener publicListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean switchPubliccheckedAttrChanged = switchPublic.isChecked();
            Event eventIspublicAttrSet = event;
            if ((eventIspublicAttrSet != null ? 1 : 0) != 0) {

                eventIspublicAttrSet.setIspublic(switchPubliccheckedAttrChanged);
            }
        }
    };
    /**
     * Copies descriptionField's text into the Event's description after each edit, when an Event
     * is set.
     */
    private InverseBindingListener descriptionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String descriptionFieldtextAttrChanged = TextViewBindingAdapter.getTextString(descriptionField);
            Event eventDescAttrSet = event;
            if ((eventDescAttrSet != null ? 1 : 0) != 0) {
                eventDescAttrSet.setDesc(descriptionFieldtextAttrChanged);
            }
        }
    };
    /**
     * Same for subjectField, writing into the Event's subject.
     */
    private InverseBindingListener subjectListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String subjectFieldtextAttrChanged = TextViewBindingAdapter.getTextString(subjectField);
            Event eventSubjectAttrSet = event;
            if ((eventSubjectAttrSet != null ? 1 : 0) != 0) {
                eventSubjectAttrSet.setSubject(subjectFieldtextAttrChanged);
            }
        }
    };
    /**
     * Starts with every bit set. The constructor's invalidateAll then replaces it with 0x2000,
     * which each input mask in executeBindings includes, so the first pass refreshes all views and
     * attaches the listeners.
     */
    private long dirtyFlags = -1;

    // Views that have ids but no bindings, by their index in the bindings array
    static {
        sViewsWithIds.put(R.id.toolbar, 17);
        sViewsWithIds.put(R.id.scroll_layout, 18);
        sViewsWithIds.put(R.id.main_layout, 19);
        sViewsWithIds.put(R.id.layout_photo, 20);
        sViewsWithIds.put(R.id.image_photo, 21);
        sViewsWithIds.put(R.id.btn_photo, 22);
        sViewsWithIds.put(R.id.layout_date_btns, 23);
        sViewsWithIds.put(R.id.text_canwrite, 24);
        sViewsWithIds.put(R.id.tabs_whocanwrite, 25);
    }

    public EventFormBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observable fields this binding tracks: the Event, registered by
        // setEvent under local id 0.
        super(bindingComponent, root, 1);
        // 26 slots: indexes 0 to 16 hold views that take bound values and have their tag cleared
        // below. Indexes 17 to 25 hold the id-only views from the static block, which are just
        // cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.btnEndDate = (Button) bindings[14];
        this.btnEndDate.setTag(null);
        this.btnAddress = (Button) bindings[9];
        this.btnAddress.setTag(null);
        this.photoIcon = (TextAwesome) bindings[22];
        this.btnStartDate = (Button) bindings[13];
        this.btnStartDate.setTag(null);
        this.locationField = (EditText) bindings[8];
        this.locationField.setTag(null);
        this.photoPager = (ViewPager) bindings[21];
        this.layoutDate = (LinearLayout) bindings[11];
        this.layoutDate.setTag(null);
        this.layoutDateButtons = (LinearLayout) bindings[23];
        this.layoutAllDay = (LinearLayout) bindings[7];
        this.layoutAllDay.setTag(null);
        this.layoutPhoto = (FrameLayout) bindings[20];
        this.layoutPublic = (RelativeLayout) bindings[16];
        this.layoutPublic.setTag(null);
        this.layoutMain = (LinearLayout) bindings[19];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scrollLayout = (NestedScrollView) bindings[18];
        this.recyclerView = (RecyclerView) bindings[3];
        this.recyclerView.setTag(null);
        this.textLabel = (TextView) bindings[2];
        this.textLabel.setTag(null);
        this.switchVisible = (Switch) bindings[12];
        this.switchVisible.setTag(null);
        this.switchHasDate = (Switch) bindings[10];
        this.switchHasDate.setTag(null);
        this.switchAllDay = (Switch) bindings[6];
        this.switchAllDay.setTag(null);
        this.switchPublic = (Switch) bindings[15];
        this.switchPublic.setTag(null);
        this.tabsWhoCanWrite = (TabLayout) bindings[25];
        this.textCanWrite = (TextView) bindings[24];
        this.toolbar = (View) bindings[17];
        this.appBar = (AppBarLayout) bindings[1];
        this.appBar.setTag(null);
        this.descriptionField = (EditText) bindings[5];
        this.descriptionField.setTag(null);
        this.subjectField = (EditText) bindings[4];
        this.subjectField.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Overwrites any pending bits with 0x2000 alone rather than adding to them. That bit by itself
     * is enough for the next pass to recompute every value and re-attach the inverse listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8192;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also reached from allDayListener when the user flips switchAllDay. Id 15 is the same
     * variable id that setVariable maps back here.
     */
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
        synchronized (this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Registering before storing moves the change listener from any previous Event to this one, so
     * its later property changes arrive in onFieldChange with local id 0. Bit 0x1 makes every
     * Event-derived value recompute. A null Event empties the text fields, unchecks its switches
     * and puts the date buttons on their placeholder texts.
     */
    public void setEvent(Event event) {
        updateRegistration(0, event);
        this.event = event;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Also called by showSwitchListener. True hides btnEndDate and shows the start date without
     * its time.
     */
    public void setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
        synchronized (this) {
            dirtyFlags |= 0x10;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * True hides recyclerView, textLabel and switchPublic, and also keeps layoutPublic hidden.
     */
    public void setShowWhoCanWrite(boolean showWhoCanWrite) {
        this.showWhoCanWrite = showWhoCanWrite;
        synchronized (this) {
            dirtyFlags |= 0x8;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    // The variable ids are the ones the setters above notify.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The three flag ids unbox their value, so they need a non-null Boolean; an unknown id
        // returns false.
        switch (variableId) {
            case 15:
                setAllDay((Boolean) variable);
                return true;
            case 8:
                setEvent((Event) variable);
                return true;
            case 2:
                setShowSwitch((Boolean) variable);
                return true;
            case 6:
                setShowWhoCanWrite((Boolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 exists: the Event registered in setEvent.
        switch (localFieldId) {
            case 0:
                return onEventFieldChanged(((Event) object), fieldId);
        }
        return false;
    }

    // fieldId is the generated id of the changed Event property, 0 meaning all of them
    private boolean onEventFieldChanged(Event Event, int fieldId) {
        // Each known property id sets one bit that executeBindings reads: 18 gives 0x20 for the
        // subject, 5 gives 0x40 for the description, 11 gives 0x80 for the location, 1 gives 0x100
        // for the address, 9 gives 0x200 for hasDate, 16 gives 0x400 for the start date, 7 gives
        // 0x800 for the end date and 10 gives 0x1000 for the public flag. Returning false for
        // other ids leaves the bindings untouched.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 0x20;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                dirtyFlags |= 0x40;
            }
            return true;
        } else if (fieldId == 11) {
            synchronized (this) {
                dirtyFlags |= 0x80;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                dirtyFlags |= 0x100;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x200;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                dirtyFlags |= 0x400;
            }
            return true;
        } else if (fieldId == 7) {
            synchronized (this) {
                dirtyFlags |= 0x800;
            }
            return true;
        } else if (fieldId == 10) {
            synchronized (this) {
                dirtyFlags |= 0x1000;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock, and the pass then works on the copy.
        // Setters called during the pass therefore set fresh bits, and their own rebind requests
        // pick them up.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean allDay = this.allDay;
        Event event = this.event;
        boolean showWhoCanWrite = this.showWhoCanWrite;
        boolean showSwitch = this.showSwitch;

        // Bits up to 0x2000 mark changed inputs; higher bits record which branch each value took
        int layoutAllDayVisibility = 0;
        // Bit 0x2 (allDay) or 0x2000: true shows layoutAllDay, and false removes it with GONE.
        if ((dirtyFlags & 0x2002L) != 0) {
            dirtyFlags |= (allDay) ? 0x800000L : 0x400000L;
            layoutAllDayVisibility = (allDay) ? View.VISIBLE : View.GONE;
        }

        String eventLocation = null;
        String eventAddress = null;
        Date eventEndDate = null;
        Date eventStartDate = null;
        String eventDescription = null;
        String eventSubject = null;
        int layoutDateVisibility = 0;
        boolean useEventAddress = false;
        boolean hasStartDate = false;
        boolean hasEndDate = false;
        boolean eventHasDate = false;
        boolean eventIspublic = false;
        // 0x3ff9 is the union of the masks inside. The Event is read only when one of its bits
        // changed, when 0x2000 is set, or when a flag that also shapes the start date (0x10) or
        // the public row (0x8) changed.
        if ((dirtyFlags & 0x3ff9L) != 0) {
            if ((dirtyFlags & 0x2081L) != 0 && event != null) {
                eventLocation = event.getLocation();
            }
            if ((dirtyFlags & 0x2041L) != 0 && event != null) {
                eventDescription = event.getDesc();
            }
            if ((dirtyFlags & 0x2101L) != 0) {
                if (event != null) {
                    eventAddress = event.getAddress();
                }
                // Only an empty address counts as unset: "" later shows the select_address string,
                // while a null address, including when no Event is set, leaves the button text
                // null.
                useEventAddress = eventAddress == null || !eventAddress.isEmpty();
                dirtyFlags |= (useEventAddress) ? 0x20000000L : 0x10000000L;
            }
            // The 0x10 bit is included because the start date's format depends on showSwitch.
            if ((dirtyFlags & 0x2411L) != 0) {
                if (event != null) {
                    eventStartDate = event.getStart_date();
                }
                hasStartDate = eventStartDate != null;
                dirtyFlags |= (hasStartDate) ? 0x2000000L : 0x1000000L;
            }
            if ((dirtyFlags & 0x2801L) != 0) {
                if (event != null) {
                    eventEndDate = event.getEnd_date();
                }
                hasEndDate = eventEndDate != null;
                dirtyFlags |= (hasEndDate) ? 0x200000000L : 0x100000000L;
            }
            if ((dirtyFlags & 0x2201L) != 0) {
                if (event != null) {
                    eventHasDate = event.isHasDate();
                }
                dirtyFlags |= (eventHasDate) ? 0x200000L : 0x100000L;
                layoutDateVisibility = (eventHasDate) ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2021L) != 0 && event != null) {
                eventSubject = event.getSubject();
            }
            // The public flag is also read when showWhoCanWrite (0x8) changes, since
            // layoutPublic's visibility combines both.
            if ((dirtyFlags & 0x3009L) != 0) {
                if (event != null) {
                    eventIspublic = event.isIspublic();
                }
                dirtyFlags |= (eventIspublic) ? 0x80000000L : 0x40000000L;
            }
        }

        int recyclerViewVisibility = 0;
        // Inverted: showWhoCanWrite true gives GONE to recyclerView, textLabel and switchPublic.
        if ((dirtyFlags & 0x2008L) != 0) {
            dirtyFlags |= (showWhoCanWrite) ? 0x8000L : 0x4000L;
            recyclerViewVisibility = (showWhoCanWrite) ? View.GONE : View.VISIBLE;
        }

        int btnEndDateVisibility = 0;
        // showSwitch true hides btnEndDate. The choice between date-only and date-time text for
        // the start date (0x20000 or 0x10000) is recorded only when a start date exists.
        if ((dirtyFlags & 0x2010L) != 0) {
            if ((dirtyFlags & 0x2000000L) != 0) {
                dirtyFlags |= (showSwitch) ? 0x20000L : 0x10000L;
            }
            dirtyFlags |= (showSwitch) ? 0x8000000L : 0x4000000L;
            btnEndDateVisibility = (showSwitch) ? View.GONE : View.VISIBLE;
        }

        // Formatted only when branch bit 0x200000000 says an end date exists; otherwise the
        // placeholder below replaces it.
        String endDateText = (dirtyFlags & 0x200000000L) != 0 ? DateHelper.formatLongDateTime(eventEndDate) : null;

        // Outside an address or Event change the text is nulled. The address setText below is
        // guarded by the same mask, so that null is not applied.
        if ((dirtyFlags & 0x2101L) != 0) {
            if (!useEventAddress) {
                eventAddress = btnAddress.getResources().getString(R.string.select_address);
            }
        } else {
            eventAddress = null;
        }

        // layoutPublic shows only for a public Event while showWhoCanWrite is false: public with
        // false gives VISIBLE, and every other case gives GONE.
        boolean showLayoutPublic = false;
        if ((dirtyFlags & 0x80000000L) != 0) {
            if ((dirtyFlags & 0x2008L) != 0) {
                dirtyFlags |= (showWhoCanWrite) ? 0x8000L : 0x4000L;
            }
            showLayoutPublic = !showWhoCanWrite;
        }

        if ((dirtyFlags & 0x2000000L) != 0) {
            dirtyFlags |= (showSwitch) ? 0x20000L : 0x10000L;
            if ((dirtyFlags & 0x2010L) != 0) {
                dirtyFlags |= (showSwitch) ? 0x8000000L : 0x4000000L;
            }
        }

        int layoutPublicVisibility = 0;
        if ((dirtyFlags & 0x3009L) != 0) {
            // Forces the row hidden for a non-public Event, because showLayoutPublic was set only
            // when the public branch bit was on.
            if (!eventIspublic) {
                showLayoutPublic = false;
            }
            dirtyFlags |= (showLayoutPublic) ? 0x80000L : 0x40000L;
            layoutPublicVisibility = (showLayoutPublic) ? View.VISIBLE : View.GONE;
        }

        // Saved so the end date computation and its setText use the same test. With no end date,
        // the button shows the end_date string.
        long endDateFlags = dirtyFlags & 0x2801L;
        if (endDateFlags != 0) {
            if (!hasEndDate) {
                endDateText = btnEndDate.getResources().getString(R.string.end_date);
            }
        } else {
            endDateText = null;
        }

        // Start date text, traced: a start date with showSwitch true gives formatLongDate (no
        // time), a start date with showSwitch false gives formatLongDateTime, and no start date
        // gives the start_date string.
        String startDateText = null;
        String startDateDefaultText = null;
        if ((dirtyFlags & 0x30000L) != 0) {
            Date startDate = event != null ? event.getStart_date() : eventStartDate;
            startDateDefaultText = (dirtyFlags & 0x10000L) != 0 ? DateHelper.formatLongDateTime(startDate) : null;
            startDateText = (dirtyFlags & 0x20000L) != 0 ? DateHelper.formatLongDate(startDate) : null;
        }
        if ((dirtyFlags & 0x2000000L) != 0) {
            if (!showSwitch) {
                startDateText = startDateDefaultText;
            }
        } else {
            startDateText = null;
        }
        long startDateFlags = dirtyFlags & 0x2411L;
        if (startDateFlags != 0) {
            if (!hasStartDate) {
                startDateText = btnStartDate.getResources().getString(R.string.start_date);
            }
        } else {
            startDateText = null;
        }

        if (endDateFlags != 0) {
            TextViewBindingAdapter.setText(btnEndDate, endDateText);
        }
        if ((dirtyFlags & 0x2010L) != 0) {
            btnEndDate.setVisibility(btnEndDateVisibility);
            CompoundButtonBindingAdapter.setChecked(switchVisible, showSwitch);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            TextViewBindingAdapter.setText(btnAddress, eventAddress);
        }
        if (startDateFlags != 0) {
            TextViewBindingAdapter.setText(btnStartDate, startDateText);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            TextViewBindingAdapter.setText(locationField, eventLocation);
        }
        // Among the writes to dirtyFlags, only invalidateAll and the starting value set bit
        // 0x2000. The listeners are therefore attached on the first pass and after each
        // invalidateAll, not on ordinary changes.
        if ((dirtyFlags & 0x2000L) != 0) {
            TextViewBindingAdapter.setTextWatcher(locationField, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, locationListener);
            CompoundButtonBindingAdapter.setListeners(switchAllDay, (CompoundButton.OnCheckedChangeListener) null, allDayListener);
            CompoundButtonBindingAdapter.setListeners(switchHasDate, (CompoundButton.OnCheckedChangeListener) null, hasDateListener);
            TextViewBindingAdapter.setTextWatcher(subjectField, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, subjectListener);
            CompoundButtonBindingAdapter.setListeners(switchPublic, (CompoundButton.OnCheckedChangeListener) null, publicListener);
            TextViewBindingAdapter.setTextWatcher(descriptionField, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, descriptionListener);
            CompoundButtonBindingAdapter.setListeners(switchVisible, (CompoundButton.OnCheckedChangeListener) null, showSwitchListener);
        }
        // layoutDate is shown only when the Event reports a date; no Event counts as no date.
        if ((dirtyFlags & 0x2201L) != 0) {
            layoutDate.setVisibility(layoutDateVisibility);
            CompoundButtonBindingAdapter.setChecked(switchHasDate, eventHasDate);
        }
        if ((dirtyFlags & 0x2002L) != 0) {
            layoutAllDay.setVisibility(layoutAllDayVisibility);
            CompoundButtonBindingAdapter.setChecked(switchAllDay, allDay);
        }
        if ((dirtyFlags & 0x3009L) != 0) {
            layoutPublic.setVisibility(layoutPublicVisibility);
        }
        if ((dirtyFlags & 0x2008L) != 0) {
            recyclerView.setVisibility(recyclerViewVisibility);
            textLabel.setVisibility(recyclerViewVisibility);
            switchPublic.setVisibility(recyclerViewVisibility);
        }
        // Unlike layoutPublic, the switch's checked state ignores showWhoCanWrite (0x8), so only
        // Event changes, public-flag changes and full refreshes update it.
        if ((dirtyFlags & 0x3001L) != 0) {
            CompoundButtonBindingAdapter.setChecked(switchPublic, eventIspublic);
        }
        if ((dirtyFlags & 0x2041L) != 0) {
            TextViewBindingAdapter.setText(descriptionField, eventDescription);
        }
        if ((dirtyFlags & 0x2021L) != 0) {
            TextViewBindingAdapter.setText(subjectField, eventSubject);
        }
    }
}
