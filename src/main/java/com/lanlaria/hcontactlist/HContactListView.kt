/*
 * A horizontally scrolling RecyclerView for contact cells that, on construction, adds spacing
 * between items, lays them out in one non-reversed row and declares a fixed size.
 */
package com.lanlaria.hcontactlist

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.lanlaria.base.helpers.SpacingItemDecoration

class HContactListView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        addItemDecoration(SpacingItemDecoration(8, 0))
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setHasFixedSize(true)
    }

}
