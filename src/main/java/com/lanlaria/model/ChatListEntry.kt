package com.lanlaria.model

/**
 * Holds a chat list together with its sender and bgUrl.
 */
class ChatListEntry(val chatList: ChatLists, val sender: String, val bgUrl: String)
