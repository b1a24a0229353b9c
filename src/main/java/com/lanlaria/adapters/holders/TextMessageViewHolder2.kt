/*
 * Binds a text chat message into a balloon row, after the base holder has bound its own parts. It
 * fills an optional quoted-reply strip, colours mentions in the message text and shows a preview
 * card for the first link. The text is built as a SpannableString, so the mention colours are
 * already on it when it is set on the message view at the end. Both the reply group and the link
 * group get their visibility set on every bind, shown or gone, because a reused row would
 * otherwise keep the last message's state. Tapping the card opens the first link, and tapping the
 * reply strip sends ReplyClick to the listener.
 */
package com.lanlaria.adapters.holders

import android.content.Intent
import android.net.Uri
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.base.AppPreferences
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.common.Constants
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.model.UserInfo
import com.lanlaria.base.util.ImageUtils
import com.lanlaria.model.ChatMessages
import com.lanlaria.views.MessageTextView
import kotlinx.android.extensions.LayoutContainer

class TextMessageViewHolder2(override val containerView: View, listener: ItemListener<ChatMessages>, adapter: Selectable<ChatMessages>)
    : BalloonMessageViewHolder(containerView, listener, adapter), LayoutContainer {

    /**
     * The handlers are attached once per holder but read item only when tapped, so they act on
     * whichever message was bound last.
     */
    init {
        containerView.findViewById<View>(ViewIds.link_bg).setOnClickListener { view ->
            openLink()
        }
        containerView.findViewById<View>(ViewIds.reply_bg).setOnClickListener { view ->
            listener.onItemAction(item, Constants.ItemActions.ReplyClick, view)
        }
    }

    override fun bindMessage(item: ChatMessages, prevItem: ChatMessages?, nextItem: ChatMessages?) {
        super.bindMessage(item, prevItem, nextItem)
        // The span target is a copy of the text. Mention colours are added to it below, and it
        // reaches the view only at the end of bind.
        val sb = SpannableString(item.message)

        val reply = item.replyTo
        if (reply != null) {
            val replyGroup = containerView.findViewById<Group>(ViewIds.reply_group)
            replyGroup.visibility = View.VISIBLE
            // A reply to one's own message shows the local username; otherwise the author is used,
            // falling back to the chat list's name (its user's, when it has one).
            containerView.findViewById<TextView>(ViewIds.reply_name).text =
                if (reply.sender == AppPreferences.getInstance().getXmppJid()) AppPreferences.getInstance().getUsername() else (reply.getAuthor() as UserInfo?)?.username ?: reply.getChatList().username
            containerView.findViewById<TextView>(ViewIds.reply_text).text = reply.message

            val mediaItem = reply.media
            if (mediaItem != null) {
                // The stored media type is an index turned into a MessageType. Any type without
                // its own branch, Gif included, goes to else.
                val type = Constants.MessageType.fromIndex(mediaItem.type.toInt())
                // With no stored state this is null, so the photo branch below then depends only
                // on who sent the bound message.
                val state = if (mediaItem.state != null) Constants.MediaStatus.fromIndex(mediaItem.state.toInt()) else null
                when (type) {
                    Constants.MessageType.Photo -> {
                        containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.image)
                        containerView.findViewById<ImageView>(ViewIds.reply_image).visibility = View.VISIBLE
                        // The test uses the sender of the message being bound, not of the reply.
                        // When it passes, the first non-null result wins: the cached thumbnail,
                        // then an 80×80 decode, then a full decode.
                        if ((item.sender == AppPreferences.getInstance().getXmppJid() ||
                                    state == Constants.MediaStatus.Downloaded)) {
                            var bitmap = AppResources.getInstance().getCachedThumbnail(mediaItem)
                            if (bitmap == null)
                                bitmap = ImageUtils.getBitmap(mediaItem, 80, 80)
                            if (bitmap == null)
                                bitmap = ImageUtils.getBitmap(mediaItem)
                            if (bitmap != null)
                                containerView.findViewById<ImageView>(ViewIds.reply_image).setImageBitmap(bitmap)
                        } else
                            containerView.findViewById<ImageView>(ViewIds.reply_image).setImageBitmap(ImageUtils.getBitmap(mediaItem))
                    }
                    Constants.MessageType.Video -> {
                        containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.video)
                        // A video gets a picture only when its thumb is non-empty. Otherwise the
                        // image is hidden and cleared.
                        if (mediaItem.thumb.isNotEmpty()) {
                            containerView.findViewById<ImageView>(ViewIds.reply_image).visibility = View.VISIBLE
                            containerView.findViewById<ImageView>(ViewIds.reply_image).setImageBitmap(ImageUtils.getBitmap(mediaItem))
                        } else {
                            hideReplyImage()
                        }
                    }
                    Constants.MessageType.Audio -> {
                        containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.audio)
                        hideReplyImage()
                    }
                    Constants.MessageType.Location -> {
                        containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.location)
                        hideReplyImage()
                    }
                    Constants.MessageType.Contact -> {
                        containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.contact)
                        hideReplyImage()
                    }
                    Constants.MessageType.Sticker -> {
                        containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.sticker)
                        containerView.findViewById<ImageView>(ViewIds.reply_image).visibility = View.VISIBLE
                        // The sticker is requested at reply_image's current width and height.
                        val bitmap = AppResources.getInstance().loadSticker(mediaItem,
                                containerView.findViewById<ImageView>(ViewIds.reply_image).width,
                                containerView.findViewById<ImageView>(ViewIds.reply_image).height, context)
                        containerView.findViewById<ImageView>(ViewIds.reply_image).setImageBitmap(bitmap)
                    }
                    else -> {
                        // Gif has no branch of its own, so it is handled here and loaded from its
                        // URL into reply_image. Every other unlisted type hides the image.
                        if (type == Constants.MessageType.Gif) {
                            containerView.findViewById<TextView>(ViewIds.reply_text).text = context.getString(R.string.gif)
                            containerView.findViewById<ImageView>(ViewIds.reply_image).visibility = View.VISIBLE
                            AppResources.getInstance().loadImageSimple(mediaItem.url, containerView.findViewById<ImageView>(ViewIds.reply_image))
                        } else {
                            hideReplyImage()
                        }
                    }
                }
            } else {
                // A reply without media shows only the name and text.
                hideReplyImage()
            }
        } else {
            val replyGroup = containerView.findViewById<Group>(ViewIds.reply_group)
            replyGroup.visibility = View.GONE
        }

        // Mentions are coloured on the span copy, not on the view.
        for (mention in item.mentions) {
            val spanStart = mention.rangeStart
            // rangeEnd is added to rangeStart, so it acts as a length. For example, start 3 with
            // rangeEnd 5 colours indexes 3 up to 8.
            val spanEnd = mention.rangeStart + mention.rangeEnd
            // Ranges that start below 0, end before they start or run past the text are skipped,
            // so setSpan is never given bounds outside the string.
            if (spanStart < 0 || spanEnd < spanStart || spanEnd > sb.length)
                continue
            // Each mention gets its own span object, because setting one span object again moves
            // it instead of adding a second.
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.system_azure))
            sb.setSpan(foregroundColorSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        val links = item.links
        // Only the first link is previewed, which is also the one openLink opens. Its fields may
        // be null, which leaves the text views empty.
        if (!links.isEmpty()) {
            val linkGroup = containerView.findViewById<Group>(ViewIds.link_group)
            linkGroup.visibility = View.VISIBLE
            containerView.findViewById<TextView>(ViewIds.link_url).text = links[0]?.url
            containerView.findViewById<TextView>(ViewIds.link_title).text = links[0]?.title
            containerView.findViewById<TextView>(ViewIds.link_desc).text = links[0]?.description
        } else {
            val linkGroup = containerView.findViewById<Group>(ViewIds.link_group)
            linkGroup.visibility = View.GONE
        }

        // This is set last so the text already carries every mention span.
        containerView.findViewById<MessageTextView>(ViewIds.message_text).text = sb
    }

    /**
     * Hides the reply image and drops its picture, so a recycled row keeps none from an earlier
     * message.
     */
    private fun hideReplyImage() {
        containerView.findViewById<ImageView>(ViewIds.reply_image).visibility = View.GONE
        containerView.findViewById<ImageView>(ViewIds.reply_image).setImageDrawable(null)
    }

    /**
     * The link is the first in the bound item's list, read when the card is tapped.
     */
    private fun openLink() {
        val link = item.links[0]
        val uri = Uri.parse(link?.url)

        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The view intent is started from the holder's context with no options bundle.
        ContextCompat.startActivity(context, intent, null)
    }
}
