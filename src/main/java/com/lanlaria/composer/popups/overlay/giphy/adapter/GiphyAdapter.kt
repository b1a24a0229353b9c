/*
 * Fills a list adapter with Giphy image sets found for a text query. The inner filter turns a
 * query into a Single that fetches on the IO scheduler, keeps each result's images and switches to
 * the main thread; delivering it subscribes, swaps in the new items and redraws. A search with a
 * null query starts as soon as the adapter is built.
 */
package com.lanlaria.composer.popups.overlay.giphy.adapter

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.base.ranking.Transformer
import com.lanlaria.composer.controllers.giphy.GiphyClient
import com.lanlaria.composer.controllers.giphy.GiphyImageList
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GiphyAdapter(context: Context, listener: ItemListener<GiphyImageList>) : BaseListAdapter<GiphyImageList, GiphyViewHolder>(context, listener), Filterable2<GiphyAdapter.GiphyFilter> {
    private val filter: GiphyFilter = GiphyFilter()

    inner class GiphyFilter: Transformer<GiphyImageList, String?, Single<List<GiphyImageList>>>() {
        override fun convert(query: String?): Single<List<GiphyImageList>> =
                GiphyClient.findAll(query).subscribeOn(Schedulers.io())
                        .flatMapIterable { list -> list.data }
                        .map { item -> item.images!! }
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())

        override fun deliver(results: Single<List<GiphyImageList>>?) {
            // Items are replaced only on success; on error the old list stays and the stack trace
            // is printed.
            results?.subscribe({
                items = it
                notifyDataSetChanged()
            }, {
                it.printStackTrace()
            })
            super.deliver(results)
        }
    }

    init {
        // run a first search without a query
        filter.process(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GiphyViewHolder.GiphyViewHolderBuilder(parent)
                    .withListener(listener)
                    .build()

    override fun getFilter() = filter
}
