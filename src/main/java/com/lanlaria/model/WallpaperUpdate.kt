package com.lanlaria.model

/**
 * Holds a chat list together with its sender and wallpaper url.
 */
class WallpaperUpdate(val chatList: ChatLists, val sender: String, val url: String)
