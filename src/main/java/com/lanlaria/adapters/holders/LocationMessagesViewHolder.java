/*
 * Shows a location chat message as an image. It uses the media's stored thumbnail when that has
 * bytes, and otherwise fetches a static map for the message coordinates through MapsHelper. The
 * fetched bytes are saved into the media object and drawn only if the view still shows that media.
 * The action overlay is always hidden for this row type.
 */
package com.lanlaria.adapters.holders;

import com.lanlaria.R;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.MapsHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.MediaItems;

public class LocationMessagesViewHolder extends MessagesViewHolder {

    @BindView(R.id.message_image)
    ImageView messageImage;

    @BindView(R.id.message_action)
    View actionLayout;

    public LocationMessagesViewHolder(View itemView, ItemListener<ChatMessages> listener, Selectable<ChatMessages> selectable) {
        super(itemView, listener, selectable);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindMessage(ChatMessages item, ChatMessages before, ChatMessages next) {
        super.bindMessage(item, before, next);

        final MediaItems media = item.getMedia();
        // The tag records which media this view currently shows, so the asynchronous map callback
        // can tell whether the holder has since been rebound to another message.
        messageImage.setTag(media);
        // An empty thumb array means no image is cached yet; getThumb must not return null here.
        if (media.getThumb().length > 0) {
            messageImage.setImageBitmap(ImageUtils.instance.thumbnailBitmap(media));
        } else {
            MapsHelper.downloadStaticMap(item.getLatitude(), item.getLongitude(),
                    "YOUR_GOOGLE_MAPS_API_KEY", new MapsHelper.MapImageCallback() {
                @Override
                public void onImage(byte[] image) {
                    // Realm objects can only change inside a transaction. Once the thumb is saved,
                    // later binds take the first branch and skip the download.
                    RealmManager.getDb().executeTransaction(realm -> media.setThumb(image));
                    // If the holder was recycled, the tag holds a different media and the fetched
                    // image is not drawn here.
                    if (media.equals(messageImage.getTag())) {
                        messageImage.setImageBitmap(ImageUtils.instance.thumbnailBitmap(media));
                    }
                }
            });
        }

        actionLayout.setVisibility(View.GONE);
    }

}
