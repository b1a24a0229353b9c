/*
 * Shows a full-screen, swipeable gallery of live objects that belong to one event. The start
 * position, the parceled list and the event id come from the launching intent, and the event is
 * read from the local Realm. onCreate builds the pager, fills the header for the starting item and
 * then registers a listener. On each page change that listener refreshes the header and tells the
 * item fragments when they are shown or hidden. currentIndex is shared state: the listener keeps
 * it in step with the visible page, and the state-button click and showNextOrFinish both read it.
 * An admin can toggle an item's state through a network request, after which the button is
 * redrawn.
 */
package com.lanlaria.activities.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.adapters.LivePagerAdapter;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.views.TextAwesome;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.LiveObject;
import com.lanlaria.network.NetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class SlideGalleryActivity extends AppCompatActivity {

    @BindView(R.id.gallery_list)
    ViewPager galleryList;
    @BindView(R.id.storydata_layout)
    RelativeLayout storyDataLayout;
    @BindView(R.id.user_image)
    ImageView userImage;
    @BindView(R.id.username_text)
    TextView usernameText;
    @BindView(R.id.date_txt)
    TextView dateText;
    @BindView(R.id.currentstate_btn)
    TextAwesome currentStateBtn;

    private LivePagerAdapter pagerAdapter;
    private List<LiveObject> liveObjects;
    /**
     * Position of the page on screen; PageChangeListener overwrites it only after it has used the
     * old value to hide the previous page.
     */
    private int currentIndex;
    private Event event = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide_gallery);
        ButterKnife.bind(this);

        currentIndex = getIntent().getIntExtra("CURRENT_OBJ", -1);
        liveObjects = Parcels.unwrap(getIntent().getParcelableExtra("OBJECTS"));
        final int eventId = getIntent().getIntExtra("EVENT_ID", -1);

        // If no event has this id, the activity finishes without building the pager.
        event = RealmManager.getDb().where(Event.class).
                equalTo("id", eventId).findFirst();

        if (event != null) {
            pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), liveObjects);
            galleryList.setAdapter(pagerAdapter);
            //update user data
            updateStoryInfo(liveObjects.get(currentIndex));
            //set current item
            galleryList.setCurrentItem(currentIndex);
            ((SlideGalleryItemFragment) pagerAdapter.getItem(currentIndex)).onPageShown();
            galleryList.addOnPageChangeListener(new PageChangeListener());
        } else {
            finish();
        }


    }

    /**
     * Avatar and name come from the event's group-chat user whose idString matches the item's user
     * id, preferring that user's contact. When no chat user matches, the image and name stored on
     * the item are used. The avatar is reset to the default first, so a previous page's picture
     * does not stay on screen when the new source has no URL.
     */
    private void updateStoryInfo(final LiveObject obj) {
        //update user data
        GroupChatUser gUser = event.getGroupChat_2().getUsers().where()
                .equalTo("idString", obj.getId_user()).findFirst();

        userImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_user_image));
        if (gUser != null) {
            if (gUser.getContact() != null) {
                if (gUser.getContact().getImageUrl() != null && !gUser.getContact().getImageUrl().isEmpty()) {
                    AppResources.getInstance().loadImageWithPlaceholderRes(gUser.getContact().getImageUrl(), userImage, R.drawable.default_user_image);
                }
                usernameText.setText(gUser.getContact().getUsername());
            } else {
                if (gUser.getImageUrl() != null && !gUser.getImageUrl().isEmpty()) {
                    AppResources.getInstance().loadImageWithPlaceholderRes(gUser.getImageUrl(), userImage, R.drawable.default_user_image);
                }
                usernameText.setText(gUser.getUsername());
            }

        } else {
            if (obj.getUserImage() != null && !obj.getUserImage().isEmpty()) {
                AppResources.getInstance().loadImageWithPlaceholderRes(obj.getUserImage(), userImage, R.drawable.default_user_image);
            }
            usernameText.setText(obj.getUserName());
        }

        // Posts a redraw of the avatar view on the main thread 1000 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                userImage.invalidate();
            }
        }, 1000);

        dateText.setText(DateHelper.formatShortDateTime(obj.getPubDate()));

        updateStateButton(obj);

    }

    /**
     * State "1" is unlocked: admins see an unlock icon, others see no button. Any other state
     * shows a red lock. A hidden button is made visible again when a shown state applies.
     */
    void updateStateButton(LiveObject object) {
        if ("1".equals(object.getState())) {
            if (event.isAdminByMe()) {
                currentStateBtn.setVisibility(View.VISIBLE);
                currentStateBtn.setText(R.string.fa_unlock);
                currentStateBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                currentStateBtn.setVisibility(View.GONE);
            }
        } else {
            currentStateBtn.setVisibility(View.VISIBLE);
            currentStateBtn.setText(R.string.fa_lock);
            currentStateBtn.setTextColor(ContextCompat.getColor(this, R.color.system_red));
        }
    }

    /**
     * Taps by non-admins do nothing. The request sends the opposite of the visible item's state:
     * "1" becomes "0", and any other value becomes "1". On a response whose success flag is true,
     * the item takes the state returned in data, not the value that was sent. Malformed JSON is
     * only logged, and the item stays unchanged.
     */
    @OnClick(R.id.currentstate_btn)
    void stateBtnClick() {
        if (event.isAdminByMe()) {
            final LiveObject liveObject = liveObjects.get(currentIndex);
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(liveObject.getId()));
            params.put("state", "1".equals(liveObject.getState()) ? "0" : "1");
            NetworkManager.getInstance().request("https://api.service.example/public/api/event/updatelivestatus",
                    1, params, true, new RestErrorListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (response.getBoolean("success")) {
                                    JSONObject data = response.getJSONObject("data");
                                    liveObject.setState(data.getString("state"));
                                    // The button is redrawn from the item at currentIndex when the
                                    // response arrives. If the user swiped in the meantime, that
                                    // is the newly visible item, so the button still matches the
                                    // page on screen.
                                    updateStateButton(liveObjects.get(currentIndex));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, this);
        }
    }

    /**
     * Item fragments call this to advance. With 5 items, index 3 moves to index 4, and index 4
     * finishes the activity. currentIndex itself is updated by PageChangeListener when the page is
     * selected.
     */
    public void showNextOrFinish() {

        if (currentIndex < liveObjects.size() - 1) {
            galleryList.setCurrentItem(currentIndex + 1);
        } else {
            finish();
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // On a real page change, the page at the old currentIndex is told it is hidden before
            // currentIndex is overwritten. Selecting the current position again only repeats
            // onPageShown.
            if (position != currentIndex) {
                updateStoryInfo(liveObjects.get(position));
                ((SlideGalleryItemFragment) pagerAdapter.getItem(currentIndex)).onPageHidden();
            }
            ((SlideGalleryItemFragment) pagerAdapter.getItem(position)).onPageShown();
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
