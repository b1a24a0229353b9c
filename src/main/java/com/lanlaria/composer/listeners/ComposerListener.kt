package com.lanlaria.composer.listeners

import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.composer.controllers.giphy.GiphyImageList

/**
 * Receives every composer event, plus lifecycle and voice recording callbacks, through a single
 * listener.
 */
interface ComposerListener: ComposerLifecycle, VoiceRecordListener {
  fun onUserSelected(user: GroupChatUser2<*, *>, start: Int, end: Int)
  fun onGifSelected(gifUrl: GiphyImageList)
  fun onMentionAdded(text: CharSequence, start: Int, value: String)
  fun onWordPressLinkAdded(wpUrl: String)
  fun onLinkAdded(url: String, title: String, description: String)
  fun onDismiss()
  fun onMentionSelected(name: String)
}
