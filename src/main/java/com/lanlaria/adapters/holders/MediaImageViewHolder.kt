/*
 * Shows the picture of an image message, building on MediaViewHolder. updateMedia chooses a bitmap
 * from the media state. For a forced or downloaded update it tries the cached thumbnail, then an
 * 80×80 scaled bitmap, then a preview. In every other state it shows only the preview. On bind and
 * on reset, startRefreshTimer stores the target size in imageWidth and imageHeight. reset decodes
 * a bitmap at that size on a computation thread, sets it on the main thread and caches it as a
 * thumbnail.
 */
package com.lanlaria.adapters.holders

import android.view.View
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.common.Constants
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.model.MediaItem
import com.lanlaria.base.util.ImageUtils
import com.lanlaria.database.RealmManager
import com.lanlaria.model.ChatMessages
import com.lanlaria.model.MediaItems
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class MediaImageViewHolder(itemView: View,
                           listener: ItemListener<ChatMessages>, adapter: Selectable<ChatMessages>
) : MediaViewHolder(itemView, listener, adapter) {

    /**
     * Target decode size; it stays 0 until startRefreshTimer runs.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    override fun updateMedia(mediaItem: MediaItems, mediaStatus: Constants.MediaStatus, force: Boolean) {
        if (force || mediaStatus == Constants.MediaStatus.Downloaded) {

            var bitmap = AppResources.getInstance().getCachedThumbnail(mediaItem as MediaItem)
            if (bitmap == null) {
                bitmap = ImageUtils.getScaledBitmap(mediaItem, 80, 80)
            }
            if (bitmap == null) {
                bitmap = ImageUtils.getPreview(mediaItem)
            }
            // If all three sources give null, the view keeps whatever bitmap it already had.
            if (bitmap != null) {
                messageImage.setImageBitmap(bitmap)
            }

        } else {
            messageImage.setImageBitmap(ImageUtils.getPreview(mediaItem as MediaItem))
        }
    }

    override fun bindMessage(item: ChatMessages, prev: ChatMessages?, next: ChatMessages?) {
        super.bindMessage(item, prev, next)
        startRefreshTimer()
    }

    // Takes the image view's measured size, or a default size when it has not been laid out yet
    private fun startRefreshTimer() {
        imageWidth = messageImage.width
        imageHeight = messageImage.height

        // The default applies only when neither dimension is positive, as before the first layout.
        if (imageWidth <= 0 && imageHeight <= 0) {
            imageWidth = Math.round(AppResources.dpToPx(210, context))
            imageHeight = Math.round(AppResources.dpToPx(150, context))
        }
    }

    override fun reset() {
        val currentMedia = item.media
        // The stored state is parsed as an integer index, so a non-numeric state throws
        // NumberFormatException.
        val status = Constants.MediaStatus.fromIndex(Integer.parseInt(currentMedia.state))

        // Measured again here so the background decode uses the view's current size.
        startRefreshTimer()

        when (status) {
            Constants.MediaStatus.Uploading, Constants.MediaStatus.Uploaded, Constants.MediaStatus.Downloaded -> {
                val realm = RealmManager.getDb()
                // A detached copy is made because managed Realm objects are bound to the thread
                // that opened them, and the decode runs on another thread.
                val uMedia = realm.copyFromRealm<MediaItems>(item.media) as MediaItem
                // Captured so the result can be dropped if the holder is rebound to another
                // message while decoding.
                val boundItem = item
                Observable.fromCallable { ImageUtils.getScaledBitmap(uMedia, imageWidth, imageHeight) }
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bitmap ->
                            if (item === boundItem) messageImage.setImageBitmap(bitmap)
                            // The thumbnail is cached even when the holder has moved on, so a
                            // later updateMedia can reuse it; decode errors are ignored and leave
                            // the current image.
                            AppResources.getInstance().cacheThumbnail(uMedia, bitmap)
                        }, { })
            }
            else -> {
            }
        }
    }
}
