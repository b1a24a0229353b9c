/*
 * Lets the user create a new event or edit a stored one, sends it to the server, and opens the
 * event's chat on success. onCreate builds the Event from a Realm copy, from saved state or from
 * scratch with default times, then binds it to the layout. The date, place, picture and contact
 * pickers all write into that same Event field. Submitting runs validateForm, may crop, save and
 * upload a picture to S3, and then submitEvent builds a string map for EventController. New events
 * wait for a location fix under three minutes old before being queued, edits are sent at once, and
 * EventSubmitCallback ends the flow by opening ChatActivity or re-enabling submission after an
 * error.
 */
package com.lanlaria.activities.events;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.contacts.ContactActivity;
import com.lanlaria.adapters.ImagePagerAdapter;
import com.lanlaria.aws.s3.S3Clients;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.databinding.ActivityEventCreateBinding;
import com.lanlaria.event.EventController;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.hcontactlist.adapter.ContactListAdapter;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.EventsSeen;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.ping.LocationCallback;
import com.lanlaria.ping.LocationHelper;
import com.lanlaria.ping.PingServiceController;
import com.lanlaria.service.AppServices;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yalantis.ucrop.UCrop;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The screen registers itself as a LocationCallback with the ping client only between onResume and
 * onPause, and uses it to react when GPS is switched on or off.
 */
public class EventCreateActivity extends AppCompatActivity implements LocationCallback {

    //region Bindings
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.scrollLayout)
    NestedScrollView scrollLayout;
    @BindView(R.id.mainLayout)
    ViewGroup mainLayout;
    @BindView(R.id.imgPhoto)
    ViewPager imgPhoto;
    @BindView(R.id.layPhoto)
    View layPhoto;
    @BindView(R.id.txtTitle)
    EditText txtTitle;
    @BindView(R.id.switchDate)
    Switch switchDate;
    @BindView(R.id.switchAllday)
    Switch switchAllday;
    @BindView(R.id.dateBtnsLayout)
    ViewGroup dateBtnsLayout;
    @BindView(R.id.dateBox)
    ViewGroup dateBox;
    @BindView(R.id.switchLoc)
    Switch switchLoc;
    @BindView(R.id.btnLoc)
    Button btnLoc;
    @BindView(R.id.editLocation)
    TextView editLocation;
    @BindView(R.id.locationBox)
    View locationBox;
    @BindView(R.id.textDesc)
    EditText textDesc;
    @BindView(R.id.switchPublic)
    Switch switchPublic;
    @BindView(R.id.selContactsText)
    TextView selContactsText;
    @BindView(R.id.selContactList)
    RecyclerView selContactList;
    @BindView(R.id.whoCanWrite)
    TabLayout whoCanWrite;
    //endregion

    private KProgressHUD progressHud;
    /**
     * S3 transfer helper obtained in onCreate and used by uploadPicture.
     */
    private TransferUtility transferUtility;
    private ImagePagerAdapter photoAdapter;
    /**
     * Shows the chosen contacts plus the add and near-friends entries; a selection of null stands
     * for the near-friends option. It is created only outside edit mode, so it is null while
     * editing, and every use sits behind an editMode check or an action only it offers.
     */
    private ContactListAdapter<Contacts> contactsAdapter;

    /**
     * Cropped picture picked in this session; when non-null, submitting uploads it first.
     */
    private Bitmap eventPicture = null;
    /**
     * Kept in saved state so the bitmap can be reloaded at 800x300 after recreation, since the
     * bitmap itself is not saved.
     */
    private Uri eventPictureUri = null;
    /**
     * Listener waiting for a location fix before a new event is queued; kept so onDestroy can
     * unregister it.
     */
    private PendingEventSubmit pendingEventSubmit = null;
    /**
     * The single Event that every picker and the data binding read and write; loadEvent or the
     * saved copy replaces it in onCreate.
     */
    private Event event = new Event();
    /**
     * S3 key of the last upload, set by uploadPicture and read by S3UploadListener to build the
     * picture URL.
     */
    private String uploadKey = "";
    private boolean editMode = false;
    /**
     * Pager page to restore; it is applied only when the server images arrive, because the later
     * pages do not exist before that.
     */
    private int currentPicture = 0;
    /**
     * True from a passed validation until a reported failure, so repeated taps on the create
     * action don't submit twice.
     */
    private boolean submitting = false;
    /**
     * Radius chosen in the near-friends dialog: one of 500, 1000, 5000 or 10000, and 0 when the
     * option is off.
     */
    private int nearFriendsRadius;
    /**
     * Stops a second place picker from launching before the first returns result 102.
     */
    private boolean placePickerOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityEventCreateBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_event_create);
        ButterKnife.bind(this);

        List<Contacts> selectedContacts = null;

        // A fresh launch reads EVENT_ID from the intent; any id above 0 means edit mode, while 0
        // or a missing extra creates a new event.
        if (savedInstanceState == null) {
            int eventId = getIntent().getIntExtra("EVENT_ID", 0);
            if (eventId > 0) {
                loadEvent(eventId);
                editMode = true;
            }
        } else {
            // On recreation the event, chosen contacts, picture URI, pager page and mode all come
            // from the keys written in onSaveInstanceState.
            event = Parcels.unwrap(savedInstanceState.getParcelable("EVENT"));
            selectedContacts = Parcels.unwrap(savedInstanceState.getParcelable("SEL_CONTACTS"));
            eventPictureUri = savedInstanceState.getParcelable("EVENT_PIC_URI");
            if (eventPictureUri != null) {
                try {
                    // A decoding failure is only logged, and the pager then shows no custom header
                    // picture.
                    eventPicture = ImageUtils.instance.loadBitmap(getContentResolver(), eventPictureUri, 800, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentPicture = savedInstanceState.getInt("CURRENT_PIC");
            editMode = savedInstanceState.getBoolean("EDIT");
        }

        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        if (editMode) {
            toolbar.setTitle(getString(R.string.edit_event_title));
            Answers.getInstance().logCustom(new CustomEvent("Event_edit"));
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Event_create"));
        }
        setSupportActionBar(toolbar);

        // The pager starts with one URL, either the event's own picture or a default, and
        // EventImagesCallback appends the server's images after it.
        List<String> images = new ArrayList<>();
        photoAdapter = new ImagePagerAdapter(getLayoutInflater(), images);
        if (eventPicture != null) {
            photoAdapter.setHeaderBitmap(eventPicture);
        }

        // The literal text "null" is treated the same as a missing or empty picture URL.
        if (event.getUrl_picture() != null && !event.getUrl_picture().equalsIgnoreCase("null") && !event.getUrl_picture().isEmpty()) {
            photoAdapter.addImageUrl(event.getUrl_picture());
        } else {
            photoAdapter.addImageUrl("https://api.eventapp.example/public/eventimages/1.jpg");
        }

        imgPhoto.setAdapter(photoAdapter);
        // Add default images from server
        NetworkManager.getInstance().request("https://api.eventapp.example/public/api/eventimages/get", 1, new HashMap(), true, new EventImagesCallback());

        scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Store the location on which the touch event first occurred.
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If the touch event has moved more than 50px we hide the keyboard.
                        if (Math.abs(startY - event.getY()) > 50) hideKeyboard();
                }
                // Returning false lets the scroll view still handle the touch, so hiding the
                // keyboard never blocks scrolling.
                return false;
            }
        });

        transferUtility = S3Clients.getTransferUtility(getApplicationContext());

        // New events get default times of start five minutes from now and end two hours from now;
        // at 10:00 that gives 10:05 to 12:00. Only missing dates are filled, so a loaded or
        // restored event keeps its own.
        if (event.getStart_date() == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.MINUTE, 5);
            event.setStart_date(c.getTime());
        }

        if (event.getEnd_date() == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.HOUR_OF_DAY, 2);
            event.setEnd_date(c.getTime());
        }

        if (!editMode) {
            // Contact selection exists only when creating: the adapter's add entry opens
            // ContactActivity, and its near-friends entry chooses a radius.
            contactsAdapter = new ContactListAdapter<>(this, new NoOpItemListener() {

                @Override
                public void onItemAction(Object item, Constants.ItemActions action, View view) {
                    handleAction((Contacts) item, action, view);
                }

                @Override
                public void onItemClick(Object item, View view) {
                    removeContact((Contacts) item, view);
                }

                // Tapping a chosen contact removes it and updates the count text.
                public void removeContact(Contacts item, View view) {
                    contactsAdapter.getItems().remove(item);
                    contactsAdapter.notifyDataSetChanged();
                    selContactsText.setText(getString(R.string.contact_selezionati, contactsAdapter.getItems().size()));
                }

                public void handleAction(Contacts item, Constants.ItemActions action, View view) {

                    switch (action) {
                        case Add:
                            // Select a new contact
                            Intent intent = new Intent(EventCreateActivity.this, ContactActivity.class);
                            // Request code 100 is read back in onActivityResult, which merges the
                            // returned contacts.
                            intent.putExtra("REQUEST_CODE", 100);
                            startActivityForResult(intent, 100);
                            break;
                        case ToggleNearFriends:
                            // If near friends is already on, tapping turns it off and clears the
                            // radius; otherwise a dialog asks for the radius first.
                            if (contactsAdapter.isSelected(null)) {
                                nearFriendsRadius = 0;
                                contactsAdapter.toggleSelected(null);
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EventCreateActivity.this)
                                    .setTitle(getString(R.string.near_friends_desc))
                                    .setSingleChoiceItems(AppResources.getStrings(EventCreateActivity.this, Constants.NEAR_FRIENDS_RANGES), 0, (dialog, which) -> {
                                        // Dialog index maps to radius: 0 gives 500, 1 gives 1000,
                                        // 2 gives 5000 and 3 gives 10000, while any other index
                                        // keeps the previous value. The option is selected only
                                        // after a choice, so closing the dialog without picking
                                        // leaves it off.
                                        switch (which) {
                                            case 0:
                                                nearFriendsRadius = 500;
                                                break;
                                            case 1:
                                                nearFriendsRadius = 1000;
                                                break;
                                            case 2:
                                                nearFriendsRadius = 5000;
                                                break;
                                            case 3:
                                                nearFriendsRadius = 10000;
                                                break;
                                        }
                                        contactsAdapter.toggleSelected(null);
                                        dialog.dismiss();
                                    });
                                dialogBuilder.show();
                                // Starts pending location work while the dialog is open, so a fix
                                // may already be available at submission.
                                PingServiceController.getInstance(getApplicationContext()).runPendingTasks();
                            }
                            break;
                    }
                }
            });
            contactsAdapter.setShowAddContact(true);

            // Contacts restored from saved state are re-added; a fresh screen shows a count of 0.
            if (selectedContacts != null) {
                for (Contacts contact : selectedContacts) {
                    contactsAdapter.add(contact);
                }
                selContactsText.setText(getString(R.string.contact_selezionati, selectedContacts.size()));
            } else {
                selContactsText.setText(getString(R.string.contact_selezionati, 0));
            }
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            selContactList.setLayoutManager(llm);
            selContactList.setHasFixedSize(true);
            selContactList.setAdapter(contactsAdapter);


            // Tab 0 means every member can write and tab 1 the opposite; the event's current value
            // picks the starting tab, and each later selection writes it back.
            whoCanWrite.getTabAt(event.isAllcanwrite() ? 0 : 1).select();
            whoCanWrite.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    event.setAllcanwrite(tab.getPosition() == 0);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // Scroll to the bottom when views appear in the layout
        LayoutTransition transition = mainLayout.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Only CHANGE_APPEARING triggers the 400 ms scroll, so views that disappear don't
                // move the page.
                if (transitionType == LayoutTransition.CHANGE_APPEARING) {
                    ObjectAnimator
                        .ofInt(scrollLayout, "scrollY", scrollLayout.getBottom())
                        .setDuration(400)
                        .start();
                }
            }
        });

        binding.setEvent(event);
        binding.setEditMode(editMode);
        binding.setHasDate(event.isHasDate());
        // The location section counts as filled if either the location name or the address is
        // non-empty.
        binding.setHasLocation(((event.getLocation() != null && !event.getLocation().isEmpty()) || (event.getAddress() != null && !event.getAddress().isEmpty())));

        // All-day is inferred from the span alone. submitEvent stores 00:00:00 to 23:59:59 of one
        // day with equal milliseconds, which is exactly 86,399 seconds apart; any other span, such
        // as the two-hour default, shows as not all-day.
        long diff = (event.getEnd_date().getTime() - event.getStart_date().getTime()) / 1000;
        binding.setAllDay(diff == 86399);
    }

    /**
     * copyFromRealm returns a detached copy, so the form can change its fields without a Realm
     * write transaction.
     */
    private void loadEvent(int eventId) {
        this.event = RealmManager.getDb().copyFromRealm(RealmManager.getDb()
            .where(Event.class)
            .equalTo("id", eventId)
            .findFirst());
    }

    /**
     * Closes the soft keyboard for whichever view has focus; nothing happens when no view has
     * focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EVENT", Parcels.wrap(event));
        // Contacts are saved only outside edit mode, the only case in which the adapter exists.
        if (!editMode) {
            outState.putParcelable("SEL_CONTACTS", Parcels.wrap(contactsAdapter.getItems()));
        }
        outState.putParcelable("EVENT_PIC_URI", eventPictureUri);
        // The pager's current page is saved so a chosen server image survives recreation.
        outState.putInt("CURRENT_PIC", imgPhoto.getCurrentItem());
        outState.putBoolean("EDIT", editMode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listening is limited to the visible period, and onPause removes the same listener.
        // Pending XMPP tasks are also run on each resume.
        AppServices.getInstance().getPingClient().addListener(this);
        XMPPServiceClient.getInstance(this).runPendingTasks();

        if (!editMode) {
            // The near-friends entry is offered only if location is available at resume time;
            // onGpsStateChanged updates it afterwards.
            contactsAdapter.setShowNearFriends(LocationHelper.isLocationAvailable(this));
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppServices.getInstance().getPingClient().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // The pending submit listener is not removed in onPause, so it is dropped here when the
        // screen goes away.
        if (pendingEventSubmit != null) {
            AppServices.getInstance().getPingClient().removeListener(pendingEventSubmit);
        }
        super.onDestroy();
    }

    //region Button Actions
    @OnClick(R.id.btnPick)
    public void openGallery() {
        // The result returns as request code 101, which starts cropping.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
    }

    @OnClick(R.id.btnLoc)
    public void openPlacePicker() {
        // The flag is set before launching and is cleared on any result for 102, or when the
        // picker cannot be built because Play services are missing or need repair.
        if (!placePickerOpen) {

            placePickerOpen = true;

            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(builder.build(this), 102);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                placePickerOpen = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_create_event) {
            // Validation runs only when no submission is in progress. The flag and spinner stay on
            // until EventSubmitCallback reports a failure or the screen finishes.
            if (!submitting && validateForm()) {
                submitting = true;
                progressHud.show();

                // Start GPS and wait for lock if we're in event creation mode
                if (!editMode && contactsAdapter.isSelected(null) && (AppPreferences.getInstance().getLocation() == null || System.currentTimeMillis() - AppPreferences.getInstance().getLocation().getTime() > 180000L)) {
                    PingServiceController.getInstance(this).runPendingTasks();
                }

                // With a custom picture, the submit happens after the upload finishes or fails;
                // otherwise it happens right away.
                if (eventPicture != null) {
                    saveAndUploadPicture(eventPicture);
                } else {
                    submitEvent();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, except that a cancelled place picker must still
        // clear placePickerOpen.
        if ((resultCode == RESULT_OK)) {
            switch (requestCode) {
                case 100:
                    // ContactActivity returns the chosen list under the CONTACTS extra.
                    List<Contacts> newContacts = Parcels.unwrap(data.getParcelableExtra("CONTACTS"));

                    // Make sure we skip anyone already selected
                    for (Contacts contacts : newContacts) {
                        if (!contactsAdapter.getItems().contains(contacts)) {
                            contactsAdapter.add(contacts);
                        }
                    }
                    selContactsText.setText(getString(R.string.contact_selezionati, contactsAdapter.getItems().size()));
                    // Scrolls to the last item so the newly added contacts are visible.
                    selContactList.scrollToPosition(contactsAdapter.getItemCount() - 1);

                    // We need to refresh the adapter
                    contactsAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    // Get the Image from data
                    if (data == null) {
                        return;
                    }

                    // Crop screen styling: a 2 by 1 grid, primary-colored bars and a translated
                    // title.
                    UCrop.Options options = new UCrop.Options();
                    options.setCropGridColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    options.setCropGridColumnCount(2);
                    options.setCropGridRowCount(1);
                    options.setCircleDimmedLayer(false);
                    options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
                    options.setToolbarTitle(getString(R.string.modificafoto));

                    // The crop output goes to storage directory 4 and is named with the event id.
                    File destFile = new File(FileStorage.getStorageDir(4), "event_pic_" + event.getId() + ".jpg");
                    // The 8:3 ratio and 800x300 cap match the size used when the result is loaded
                    // into the pager header.
                    UCrop.of(Uri.parse(data.getData().toString()), Uri.parse(destFile.getAbsolutePath()))
                        .withAspectRatio(8, 3)
                        .withMaxResultSize(800, 300)
                        .withOptions(options)
                        .start(this);
                    break;

                case UCrop.REQUEST_CROP:
                    // Load cropped image in view
                    ContentResolver cr = getContentResolver();
                    try {
                        // Both the bitmap and its URI are kept, the bitmap for upload and the URI
                        // for saved state. Page 0 is the header, so the pager jumps there to show
                        // the crop.
                        Uri resultUri = UCrop.getOutput(data);
                        eventPicture = ImageUtils.instance.loadBitmap(cr, resultUri, 800, 300);
                        eventPictureUri = resultUri;
                        photoAdapter.setHeaderBitmap(eventPicture);
                        imgPhoto.setCurrentItem(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    // Request 102 returns a Place, or none when the user chose an area without
                    // one; in that case the center of the returned bounds is used.
                    Place place = PlacePicker.getPlace(this, data);
                    LatLng latLng = null;
                    String address = null;
                    // Coordinates become text with at most six decimals and no trailing zeros:
                    // 45.1234567 gives "45.123457" and 9.5 gives "9.5".
                    DecimalFormat df = new DecimalFormat("0.######");

                    if (place == null) {
                        LatLngBounds bounds = PlacePicker.getLatLngBounds(data);
                        latLng = bounds.getCenter();
                        address = df.format(latLng.latitude) + ", " + df.format(latLng.longitude);
                    } else {
                        latLng = place.getLatLng();
                        // A missing or empty address falls back to the formatted coordinates.
                        if (place.getAddress() != null && !place.getAddress().toString().isEmpty()) {
                            address = place.getAddress().toString();
                        } else {
                            address = df.format(latLng.latitude) + ", " + df.format(latLng.longitude);
                        }
                    }

                    // Latitude and longitude are stored as full-precision strings, unlike the
                    // shortened address text.
                    event.setLocation_lat(String.valueOf(latLng.latitude));
                    event.setLocation_lon(String.valueOf(latLng.longitude));
                    event.setAddress(address);
                    placePickerOpen = false;
                    break;
            }
        } else if (requestCode == 102) {
            placePickerOpen = false;
        }
    }

    private boolean validateForm() {

        // Checks run in order, and the first failing one sets the message; only that message is
        // shown.
        boolean result = true;
        int msg = 0;

        String name = txtTitle.getText().toString().trim();

        // The title is trimmed first, so 100 characters with surrounding spaces still passes.
        if (name.length() > 100) {
            msg = R.string.titololungo;
            result = false;
        } else if (name.isEmpty()) {
            msg = R.string.titoloevento;
            result = false;
        } else if (!editMode && contactsAdapter.getItems().size() <= 0 && !contactsAdapter.isSelected(null) && !event.isPublic()) {
            msg = R.string.warning_select_contacts;
            result = false;
        } else if (switchDate.isChecked() && ((switchAllday.isChecked() && event.getStart_date().before(new Date())) || (!switchAllday.isChecked() && event.getEnd_date().before(new Date())))) {
            msg = R.string.datepassate;
            result = false;
        } else if (switchDate.isChecked() && !switchAllday.isChecked() && event.getEnd_date().before(event.getStart_date())) {
            msg = R.string.finesuccessiva;
            result = false;
        } else if (event.isPublic() && (event.getLocation_lat() == null || event.getLocation_lat().isEmpty() || event.getLocation_lon() == null || event.getLocation_lon().isEmpty())) {
            msg = R.string.publicaddresserror;
            result = false;
        }

        if (!result) {
            AlertDialogHelper.showMessage(msg, this);
        }

        return result;
    }

    //endregion

    private void submitEvent() {

        // The event's hasDate flag is synced to the date switch, which overrides whatever the date
        // pickers set.
        if (!event.isHasDate() && switchDate.isChecked()) {
            event.setHasDate(true);
        } else if (event.isHasDate() && !switchDate.isChecked()) {
            event.setHasDate(false);
        }

        // All-day keeps the start's calendar day and sets its times to 00:00:00 and 23:59:59, so a
        // start at 15:30 becomes the whole of that day and the old end is dropped. The
        // milliseconds stay equal in both dates, which onCreate relies on when it detects the
        // 86,399-second span.
        if (event.isHasDate() && switchAllday.isChecked()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(event.getStart_date());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            event.setStart_date(cal.getTime());
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            event.setEnd_date(cal.getTime());
        }

        // The pager URL is used when there is no custom bitmap or the user paged away from the
        // header. With the header shown, url_picture keeps what S3UploadListener set, or its
        // previous value if the upload failed.
        if (eventPicture == null || imgPhoto.getCurrentItem() > 0) {
            event.setUrl_picture(photoAdapter.getImageUrl(imgPhoto.getCurrentItem()));
        }

        // Every value is a string: flags become "1" or "0", dates are empty when there is no date,
        // and location fields are empty when the location switch is off.
        HashMap<String, String> eventDetails = new HashMap<>();
        eventDetails.put("subject", event.getSubject().trim());
        eventDetails.put("url_picture", event.getUrl_picture());
        eventDetails.put("hasDate", event.isHasDate() ? "1" : "0");
        eventDetails.put("date_start", event.isHasDate() ? DateHelper.formatApiDateTime(event.getStart_date()) : "");
        eventDetails.put("date_end", event.isHasDate() ? DateHelper.formatApiDateTime(event.getEnd_date()) : "");
        eventDetails.put("location", switchLoc.isChecked() && event.getLocation() != null ? event.getLocation().trim() : "");
        eventDetails.put("location_lat", switchLoc.isChecked() ? event.getLocation_lat() : "");
        eventDetails.put("location_lon", switchLoc.isChecked() ? event.getLocation_lon() : "");
        eventDetails.put("location_address", switchLoc.isChecked() ? event.getAddress() : "");
        // New events always start with status "1"; edits send back the stored status.
        eventDetails.put("status", editMode ? String.valueOf(event.getStatus()) : "1");
        eventDetails.put("description", event.getDesc() != null ? event.getDesc().trim() : "");
        eventDetails.put("isPublic", event.isIspublic() ? "1" : "0");
        eventDetails.put("owner_id", AppPreferences.getInstance().getUserUuid());
        eventDetails.put("allcanwrite", event.isAllcanwrite() ? "1" : "0");
        // The user's own coordinates are added only when a stored location exists.
        if (AppPreferences.getInstance().getLocation() != null) {
            eventDetails.put("latitude", String.valueOf(AppPreferences.getInstance().getLocation().getLatitude()));
            eventDetails.put("longitude", String.valueOf(AppPreferences.getInstance().getLocation().getLongitude()));
        }

        if (!editMode) {
            // Wait for a fresh location fix before creating the event
            if (AppPreferences.getInstance().getLocation() == null
                    || System.currentTimeMillis() - AppPreferences.getInstance().getLocation().getTime() >= 180000L) {
                // This listener stays registered until a non-null location arrives or the screen is
                // destroyed. If none ever comes, the HUD keeps spinning and submitting stays true.
                pendingEventSubmit = new PendingEventSubmit(contactsAdapter.getItems(), nearFriendsRadius, eventDetails);
                // Registering the listener before starting location tasks means a fix produced by
                // those tasks can reach it.
                AppServices.getInstance().getPingClient().addListener(pendingEventSubmit);
                PingServiceController.getInstance(this).runPendingTasks();
            } else {
                // A fix under three minutes old lets the creation be queued at once with the
                // current contacts and radius.
                EventController.getInstance(this).queueCreateEventForContacts(contactsAdapter.getItems(), nearFriendsRadius, eventDetails, new EventSubmitCallback());
            }
        } else {
            // Updates carry the event id and the writetonode flag, and go through sendEventUpdate
            // instead of the contact-based creation.
            eventDetails.put("event", String.valueOf(event.getId()));
            eventDetails.put("writetonode", "true");
            EventController.getInstance(this).sendEventUpdate(eventDetails, new EventSubmitCallback());
        }
    }


    @OnClick(R.id.txtStartDate)
    public void showStartDatePickerDialog(View v) {
        // Time selection is disabled for all-day events, since submitEvent sets those times
        // anyway.
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setInitialDate(event.getStart_date() != null ? event.getStart_date() : new Date())
                .setIs24HourTime(true)
                .setTimeEnabled(!switchAllday.isChecked())
                .setIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build()
                .show()
                .subscribe(selectedDate -> {
                    event.setStart_date(selectedDate);
                    // For an event with no date yet, choosing a start also sets the end two hours
                    // later, so a start of 18:00 gives an end of 20:00; once the event is dated,
                    // the end is left alone. Both dates are then non-null, so hasDate becomes
                    // true.
                    if (!event.isHasDate()) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(selectedDate);
                        c.add(Calendar.HOUR_OF_DAY, 2);
                        event.setEnd_date(c.getTime());
                    }
                    if (event.getStart_date() == null || event.getEnd_date() == null) {
                        event.setHasDate(false);
                    } else {
                        event.setHasDate(true);
                    }
                }, error -> {
                });
    }

    @OnClick(R.id.txtEndDate)
    public void showEndDatePickerDialog(View v) {
        // The one-element array holds the picker's starting date: the current end, or now plus two
        // hours when none is set.
        final Date[] defDate = new Date[1];
        if (event.getEnd_date() == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.HOUR_OF_DAY, 2);
            defDate[0] = c.getTime();
        } else {
            defDate[0] = event.getEnd_date();
        }

        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setInitialDate(defDate[0])
                .setIs24HourTime(true)
                .setTimeEnabled(!switchAllday.isChecked())
                .setIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build()
                .show()
                .subscribe(selectedDate -> {
                    // Picking an end marks the event as dated whenever a start is also present.
                    event.setEnd_date(selectedDate);
                    if (event.getStart_date() == null || event.getEnd_date() == null) {
                        event.setHasDate(false);
                    } else {
                        event.setHasDate(true);
                    }
                }, error -> {
                });
    }

    /**
     * Saves the bitmap as event<current millis>.jpg in storage directory 4 and then uploads it; if
     * saving fails, the event is submitted without the new picture. A null bitmap does nothing.
     */
    public void saveAndUploadPicture(Bitmap bitmap) {
        if (bitmap != null) {
            File file = new File(FileStorage.getStorageDir(4), "event" + System.currentTimeMillis() + ".jpg");
            if (ImageUtils.saveBitmap(bitmap, file)) {
                uploadPicture(file);
            } else {
                submitEvent();
            }
        }
    }

    private void uploadPicture(final File file) {

        if (!file.exists()) {
            Toast.makeText(this, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        }

        uploadKey = "public/" + AppPreferences.getInstance().getUserId() + "/" + file.getName();
        // The object is uploaded with public-read access, so the resulting URL can be loaded
        // without credentials.
        TransferObserver observer = transferUtility.upload("YOUR_S3_BUCKET_NAME",
                uploadKey, file,
                new ObjectMetadata(),
                CannedAccessControlList.PublicRead
        );
        // S3UploadListener handles completion or failure and continues with submitEvent.
        observer.setTransferListener(new S3UploadListener());
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onGpsStateChanged(boolean enabled) {
        // When GPS turns on or off, the near-friends entry follows it and any chosen radius is
        // cleared, so the user has to pick again.
        if (!editMode) {
            contactsAdapter.setShowNearFriends(enabled);
            contactsAdapter.setSelected(null, false);
            nearFriendsRadius = 0;
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Waits for a location fix, then queues the creation with the contacts, radius and details
     * captured in submitEvent.
     */
    private class PendingEventSubmit implements LocationCallback {

        private List<Contacts> contacts;
        private int radius = 0;
        private HashMap<String, String> details;

        PendingEventSubmit(List<Contacts> contacts, int radius, HashMap<String, String> details) {
            this.contacts = contacts;
            this.radius = radius;
            this.details = details;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Null locations are ignored. The first non-null one queues the creation and removes
            // this listener, so it cannot queue twice.
            if (location != null) {
                EventController.getInstance(EventCreateActivity.this).queueCreateEventForContacts(contacts, radius, details, new EventSubmitCallback());
                AppServices.getInstance().getPingClient().removeListener(this);
            }
        }

        @Override
        public void onGpsStateChanged(boolean enabled) {

        }
    }

    /**
     * Handles the list of default images used as extra pager pages.
     */
    private class EventImagesCallback extends RestErrorListener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The response must hold success true and a data array of URL strings, each
                // appended after the pager's first page. A missing key or bad JSON is only logged.
                if (response.getBoolean("success")) {
                    JSONArray imageArray = response.getJSONArray("data");
                    for (int i = 0; i < imageArray.length(); i++) {
                        String url = imageArray.getString(i);
                        photoAdapter.addImageUrl(url);
                    }
                    photoAdapter.notifyDataSetChanged();
                    // The saved page index is applied here, without animation, because the later
                    // pages exist only now.
                    imgPhoto.setCurrentItem(currentPicture, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class S3UploadListener implements TransferListener {

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // Only COMPLETED and FAILED lead anywhere. On failure the event is still submitted
            // with its previous picture URL, and other states are ignored.
            if (state == TransferState.COMPLETED) {
                // The public URL is the bucket address followed by the upload key.
                String newPicture = "https://s3.amazonaws.com/YOUR_S3_BUCKET_NAME/" + uploadKey;
                event.setUrl_picture(newPicture);
                submitEvent();
            } else if (state == TransferState.FAILED) {
                submitEvent();
            }
        }

        @Override
        public void onError(int id, Exception ex) {
        }

    }

    private class EventSubmitCallback implements EventController.EventResultCallback {
        @Override
        public void onCompleteEvent(boolean success, Event event) {
            if (success) {
                // An unmanaged result is replaced by the stored Realm object with the same id.
                if (!event.isManaged()) {
                    event = RealmManager.getDb().where(Event.class).equalTo("id", event.getId()).findFirst();
                }
                // Public events are marked as seen by creating an EventsSeen row keyed by the
                // event id; a duplicate key is ignored, so the transaction still commits.
                if (event.isPublic()) {
                    RealmManager.getDb().beginTransaction();
                    try {
                        RealmManager.getDb().createObject(EventsSeen.class, event.getId());
                    } catch (RealmPrimaryKeyConstraintException e) {
                    }
                    RealmManager.getDb().commitTransaction();
                }
                // On success the event's chat opens and this screen finishes. On failure the
                // spinner closes, an error shows and submitting is reset, so the user can retry.
                Intent intent = new Intent(EventCreateActivity.this, ChatActivity.class);
                intent.putExtra("EVENT_ID", event.getId());
                startActivity(intent);
                progressHud.dismiss();
                finish();
            } else {
                progressHud.dismiss();
                AlertDialogHelper.showError(EventCreateActivity.this);
                submitting = false;
            }
        }

        @Override
        public void onComplete(boolean success) {
            if (success) {
                progressHud.dismiss();
                finish();
            } else {
                progressHud.dismiss();
                AlertDialogHelper.showError(EventCreateActivity.this);
                submitting = false;
            }
        }
    }
}
