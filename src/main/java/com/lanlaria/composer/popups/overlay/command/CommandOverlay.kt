/*
 * Command list overlay that exposes its adapter's filter, so callers can narrow the shown commands
 * through the overlay itself.
 */
package com.lanlaria.composer.popups.overlay.command

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.composer.popups.overlay.OverlayRecyclerView
import com.lanlaria.composer.popups.overlay.command.adapter.CommandAdapter

@SuppressLint("ViewConstructor")
class CommandOverlay(context: Context, container: ViewGroup, listener: ItemListener<String>)
    : OverlayRecyclerView(context, container, CommandAdapter(context, listener)), Filterable2<CommandAdapter.CommandFilter> {

    /**
     * Relies on the adapter still being the CommandAdapter given to the constructor, and any other
     * adapter makes this cast fail.
     */
    override fun getFilter(): CommandAdapter.CommandFilter =
        (adapter as Filterable2<CommandAdapter.CommandFilter>).getFilter()
}
