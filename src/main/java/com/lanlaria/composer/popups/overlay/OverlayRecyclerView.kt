/*
 * Horizontal strip of items that plugs into Overlay, so subclasses only choose an adapter and the
 * container it appears in. Its look is fixed in init: light gray background, 4dp top and bottom
 * padding, and spacing between items.
 */
package com.lanlaria.composer.popups.overlay

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.helpers.SpacingItemDecoration
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.composer.R

open class OverlayRecyclerView(context: Context, override var container: ViewGroup,
                                    adapter: BaseListAdapter<*, *>, attrs: AttributeSet? = null,
                                    defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr), Overlay {

    private var visible = false
    override var isVisible: Boolean
        get() = visible
        set(visible) {
            // The field is updated before show() or hide() runs, so the isVisible check inside
            // them already sees the new value and the two do not keep calling each other.
            if (visible != this.visible) {
                this.visible = visible
                if (visible) show() else hide()
            }
        }

    init {
        setBackground(ColorDrawable(ContextCompat.getColor(context, R.color.very_light_gray)))
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        setPadding(0, AppResources.dpToPx(4, context).toInt(), 0, AppResources.dpToPx(4, context).toInt())
        // Items can draw into the padding area while scrolling instead of being clipped at its
        // edge.
        clipToPadding = false
        this.adapter = adapter
        addItemDecoration(SpacingItemDecoration(8, 0))
    }
}
