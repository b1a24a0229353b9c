/*
 * Shows one event's live stream of photos and videos as a grid, and lets the user add new ones
 * with the camera. onCreate loads the Event from Realm by the EVENT_ID extra and finishes when
 * there is none. Stream data arrives through loadLiveStream from three sources: a repeating timer,
 * pull-to-refresh and scrolling to the end. The isLoading flag lets only one request run at a
 * time. A capture goes from showCaptureMenu to onActivityResult through capturedFile, is added at
 * the top of the list at once, is uploaded, and on completion its URL is posted to the server.
 */
package com.lanlaria.activities.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanlaria.R;
import com.lanlaria.activities.gallery.SlideGalleryActivity;
import com.lanlaria.adapters.LiveGalleryAdapter;
import com.lanlaria.adapters.layoutmanagers.SpannedGridLayoutManager;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.VideoThumbnailHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.helper.StringUtils;
import com.lanlaria.mediatransfer.MediaTransferHelper;
import com.lanlaria.mediatransfer.ProgressListener;
import com.lanlaria.mediatransfer.TransferManager;
import com.lanlaria.mediatransfer.TransferTracker;
import com.lanlaria.model.Event;
import com.lanlaria.model.LiveObject;
import com.lanlaria.permission.PermissionHelper;
import com.lanlaria.callback.RestErrorListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.ypresto.androidtranscoder.MediaTranscoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class LiveActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mainImage)
    ImageView mainImage;
    @BindView(R.id.title)
    TextView titleText;
    @BindView(R.id.desc)
    TextView descText;
    @BindView(R.id.buttonAct)
    Button buttonAct;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.live_gallery)
    RecyclerView liveGallery;
    @BindView(R.id.refresh_btn)
    View refreshBtn;
    @BindView(R.id.add_photo_btn)
    FloatingActionButton addPhotoBtn;

    /**
     * Set only in onCreate; when it stays null the activity finishes, so later callbacks expect it
     * to be present.
     */
    private Event event;
    /**
     * Set when a stream request is sent and cleared in both callback paths, so overlapping timer,
     * swipe and scroll requests are dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Temporary file the camera app writes into; set in showCaptureMenu, read and reset to null in
     * onActivityResult.
     */
    private File capturedFile = null;

    /**
     * Time of the last successful refresh response; it is sent as lastupdate only on refresh
     * requests.
     */
    private Date lastUpdate = null;
    /**
     * One Timer for the activity's life: tasks are scheduled in onResume, cancelled in onPause,
     * and the Timer itself is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private RefreshTimerTask refreshTask = null;
    /**
     * Set when the camera is launched, so the next onResume waits a full 30 s before the first
     * timed refresh instead of 100 ms.
     */
    private boolean captureInProgress = false;
    private LiveGalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        ButterKnife.bind(this);

        // A missing extra gives 0, which skips the query and leads to finish().
        int eventId = getIntent().getIntExtra("EVENT_ID", 0);
        if (eventId > 0) {
            event = RealmManager.getDb().where(Event.class).equalTo("id", eventId).findFirst();
        }

        if (event != null) {
            toolbar.setTitle(getString(R.string.live_title, event.getSubject()));
            setSupportActionBar(toolbar);
            refreshLayout.setOnRefreshListener(this);
            // In every group of six positions, indexes 0 and 4 get a 2x2 cell and the rest the
            // default size; for example positions 0, 4, 6, 10 and 12 are large.
            SpannedGridLayoutManager.SpanSizeLookup spanSizeLookup = position -> {
                if ((position + 2) % 6 == 0 || position % 6 == 0) {
                    return new SpannedGridLayoutManager.SpanSize(2, 2);
                } else {
                    return SpannedGridLayoutManager.SpanSize.DEFAULT_SIZE;
                }
            };

            SpannedGridLayoutManager layoutManager = new SpannedGridLayoutManager(
                    spanSizeLookup, 3, 1f
            );
            liveGallery.setLayoutManager(layoutManager);

            liveGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    //if we scrolled down we check if we need to refresh stream
                    if (dy > 0) {
                        // Paging check: with 6 children visible from position 14 of 20 items, 14 +
                        // 6 >= 20, so the next page is requested; while a refresh is running, or
                        // while isLoading is set, nothing is requested.
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.getFirstVisiblePosition();

                        if (!refreshLayout.isRefreshing()) {
                            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                                // forceTime false sends no lastupdate and shows no spinner, and
                                // the results are appended; fullRefresh true redraws the whole
                                // list.
                                loadLiveStream(false, true);
                            }
                        }
                    }
                }
            });

            adapter = new LiveGalleryAdapter(this, new NoOpItemListener<LiveObject>() {
                @Override
                public void onItemClick(LiveObject item, View view) {
                    openGallery(item, view);
                }

                // Passes the clicked item's index and the whole item list, wrapped with Parceler,
                // so the slide gallery can page through every item from that point.
                public void openGallery(LiveObject item, View view) {
                    Intent intent = new Intent(LiveActivity.this, SlideGalleryActivity.class);
                    intent.putExtra("EVENT_ID", event.getId());
                    intent.putExtra("CURRENT_OBJ", adapter.indexOf(item));
                    intent.putExtra("OBJECTS", Parcels.wrap(adapter.getItems()));
                    startActivity(intent);
                }
            });
            liveGallery.setAdapter(adapter);

            // Empty-state views; updateVisibility decides whether they or the gallery are shown.
            mainImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nophoto));
            titleText.setText(R.string.LIVE_TITLE);
            descText.setText(R.string.LIVE_TEXT);
            buttonAct.setText(R.string.LIVE_BUTTON);

            updateVisibility();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first run comes after delay ms, then every 30 s; a new task is created each time
        // because java.util.Timer refuses to schedule a TimerTask that was cancelled.
        int delay = captureInProgress ? 30000 : 100;
        timer.scheduleAtFixedRate(refreshTask = new RefreshTimerTask(), delay, 30000L);
        // Reset here so only the resume right after a capture gets the long delay.
        captureInProgress = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTask != null) {
            refreshTask.cancel();
            // purge drops the cancelled task from the timer's queue.
            timer.purge();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After Timer.cancel no task can be scheduled on this timer again.
        timer.cancel();
    }

    /**
     * With an empty list, the placeholder shows and the gallery and add button are hidden.
     * Otherwise the gallery shows, and the add button appears only while the event is not closed
     * and its end time has not passed. For example, an end time one hour ago hides it.
     */
    private void updateVisibility() {
        if (!isFinishing() && event != null) {
            if (adapter.getItems().size() <= 0) {
                mainImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                buttonAct.setVisibility(View.VISIBLE);
                liveGallery.setVisibility(View.GONE);
                addPhotoBtn.setVisibility(View.GONE);
            } else {
                mainImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                buttonAct.setVisibility(View.GONE);
                liveGallery.setVisibility(View.VISIBLE);

                if (!event.isClosed() && event.getEnd_date().getTime() >= System.currentTimeMillis()) {
                    addPhotoBtn.setVisibility(View.VISIBLE);
                } else {
                    addPhotoBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    @OnClick({R.id.buttonAct, R.id.add_photo_btn})
    void addPhotoClick() {
        // The menu opens only when the camera may be used. Otherwise the permission is requested,
        // and onRequestPermissionsResult reopens it once the helper reports success.
        if (PermissionHelper.requestCamera(this)) {
            showCaptureMenu();
        }
    }

    @OnClick(R.id.refresh_btn)
    void refreshBtnClick() {
        // Items added by a timed refresh sit above the current position. This redraws the list
        // and returns to the top, where they were inserted.
        adapter.notifyDataSetChanged();
        liveGallery.smoothScrollToPosition(0);
        refreshBtn.setVisibility(View.GONE);
    }

    private void showCaptureMenu() {
        new AlertDialog.Builder(this)
                .setItems(R.array.live_menu, (dialogInterface, i) -> {
                    // request code 109 = photo, 110 = video
                    int code = 0;
                    Intent intent = null;
                    // The index follows the live_menu array: 0 is a photo and 1 a video limited to
                    // 20 seconds; any other index leaves intent null, so nothing is launched.
                    switch (i) {
                        case 0:
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            code = 109;
                            break;

                        case 1:
                            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
                            code = 110;
                            break;
                    }

                    if (intent != null) {
                        // resolveActivity returns null when no app can handle the capture intent;
                        // then the menu choice does nothing.
                        if (intent.resolveActivity(this.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            try {
                                // The same menu index picks the file extension in createMediaFile.
                                capturedFile = createMediaFile(i);
                            } catch (IOException e) {
                                AlertDialogHelper.showError(this);
                            }

                            // Continue only if the File was successfully created
                            if (capturedFile != null) {
                                // The file is handed out through FileProvider with the
                                // com.lanlaria.provider authority, so the camera app writes to it
                                // through a content URI.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lanlaria.provider", capturedFile));
                                startActivityForResult(intent, code);
                                captureInProgress = true;
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper returns true when the camera permission request succeeded, and then the menu
        // opens that addPhotoClick could not open.
        if (PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            showCaptureMenu();
        }
    }

    /**
     * createTempFile adds a unique part between the "live_" plus milliseconds prefix and the
     * extension, so two captures in the same millisecond still get distinct files.
     */
    private File createMediaFile(int type) throws IOException {
        String timeStamp = "live_"+System.currentTimeMillis();
        File storageDir = FileStorage.getStorageDir(4);
        String extension = "";
        switch (type) {
            case 0:
                extension = ".jpg";
                break;

            case 1:
                extension = ".mp4";
                break;
        }
        return File.createTempFile(timeStamp, extension, storageDir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture skips all processing; capturedFile is still cleared at the
        // end.
        if (resultCode == Activity.RESULT_OK) {
            LiveObject liveObject = new LiveObject();
            // "1" when the current user is an admin of the event, else "0"; the upload callback
            // posts the same rule.
            liveObject.setState(event.isAdminByMe() ? "1" : "0");
            liveObject.setId_user(AppPreferences.getInstance().getUserId());

            if (capturedFile != null) {
                File file = null;
                switch (requestCode) {
                    case 109:
                        // compressImage returns a new file or null; the original is deleted only
                        // when a compressed file exists, and on null nothing is uploaded or shown.
                        file = MediaTransferHelper.compressImage(capturedFile);
                        if (file != null) {
                            capturedFile.delete();
                            uploadLiveObject(file, liveObject);
                        }
                        break;

                    case 110:
                        try {
                            // Both derived files sit in the same storage directory as the capture,
                            // for example live_1234.mp4 gives enc_live_1234.mp4 for the transcoded
                            // video and thumb_live_1234.mp4.jpg for the frame.
                            final File encFile = new File(FileStorage.getStorageDir(4), "enc_"+capturedFile.getName());
                            file = new File(FileStorage.getStorageDir(4), "thumb_"+capturedFile.getName()+".jpg");

                            // Writes one video frame at 800 by 800 into the thumbnail file, which
                            // serves as the grid image while the video uploads.
                            VideoThumbnailHelper.writeVideoFrame(
                                    capturedFile.getAbsolutePath(),
                                    new FileOutputStream(file),
                                    800, 800
                            );

                            // Transcoding runs asynchronously, and the upload starts only when it
                            // completes, using the encoded file; the cancel and failure callbacks
                            // do nothing, so the item then keeps only its local thumbnail.
                            MediaTransferHelper.transcode(capturedFile, encFile, new MediaTranscoder.Listener() {
                                @Override
                                public void onTranscodeProgress(double progress) {

                                }

                                @Override
                                public void onTranscodeCompleted() {
                                    liveObject.setLocalVideo(encFile);
                                    uploadLiveObject(encFile, liveObject);
                                }

                                @Override
                                public void onTranscodeCanceled() {

                                }

                                @Override
                                public void onTranscodeFailed(Exception ex) {

                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            file = null;
                            AlertDialogHelper.showError(this);
                        }
                        break;
                }

                // file is the compressed photo or the video thumbnail; the item goes to the top of
                // the list at once, before its upload has finished.
                if (file != null) {
                    liveObject.setLocalImage(file);
                    adapter.getItems().add(0, liveObject);
                    adapter.notifyDataSetChanged();
                    updateVisibility();
                }
            }
        }
        // Cleared so a later result without a new capture cannot reuse this file.
        capturedFile = null;
    }

    /**
     * The listener for this item is registered before the upload starts. upload returns the remote
     * name, which is formatted into the public URL that the listener posts on completion.
     */
    private void uploadLiveObject(File file, LiveObject liveObject) {
        TransferTracker.getInstance().addListener(new UploadProgressListener(liveObject));
        String remoteName = TransferManager.getInstance().init(this)
                .upload(file, liveObject);
        liveObject.setUrl(
                String.format(
                        "https://s3.amazonaws.com/example-userfiles-bucket/%s",
                        remoteName
                )
        );
    }

    /**
     * Compares each reported object with its own item, so only that item's completion posts to the
     * server; progress and errors are ignored.
     */
    private class UploadProgressListener implements ProgressListener {
        LiveObject liveObject;

        UploadProgressListener(LiveObject liveObject) {
            this.liveObject = liveObject;
        }

        @Override
        public void onStateChanged(Object object, TransferType type, TransferState state) {
            if (liveObject.equals(object)) {
                switch (state) {
                    case COMPLETED:
                        // Only COMPLETED is handled: the event id, the admin state and the
                        // uploaded URL are posted.
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("idevent", String.valueOf(event.getId()));
                        parameters.put("state", event.isAdminByMe() ? "1" : "0");
                        parameters.put("url", liveObject.getUrl());
                        NetworkManager.getInstance().request(
                                "https://api.liveevents.example/public/api/event/postlivephoto",
                                Request.Method.POST, parameters, true, new LivePhotoPostCallback(liveObject)
                        );
                        // The local thumbnail or compressed photo is deleted once the post
                        // response arrives.
                        break;
                }
            }
        }

        @Override
        public void onProgress(Object object, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(Object object, Exception ex) {

        }
    }

    /**
     * On a successful post, stores the server's id, thumbnail and creation date on the item and
     * drops its local file paths, so the grid refers to the server copy; a response with success
     * false leaves the item as it was.
     */
    private class LivePhotoPostCallback extends RestErrorListener<JSONObject> {
        LiveObject liveObject;
        LivePhotoPostCallback(LiveObject liveObject) {
            this.liveObject = liveObject;
        }

        @Override
        public void onResponse(JSONObject json) {
            try {
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONObject data = json.getJSONObject("data");
                    liveObject.setId(Integer.parseInt(data.getString("id")));
                    if (data.has("thumb")) {
                        liveObject.setThumb(StringUtils.nullToEmpty(data.getString("thumb")));
                    }

                    try {
                        liveObject.setPubDate(DateHelper.parseSqlDateTime(StringUtils.nullToEmpty(data.getString("created_at"))));
                    } catch (ParseException e) {
                        // publication date stays unset
                    }

                    // The local image is the compressed photo or the video thumbnail created in
                    // onActivityResult.
                    liveObject.getLocalImage().delete();
                    liveObject.setLocalImage(null);
                    liveObject.setLocalVideo(null);

                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * forceTime marks a refresh: it adds lastupdate when known, shows the spinner and makes the
     * callback prepend results. false marks paging. fullRefresh chooses between a full redraw and
     * an insert notice. lastid is the id at the last list position, e.g. ids [42, 40, 37] send 37,
     * or "0" when the list is empty.
     */
    private void loadLiveStream(boolean forceTime, boolean fullRefresh) {
        if (event != null && !isLoading) {
            isLoading = true;
            Map<String, String> parameters = new HashMap<>();
            parameters.put("idevent", String.valueOf(event.getId()));

            if (forceTime && lastUpdate != null) {
                parameters.put("lastupdate", DateHelper.formatUtcDateTime(lastUpdate));
            }

            if (adapter.getItems().size() > 0) {
                parameters.put("lastid", String.valueOf(adapter.getItem(adapter.getItems().size() - 1).getId()));
            } else {
                parameters.put("lastid", "0");
            }

            refreshLayout.setRefreshing(forceTime);

            NetworkManager.getInstance().request(
                    "https://api.liveevents.example/public/api/event/getlivestream",
                    Request.Method.POST,
                    parameters, true, new LiveStreamCallback(forceTime, fullRefresh));
        }
    }

    @Override
    public void onRefresh() {
        // A swipe is a refresh with a full redraw.
        loadLiveStream(true, true);
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // The timer runs on its own thread, so the load is posted to the main looper, where
            // views and the adapter may be touched; it redraws fully only while the list is empty.
            new Handler(Looper.getMainLooper()).post(() -> loadLiveStream(true, adapter.getItems().size() <= 0));
        }
    }

    private class LiveStreamCallback extends RestErrorListener<JSONObject> {
        boolean isRefresh;
        boolean notifyAdapter;

        LiveStreamCallback(boolean isRefresh, boolean notifyAdapter) {
            this.isRefresh = isRefresh;
            this.notifyAdapter = notifyAdapter;
        }

        @Override
        public void onResponse(JSONObject json) {
            try {
                boolean success = json.getBoolean("success");
                boolean newItems = false;
                if (success) {
                    if (isRefresh) {
                        // Stamped with the device clock when the response arrives.
                        lastUpdate = new Date();
                    }

                    // lastId is the newest id currently shown, or 0 when empty.
                    int lastId = 0;
                    // This is the highest id shown, not the last position sent as lastid: ids [42,
                    // 40, 37] give 42 here but sent 37.
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        lastId = Math.max(lastId, adapter.getItem(i).getId());
                    }

                    JSONArray data = json.getJSONArray("data");
                    List<LiveObject> temp = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        int id = Integer.parseInt(obj.getString("id"));
                        LiveObject liveObject = new LiveObject()
                                .setId(id)
                                .setId_user(StringUtils.nullToEmpty(obj.getString("id_user")))
                                .setUrl(StringUtils.nullToEmpty(obj.getString("url")))
                                .setState(StringUtils.nullToEmpty(obj.getString("state")))
                                .setUserName(StringUtils.nullToEmpty(obj.getString("name")))
                                .setUserImage(StringUtils.nullToEmpty(obj.getString("profile_pic_url")));

                        try {
                            liveObject.setPubDate(
                                    DateHelper.parseSqlDateTime(
                                            StringUtils.nullToEmpty(obj.getString("created_at"))));
                        } catch (ParseException e) {
                            // publication date stays unset
                        }

                        if (obj.has("thumb")) {
                            liveObject.setThumb(StringUtils.nullToEmpty(obj.getString("thumb")));
                        }

                        // On a refresh, an id at or below lastId counts as already shown. indexOf
                        // finds the matching item through LiveObject.equals, and only a changed
                        // state is copied onto it. For example, with lastId 42, id 40 going from
                        // "0" to "1" is updated in place, while id 45 goes to temp. Old ids not
                        // found in the list are dropped. When paging, every item is appended.
                        if (isRefresh && id <= lastId) {
                            int existId = adapter.getItems().indexOf(liveObject);
                            if (existId >= 0) {
                                if (!adapter.getItem(existId).getState().equals(liveObject.getState())) {
                                    adapter.getItem(existId).setState(liveObject.getState());
                                    newItems = true;
                                }
                            }
                        } else {
                            temp.add(liveObject);
                        }
                    }

                    if (temp.size() > 0 || newItems) {
                        if (isRefresh) {
                            // Refresh results go to the top in server order, and page results go
                            // to the end.
                            adapter.getItems().addAll(0, temp);
                        } else {
                            adapter.getItems().addAll(temp);
                        }

                        if (notifyAdapter) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Without a full redraw, the insert is reported and the refresh
                            // button is shown.
                            adapter.notifyItemRangeInserted(0, temp.size());
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    // Runs after every successful response, so the empty-state views switch off
                    // once the first items arrive.
                    updateVisibility();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a success, a success-false response or a JSON error alike, so a bad
            // response cannot leave loading stuck.
            isLoading = false;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // The error path clears the same flags, so the next timer tick or swipe can send a new
            // request.
            isLoading = false;
            refreshLayout.setRefreshing(false);
        }
    }
}
