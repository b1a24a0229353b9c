/*
 * Implements every ComposerListener callback with an empty body, so subclasses override only the
 * ones they need. startRecording returns false, so VoiceRecorder refuses to start recording unless
 * a subclass overrides it.
 */
package com.lanlaria.composer.listeners

import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.composer.controllers.giphy.GiphyImageList

open class NoOpComposerListener: ComposerListener {
  override fun onTypingStopped() {

  }

  override fun onMentionAdded(user: GroupChatUser2<*, *>, start: Int, length: Int) {

  }

  override fun onGifSelected(gifUrl: GiphyImageList) {

  }

  override fun onSendMessage(text: CharSequence, type: Int, replyId: String?) {

  }

  override fun onWordPressLinkAdded(wpUrl: String) {

  }

  override fun onLinkFetched(url: String, title: String, description: String) {

  }

  override fun onTypingStarted() {

  }

  override fun onMentionSelected(name: String) {

  }

  override fun startRecording() = false

  override fun sendRecording() {

  }

  override fun cancelRecording() {

  }

  override fun onTextChanged() {

  }

  override fun onPopupShown() {

  }
}
