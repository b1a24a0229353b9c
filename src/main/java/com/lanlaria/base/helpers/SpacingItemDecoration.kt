/*
 * Adds equal gaps around RecyclerView items, converting the given dp value to pixels once, at
 * construction.
 */
package com.lanlaria.base.helpers

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpacingItemDecoration (spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration(){
    private val spacing = DimensUtils.dpToPx(spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // In a grid only the first column gets a left gap and only the first row a top gap, so
        // inner gaps are not doubled; with spanCount 3, position 4 gets only right and bottom.
        // With spanCount zero or less, only position 0 gets a left gap and every item gets a top
        // gap.
        if( spanCount > 0 ) {
            if (position % spanCount == 0) {
                outRect.left = spacing
            }
            if (position / spanCount == 0) {
                outRect.top = spacing
            }
        }
        else {
            if( position == 0 ) {
                outRect.left = spacing
            }
            outRect.top = spacing
        }

        outRect.right = spacing
        outRect.bottom = spacing
    }
}
