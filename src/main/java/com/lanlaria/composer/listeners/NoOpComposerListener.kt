package com.lanlaria.composer.listeners

import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.composer.controllers.giphy.GiphyImageList

/**
 * Every callback does nothing, so subclasses override only the events they need.
 */
open class NoOpComposerListener: ComposerListener {
  override fun onShow() {

  }

  override fun onUserSelected(user: GroupChatUser2<*, *>, start: Int, end: Int) {

  }

  override fun onGifSelected(gifUrl: GiphyImageList) {

  }

  override fun onMentionAdded(text: CharSequence, start: Int, value: String) {

  }

  override fun onWordPressLinkAdded(wpUrl: String) {

  }

  override fun onLinkAdded(url: String, title: String, description: String) {

  }

  override fun onHide() {

  }

  override fun onMentionSelected(name: String) {

  }

  /**
   * Returning false means VoiceRecorder never enters the recording state with this listener.
   */
  override fun startRecording() = false

  override fun sendRecording() {

  }

  override fun cancelRecording() {

  }

  override fun onClear() {

  }

  override fun onDismiss() {

  }
}
