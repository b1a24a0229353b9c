/*
 * Binds one Giphy image set to a row by loading its small fixed-height image into the row's image
 * view, with the matching still image as the thumbnail. Rows are inflated by the nested builder,
 * which passes the optional item listener into the holder, and views found by id are cached per
 * holder.
 */
package com.lanlaria.composer.popups.overlay.giphy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.composer.R
import com.lanlaria.composer.controllers.giphy.GiphyImageList
import kotlinx.android.extensions.LayoutContainer

class GiphyViewHolder(override val containerView: View, listener: ItemListener<GiphyImageList>?) : BaseViewHolder<GiphyImageList?>(containerView, listener), LayoutContainer {
    private val viewCache = HashMap<Int, View>()

    override  fun setItem(item: GiphyImageList?) {
        super.setItem(item)
        // Either URL is null when the item or that image size is missing; both go to the loader as
        // they are.
        val fixedHeightSmallURL = item?.fixed_height_small?.url
        val fixedHeightSmallStillURL = item?.fixed_height_small_still?.url
        AppResources.getInstance().loadImageWithThumbnail(fixedHeightSmallURL, fixedHeightSmallStillURL, findViewCached(R.id.giphyView) as ImageView?)
    }

    private fun findViewCached(id: Int): View? {
        var rowView: View? = viewCache[id]
        if (rowView == null) {
            // An id that is not found returns null and is not cached, so it is searched for again
            // on the next call.
            rowView = containerView.findViewById(id) ?: return null
            viewCache[id] = rowView
        }
        return rowView
    }


    class GiphyViewHolderBuilder(private val parent: ViewGroup) {
        private var listener: ItemListener<GiphyImageList>? = null

        fun withListener(listener: ItemListener<GiphyImageList>?): GiphyViewHolderBuilder {
            this.listener = listener
            return this
        }

        fun build(): GiphyViewHolder {
            // Inflated against the parent so it gets layout params, but not attached; the
            // RecyclerView attaches it.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_giphy, parent, false)
            return GiphyViewHolder(view, listener)
        }
    }
}
