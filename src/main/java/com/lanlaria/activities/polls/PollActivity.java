/*
 * Shows one poll loaded from Realm and lets the user vote or reopen an answered poll for editing.
 * An event admin can also toggle its visibility, close it, or turn a date answer into the event's
 * dates. onCreate loads the poll by POLL_ID, picks a grid or list layout and wires a
 * PollAnswersAdapter whose selection the photo gallery listener reads and changes too. Votes and
 * poll edits go to the server through NetworkManager, and the callbacks write to Realm only when
 * the JSON reply has success true. The fields poll, editAnswers and adapter decide what is
 * selectable and which buttons and menu items show.
 */
package com.lanlaria.activities.polls;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.lanlaria.R;
import com.lanlaria.adapters.PollAnswersAdapter;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.common.Constants;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.event.PollImporter;
import com.lanlaria.gallery.PhotoGallery;
import com.lanlaria.gallery.util.GalleryManager;
import com.lanlaria.gallery.model.GalleryModel;
import com.lanlaria.gallery.image.GalleryImage;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.helper.NetworkHelper;
import com.lanlaria.model.Event;
import com.lanlaria.model.PollAnswers;
import com.lanlaria.model.Polls;
import com.lanlaria.network.NetworkManager;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.Observable;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.poll_closed_text)
    TextView pollClosedText;
    @BindView(R.id.poll_answers)
    RecyclerView answerList;
    @BindView(R.id.txt_multiple_ans)
    View multipleAnsLabel;
    @BindView(R.id.btn_toggle_private)
    Button togglePrivateBtn;
    @BindView(R.id.btn_close_poll)
    Button closePollBtn;

    /**
     * Managed Realm object; changes to it are made inside Realm transactions, as in
     * EditPollCallback.
     */
    private Polls poll;
    private PollAnswersAdapter adapter;
    private KProgressHUD progressHud;
    /**
     * Looked up lazily by updateButtons; stays null if no event matches the poll's event id.
     */
    private Event event;
    /**
     * True when opened through reopenForEdit; answers are selectable when this is true or
     * poll.isAnswer() is false.
     */
    private boolean editAnswers = false;
    /**
     * Captured in sendVote so VotePollCallback stores exactly the answers that were sent.
     */
    private List<PollAnswers> selectedAnswers;
    /**
     * Built lazily on the first photo click and reused for later ones.
     */
    private List<GalleryModel.PhotoItem> answerItems;

    /**
     * Connects the full-screen gallery to the adapter, so selecting in the gallery and in the list
     * changes the same selection.
     */
    private class PhotoViewerListener implements PhotoGallery.PhotoGalleryListener {

        @Override
        public void onClose() {
        }

        @Override
        public int getSelectedCount() {
            return adapter.getSelectedItems().size();
        }

        @Override
        public boolean isSelected(int position) {
            return adapter.isSelected(adapter.getItem(position));
        }

        @Override
        public void onItemSelected(int position) {

            // Single-choice polls call notifyListeners before the new item is selected;
            // multiple-choice polls skip this step.
            if (!poll.isMultiple()) {
                adapter.notifyListeners();
            }

            adapter.selectItem(adapter.getItem(position));
        }

        @Override
        public void onConfirm(int position) {
            // Confirming in the gallery submits the vote right away with the current selection.
            sendVote();
        }

        @Override
        public boolean isSelectable() {
            // Same rule as onCreate: selectable while editing or while poll.isAnswer() is false.
            return (editAnswers || !poll.isAnswer());
        }

        @Override
        public PhotoGallery.ImageDetails getDetails(GalleryImage item, int position) {
            return null;
        }

        @Override
        public Bitmap loadBitmap(GalleryImage item, int position) {
            return null;
        }

        @Override
        public int getItemType(int position) {
            return 0;
        }

        @Override
        public void onImageLoaded(GalleryImage item, int position) {
        }

        @Override
        public void onItemShown(int position) {
        }

        @Override
        public boolean isEditable() {
            return false;
        }
    }

    /**
     * Routes list events: a plain click opens the answer's users, actions toggle selection, open
     * the gallery or set event dates. The calendar and start/end fields carry state from the menu
     * choice into the picker callbacks.
     */
    private class PollAnswersListener extends NoOpItemListener {

        Calendar calendar = null;
        Date selectedStart = null;
        Date selectedEnd = null;

        @Override
        public void onItemAction(Object item, Constants.ItemActions action, View v) {
            handleAction((PollAnswers)item, action, v);
        }

        @Override
        public void onItemClick(Object item, View v) {
            openAnswerUsers((PollAnswers)item, v);
        }

        public void openAnswerUsers(PollAnswers item, View v) {
            Intent i = new Intent(PollActivity.this, PollAnswersActivity.class);
            // PollAnswersActivity reads this key to load the answer from Realm.
            i.putExtra("POLL_ANSWER_ID", item.getId());

            PollActivity.this.startActivity(i);
        }

        public void handleAction(PollAnswers item, Constants.ItemActions action, View v) {
            switch (action) {
                case ToggleSelect:

                    // Closed polls ignore selection toggles.
                    if (!poll.isClosed()) {

                        if (!poll.isMultiple()) {
                            adapter.notifyListeners();
                        }

                        adapter.selectItem(item);
                        adapter.onChanged();
                    }

                    break;

                case PhotoClick:
                    // loadAnswerItems runs its Observable synchronously on an in-memory list, so
                    // answerItems is already set when open is called below.
                    if (answerItems == null) {
                        loadAnswerItems();
                    }

                    // Opens at this answer's position, view-only when the poll is closed or
                    // answers are not selectable, otherwise in select mode.
                    PhotoGallery.getInstance().open(answerItems, false, adapter.indexOf(item),
                            poll.isClosed() || !(editAnswers || !poll.isAnswer()) ? PhotoGallery.MODE_VIEW : PhotoGallery.MODE_SELECT,
                            new PhotoViewerListener());
                    break;

                case SetPollDate:
                    // The event id is stored on the poll as a string; a non-numeric value makes
                    // parseInt throw NumberFormatException.
                    Event e = Event.getById(Integer.parseInt(item.getPolls().getEventId()),
                            RealmManager.getDb());
                    // Only an admin of the event gets the menu; for anyone else this action does
                    // nothing.
                    if (e != null && e.isAdminByMe()) {
                        new AlertDialog.Builder(PollActivity.this)
                                .setItems(R.array.poll_date_menu, (dialog, which) -> {

                                    // Clears values left from a previous use of this menu.
                                    calendar = null;
                                    selectedStart = null;
                                    selectedEnd = null;

                                    calendar = Calendar.getInstance();
                                    calendar.setTime(new Date());

                                    // The current hour is carried onto the answer's date, e.g. at
                                    // 15:20 an answer date becomes that day at hour 15 with the
                                    // parsed minutes.
                                    int hour = calendar.get(Calendar.HOUR_OF_DAY);

                                    try {
                                        Date dd = DateHelper.parseIsoDate(item.getAnswer());
                                        calendar.setTime(dd);
                                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                    }

                                    if (calendar != null) {

                                        switch (which) {
                                            case 0:
                                                // pick the start, then the end date and time
                                                calendar.add(Calendar.HOUR, 1);

                                                // Two pickers run in sequence: flatMap opens the end
                                                // picker only after a start is emitted, initialised
                                                // one hour after it, e.g. start 16:00 gives an
                                                // initial end of 17:00. Neither picker allows a date
                                                // before now.
                                                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                                        .setInitialDate(calendar.getTime())
                                                        .setMinDate(new Date())
                                                        .setIs24HourTime(true)
                                                        .setTimeEnabled(true)
                                                        .setIndicatorColor(ContextCompat.getColor(PollActivity.this, R.color.colorPrimary))
                                                        .build()
                                                        .show()
                                                        .flatMap(startDate -> {
                                                            selectedStart = startDate;
                                                            calendar.setTime(startDate);
                                                            calendar.add(Calendar.HOUR, 1);
                                                            return new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                                                    .setInitialDate(calendar.getTime())
                                                                    .setIs24HourTime(true)
                                                                    .setMinDate(new Date())
                                                                    .setTimeEnabled(true)
                                                                    .setIndicatorColor(ContextCompat.getColor(PollActivity.this, R.color.colorPrimary))
                                                                    .build()
                                                                    .show();
                                                        })
                                                        .subscribe(endDate -> {
                                                            selectedEnd = endDate;
                                                            // An end equal to or earlier than the start shows a
                                                            // message and saves nothing.
                                                            if (selectedEnd.after(selectedStart)) {
                                                                setEventDates(e, selectedStart, selectedEnd);
                                                            } else {
                                                                AlertDialogHelper.showMessage(R.string.finesuccessiva,
                                                                        PollActivity.this);
                                                            }
                                                        }, (error) -> {

                                                        });
                                                break;
                                            case 1:
                                                // whole day
                                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                                calendar.set(Calendar.MINUTE, 0);
                                                calendar.set(Calendar.SECOND, 0);

                                                // Start is 00:00:00 of the answer's day; the
                                                // millisecond field is left as it was.
                                                selectedStart = calendar.getTime();

                                                calendar.set(Calendar.HOUR_OF_DAY, 23);
                                                calendar.set(Calendar.MINUTE, 59);
                                                calendar.set(Calendar.SECOND, 59);

                                                // End is 23:59:59 of the same day.
                                                selectedEnd = calendar.getTime();

                                                setEventDates(e, selectedStart, selectedEnd);
                                                break;
                                            default:
                                                break;
                                        }

                                    } else {
                                        AlertDialogHelper.showError(PollActivity.this);
                                    }
                                }).show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        ButterKnife.bind(this);

        String id = null;

        // A fresh launch reads the intent; a recreated activity reads the values stored in
        // onSaveInstanceState, so edit mode survives recreation.
        if (savedInstanceState == null) {
            id = getIntent().getStringExtra("POLL_ID");
            editAnswers = getIntent().getBooleanExtra("EDIT_ANS", false);
        } else {
            id = savedInstanceState.getString("POLL_ID");
            editAnswers = savedInstanceState.getBoolean("EDIT_ANS", false);
        }

        // Built once here and shown only while setEventDates waits for the server.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        if (id != null) {
            // findFirst returns null when no poll has this id, and the activity then closes.
            poll = RealmManager.getDb()
                    .where(Polls.class).equalTo("id", id)
                    .findFirst();

            if (poll != null) {

                toolbar.setTitle(getString(R.string.poll_activity, poll.getQuestion()));

                // Photo polls use a three-column grid only while answers are selectable; otherwise
                // every poll type uses a single-column list.
                if (Constants.PollCategory.fromValue(poll.getType()) == Constants.PollCategory.Photo &&
                        (editAnswers || !poll.isAnswer())) {
                    answerList.setLayoutManager(new GridLayoutManager(this, 3));
                } else {
                    answerList.setLayoutManager(new LinearLayoutManager(this));
                }

                // The flag passed here is true when the poll is answered and not being edited.
                adapter = new PollAnswersAdapter(this, RealmManager.getDb(), poll,
                        !editAnswers && poll.isAnswer(), new PollAnswersListener());
                answerList.setAdapter(adapter);

                pollClosedText.setVisibility(poll.isClosed() ? View.VISIBLE : View.GONE);

                // In this branch updateButtons is skipped, leaving the admin buttons at their
                // layout visibility.
                if ((editAnswers || !poll.isAnswer())  && poll.isMultiple()) {
                    multipleAnsLabel.setVisibility(View.VISIBLE);
                } else {
                    updateButtons();
                }

                // The gallery is started here so PhotoClick can open it later.
                PhotoGallery.getInstance().start(this);

            } else {
                closeActivity();
            }

        } else {
            closeActivity();
        }

        setSupportActionBar(toolbar);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig);

        // Gallery state is reset and an open gallery dismissed when the configuration changes.
        GalleryManager.reset();

        if (PhotoGallery.getInstance().isShowing()) {
            PhotoGallery.getInstance().dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {

        // The poll id is saved only if a poll was loaded; the edit flag is always saved.
        if (poll != null) {
            outState.putString("POLL_ID", poll.getId());
        }

        outState.putBoolean("EDIT_ANS", editAnswers);
        super.onSaveInstanceState(outState);
    }

    @OnClick
    void togglePrivateBtnClick() {
        // Sends the opposite visibility together with the unchanged closed state.
        editPoll(!poll.isPublic(), poll.isClosed());
    }

    @OnClick
    void closePollBtnClick() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.close_poll_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Only a confirmed Yes sends the request; the visibility is kept as it is.
                    editPoll(poll.isPublic(), true);
                })
                .setNegativeButton(R.string.no, null)
                .show();


    }

    /**
     * Admin buttons show only for an event admin viewing an answered poll outside edit mode. The
     * toggle's text names the opposite of the current visibility, and the close button hides once
     * the poll is closed.
     */
    private void updateButtons() {
        if (event == null) {
            event = Event.getById(Integer.parseInt(poll.getEventId()),
                    RealmManager.getDb());
        }

        if (event != null && event.isAdminByMe() && !editAnswers && poll.isAnswer()) {

            if (poll.isPublic()) {
                togglePrivateBtn.setText(R.string.make_poll_private);
            } else {
                togglePrivateBtn.setText(R.string.make_poll_public);
            }

            togglePrivateBtn.setVisibility(View.VISIBLE);

            if (poll.isClosed()) {
                closePollBtn.setVisibility(View.GONE);
            } else {
                closePollBtn.setVisibility(View.VISIBLE);
            }

        } else {
            togglePrivateBtn.setVisibility(View.GONE);
            closePollBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the values that were sent, so the Realm poll is updated to match only after the server
     * reports success.
     */
    private class EditPollCallback extends RestErrorListener<JSONObject> {

        private boolean publicFlag;
        private boolean closedFlag;

        EditPollCallback(boolean publicFlag, boolean closedFlag) {
            this.publicFlag = publicFlag;
            this.closedFlag = closedFlag;
        }

        @Override
        public void onResponse(JSONObject response) {

            try {
                if (response.getBoolean("success")) {

                    // Realm writes must run inside a transaction; the buttons and menu are
                    // refreshed afterwards from the new flags.
                    RealmManager.getDb().executeTransaction((r) -> {
                        poll.setPublic(publicFlag);
                        poll.setClosed(closedFlag);
                    });

                    updateButtons();
                    // Rebuilds the menu through onCreateOptionsMenu, so a newly closed poll loses
                    // its send item.
                    invalidateOptionsMenu();

                } else {
                    AlertDialogHelper.showError(PollActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialogHelper.showError(PollActivity.this);
            }
        }
    }


    private void editPoll(boolean isPublic, boolean isClosed) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("poll", poll.getId());
        // Both flags are sent as "1" or "0" on every call, so each edit sets visibility and closed
        // state together.
        params.put("ispublic", isPublic ? "1" : "0");
        params.put("isclosed", isClosed ? "1" : "0");

        NetworkManager.getInstance().request("https://api.polls.example/public/api/event/editpoll",
                1, params, true,
                new EditPollCallback(isPublic, isClosed), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_poll, menu);

        // Closed polls hide send; answered polls outside edit mode swap send for edit; otherwise
        // the menu keeps its layout defaults.
        if (poll.isClosed()) {
            menu.findItem(R.id.action_send).setVisible(false);
        } else if ((!editAnswers && poll.isAnswer())) {
            menu.findItem(R.id.action_send).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_send:
                sendVote();
                return true;
            case R.id.action_edit:
                reopenForEdit();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Relaunches this activity with EDIT_ANS true and finishes the current one, so onCreate
     * rebuilds the layout and adapter in edit mode.
     */
    private void reopenForEdit() {
        Intent i = new Intent(this, PollActivity.class);
        i.putExtra("POLL_ID", poll.getId());
        i.putExtra("EDIT_ANS", true);

        startActivity(i);
        finish();
    }

    /**
     * Each answer's text becomes the path of one PhotoItem, in the adapter's order, so gallery
     * positions match list positions.
     */
    private void loadAnswerItems() {
        Observable.fromIterable(adapter.getItems())
                .map(PollAnswers::getAnswer)
                .map((i) -> {
                    GalleryModel.PhotoItem pi = new GalleryModel.PhotoItem();
                    pi.path = i;
                    pi.type = 0;
                    return pi;
                })
                .toList()
                .subscribe((items) -> {
                    answerItems = items;
                });
    }

    private void sendVote() {

        // Connectivity is checked before the selection; each failure shows its own message.
        if (NetworkHelper.isNetworkAvailable(PollActivity.this)) {

            if (adapter.getSelectedItems().size() > 0) {

                selectedAnswers = adapter.getSelectedItems();

                Map<String, String> params = new HashMap<>();
                params.put("poll", poll.getId());

                // Ids are joined with a trailing comma, which the substring removes, e.g. ids 4
                // and 9 give "4,9," and are sent as "4,9". The size check above keeps sel
                // non-empty, so the substring end is never negative.
                String sel = "";

                for (PollAnswers ans : selectedAnswers) {
                    sel += ans.getId() + ",";
                }

                params.put("answer", sel.substring(0, sel.length() - 1));
                params.put("writetonode", "true");

                NetworkManager.getInstance().request("https://api.polls.example/public/api/event/votepoll",
                        1, params,
                        true, new VotePollCallback(),
                        PollActivity.this);

            } else {
                AlertDialogHelper.showMessage(R.string.select_answer, PollActivity.this);
            }
        } else {
            AlertDialogHelper.showMessage(R.string.attendiconnessione, PollActivity.this);
        }
    }

    /**
     * On success stores the sent answers locally for the current user through PollImporter and
     * closes; a false flag or malformed JSON shows an error.
     */
    private class VotePollCallback extends RestErrorListener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {
                if (response.getBoolean("success")) {

                    PollImporter.addPollAnswers(poll,
                            selectedAnswers,
                            AppPreferences.getInstance().getUserUuid(),
                            RealmManager.getDb(),
                            PollActivity.this);

                    closeActivity();

                } else {
                    AlertDialogHelper.showError(PollActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialogHelper.showError(PollActivity.this);
            }
        }
    }

    /**
     * Finishes with a slide-down exit animation; back presses go through the same path.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_slow);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Writes the dates into Realm first, then sends the event through EventController. The HUD
     * stays until one of its callbacks reports, and success closes the activity. The Realm write
     * is made before the server call, whatever its outcome.
     */
    private void setEventDates(Event e, Date start, Date end) {
        // Null dates show an error without touching the event.
        if (start != null && end != null) {

            progressHud.show();

            RealmManager.getDb().executeTransaction((r) -> {
                e.setStart_date(start);
                e.setEnd_date(end);
                e.setHasDate(true);
            });

            EventController.getInstance(PollActivity.this).updateEvent(e,
                    new EventController.EventResultCallback() {
                @Override
                public void onCompleteEvent(boolean success, Event event) {

                    progressHud.dismiss();

                    if (success) {
                        closeActivity();
                    } else {
                        AlertDialogHelper.showError(PollActivity.this);
                    }
                }

                // Handled the same way as onCompleteEvent, so either callback ends the wait.
                @Override
                public void onComplete(boolean success) {

                    progressHud.dismiss();

                    if (success) {
                        closeActivity();
                    } else {
                        AlertDialogHelper.showError(PollActivity.this);
                    }

                }
            });
        } else {
            AlertDialogHelper.showError(PollActivity.this);
        }
    }
}
