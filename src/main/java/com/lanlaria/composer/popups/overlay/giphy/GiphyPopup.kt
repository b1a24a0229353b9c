/*
 * Wraps a GiphyAdapter in an overlay recycler view and exposes that adapter's filter, so callers
 * can run Giphy searches through the popup.
 */
package com.lanlaria.composer.popups.overlay.giphy

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.composer.controllers.giphy.GiphyImageList
import com.lanlaria.composer.popups.overlay.OverlayRecyclerView
import com.lanlaria.composer.popups.overlay.giphy.adapter.GiphyAdapter

@SuppressLint("ViewConstructor")
class GiphyPopup(
        context: Context,
        container: ViewGroup,
        onItemActionListener: ItemListener<GiphyImageList>
) : OverlayRecyclerView(context, container, GiphyAdapter(context, onItemActionListener)), Filterable2<GiphyAdapter.GiphyFilter?> {
    override fun getFilter(): GiphyAdapter.GiphyFilter? {
        // Yields null when the adapter is not a Filterable2; if it is but hands back a filter of
        // another type, the cast throws ClassCastException.
        return (adapter as? Filterable2<*>)?.getFilter() as GiphyAdapter.GiphyFilter?
    }
}
