/*
 * Shows a preview of the message being replied to above the composer: the sender's name, the text,
 * and for media messages a type label and, where one can be loaded, a small image. The layout is
 * inflated once into this FrameLayout, and views are fetched through a per-view id cache.
 * Visibility goes through isVisible, which calls show or hide only when the value changes.
 */
package com.lanlaria.composer.popups.overlay.reply

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.base.AppModel
import com.lanlaria.base.common.Constants
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.model.UserInfo
import com.lanlaria.base.model.Message2
import com.lanlaria.base.util.ImageUtils
import com.lanlaria.composer.R
import com.lanlaria.composer.popups.overlay.Overlay

class ReplyPopupView constructor(context: Context, override val container: ViewGroup, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Overlay {
    /**
     * Backing value for isVisible; the close button calls hide directly and does not update it.
     */
    private var visible: Boolean = false
    private var replyMessage: Message2<*, *, *, *, *, *, *, *, *>? = null
    private val viewCache = HashMap<Int, View>()

    init {
        // With a null root, the layout_* attributes on the inflated root are not applied, so the
        // child uses FrameLayout defaults.
        val viewGroup = LayoutInflater.from(context).inflate(R.layout.popup_reply, null, false)
        addView(viewGroup)
        bindCloseButton()
    }

    override var isVisible: Boolean
        get() = this.visible
        set(visible) {
        // Setting the same value again does nothing, so show and hide run once for each change.
        if (visible != this.visible) {
            this.visible = visible
            if (visible) {
                this.show()
            } else {
                this.hide()
            }
        }
    }

    fun getReplyMessage(): Message2<*, *, *, *, *, *, *, *, *>? {
        return replyMessage
    }

    fun setReplyMessage(message: Message2<*, *, *, *, *, *, *, *, *>?) {
        replyMessage = message
        // A null message is stored but the views keep showing the previous reply.
        if (message == null) return
        (findViewCached(R.id.reply_name) as TextView?)!!.text = if (message.sender == AppModel.getInstance().xmppJid)
            AppModel.getInstance().username
        else
            (message.author as UserInfo?)?.username ?: message.chatList.username

        val replyText = findViewCached(R.id.reply_text) as TextView
        replyText.text = message.message
        val replyImage = findViewCached(R.id.reply_image) as ImageView?
        replyImage!!.visibility = View.GONE
        val mediaItem = message.media
        if (mediaItem != null) {
            // An unknown index gives a null type, which skips the block and leaves the plain
            // message text.
            val type = Constants.MessageType.fromIndex(mediaItem.type.toInt())
            val statusVal = mediaItem.state
            val status = if(statusVal != null) Constants.MediaStatus.fromIndex(statusVal.toInt()) else null
            if (type != null)
                when (type) {
                    Constants.MessageType.Video -> {
                        replyText.text = context.getString(R.string.video)
                        // A video shows an image only when it has a thumbnail; otherwise just the
                        // label.
                        if (mediaItem.thumb.isNotEmpty()) {
                            replyImage.visibility = View.VISIBLE
                            replyImage.setImageBitmap(ImageUtils.loadMediaBitmap(mediaItem))
                        }
                    }
                    Constants.MessageType.Photo -> {
                        replyText.text = context.getString(R.string.image)
                        replyImage.visibility = View.VISIBLE
                        // An incoming photo that is not yet downloaded is loaded directly from the
                        // media item; own or downloaded photos try the cached thumbnail, then an
                        // 80 by 80 scaled bitmap, then the full bitmap, and keep the old image if
                        // all three are null.
                        if (message.sender != AppModel.getInstance().xmppJid && status != Constants.MediaStatus.Downloaded) {
                            replyImage.setImageBitmap(ImageUtils.loadMediaBitmap(mediaItem))
                        } else {
                            var bitmap: Bitmap? = AppResources.getInstance().getCachedThumbnail(mediaItem)
                            if (bitmap == null)
                                bitmap = ImageUtils.loadScaledMediaBitmap(mediaItem, 80, 80)
                            if (bitmap == null)
                                bitmap = ImageUtils.loadMediaBitmap(mediaItem)
                            if (bitmap != null) {
                                replyImage.setImageBitmap(bitmap)
                            }
                        }
                    }
                    Constants.MessageType.Audio -> replyText.text = context.getString(R.string.audio)
                    Constants.MessageType.Location -> replyText.text = context.getString(R.string.location)
                    Constants.MessageType.Contact -> replyText.text = context.getString(R.string.contact)
                    Constants.MessageType.Sticker -> {
                        replyText.text = context.getString(R.string.sticker)
                        replyImage.visibility = View.VISIBLE
                        // Sized from the image view's current width and height, which are 0 until
                        // it has been laid out.
                        val sticker = AppResources.getInstance().loadSticker(mediaItem, replyImage.width, replyImage.height, context)
                        replyImage.setImageBitmap(sticker)
                    }
                    Constants.MessageType.Gif -> {
                        replyText.text = context.getString(R.string.gif)
                        replyImage.visibility = View.VISIBLE
                        AppResources.getInstance().loadImageSimple(mediaItem.url, replyImage)
                    }
                    // Other types keep the message text and no image.
                    else -> {}
                }
        }
    }

    private fun bindCloseButton() {
        val closeBtn = findViewCached(R.id.close_btn) as ImageButton
        closeBtn.setOnClickListener { hide() }
    }

    private fun findViewCached(id: Int): View? {
        var rowView: View? = viewCache[id]
        if (rowView == null) {
            // Searches this view's whole tree, including the inflated layout added in init.
            rowView = findViewById(id) ?: return null
            viewCache[id] = rowView
        }
        return rowView
    }
}
