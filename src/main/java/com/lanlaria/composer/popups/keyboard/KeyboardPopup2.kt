/*
 * Base page for the keyboard drawer: a fixed-size RecyclerView laid out as a three-column grid
 * with spacing between items. Subclasses supply their own adapter.
 */
package com.lanlaria.composer.popups.keyboard

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.lanlaria.base.helpers.SpacingItemDecoration

/**
 * A structure for a popup in the keyboard drawer.
 */
open class KeyboardPopup2 internal constructor(context: Context) : RecyclerView(context, null, 0) {

    init {
        setHasFixedSize(true)
        layoutManager = GridLayoutManager(context, 3)
        addItemDecoration(SpacingItemDecoration(4, 3))
    }

}
