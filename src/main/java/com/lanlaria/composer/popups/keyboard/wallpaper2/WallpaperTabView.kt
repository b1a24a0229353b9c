/*
 * Wallpaper page of the keyboard drawer: the shared three-column grid, filled by a
 * WallpaperAdapter that passes clicked wallpaper strings to the given listener.
 */
package com.lanlaria.composer.popups.keyboard.wallpaper2

import android.annotation.SuppressLint
import android.content.Context
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.composer.popups.keyboard.KeyboardPopup2
import com.lanlaria.composer.popups.keyboard.wallpaper.WallpaperAdapter

@SuppressLint("ViewConstructor")
class WallpaperTabView internal constructor(context: Context, listener: ItemListener<String>) : KeyboardPopup2(context) {
    init {
        adapter = WallpaperAdapter(context, listener)
    }
}
