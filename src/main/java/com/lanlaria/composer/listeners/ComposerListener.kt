/*
 * Gathers every callback a composer host receives: lifecycle and voice-recording events from the
 * parent interfaces, plus mentions, GIF picks, sent messages, links and popups.
 */
package com.lanlaria.composer.listeners

import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.composer.controllers.giphy.GiphyImageList

interface ComposerListener: ComposerLifecycle, VoiceRecordListener {
  fun onMentionAdded(user: GroupChatUser2<*, *>, start: Int, length: Int)
  fun onGifSelected(gifUrl: GiphyImageList)
  fun onSendMessage(text: CharSequence, type: Int, replyId: String?)
  fun onWordPressLinkAdded(wpUrl: String)
  fun onLinkFetched(url: String, title: String, description: String)
  fun onPopupShown()
  fun onMentionSelected(name: String)
}
