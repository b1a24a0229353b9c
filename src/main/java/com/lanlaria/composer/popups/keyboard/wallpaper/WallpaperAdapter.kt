/*
 * Adapter that fills itself from the wallpaper endpoint. Construction starts the request, keeps
 * only thumbnail image names and turns them into absolute URLs. It then sets the items once, when
 * the whole list is ready. Rows are WallpaperViewHolders built with the adapter's listener, each
 * getting one URL string. The exposed filter ignores its query.
 */
package com.lanlaria.composer.popups.keyboard.wallpaper

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.api.FrindEndpoints
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.base.ranking.Transformer
import com.lanlaria.composer.popups.keyboard.wallpaper.row.WallpaperViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WallpaperAdapter(context : Context, listener : ItemListener<String>)
    : BaseListAdapter<String, WallpaperViewHolder>(context, listener), Filterable2<WallpaperAdapter.WallpaperFilter?> {

    /**
     * This single filter instance is returned by both getFilterer and getFilter.
     */
    private val filter = WallpaperFilter()

    init {
        // The request runs on the io scheduler. Everything after observeOn, including the
        // flattening and both callbacks, runs on the main thread.
        FrindEndpoints.getWallpapers().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable { it.data }
                .flatMap { wallpaper ->
                    Observable.fromIterable(wallpaper.images)
                            .filter { it.contains("_thumbnail") }
                            .map {
                                // Relative image names are resolved under the wallpaper's category
                                if (!it.startsWith("http")) {
                                    "https://api.wallpapers.example/public/wallpaper/${wallpaper.category}/$it"
                                } else { it }
                            }
                }
                .toList()
                .subscribe({
                    // Because of toList, this runs only after every wallpaper has been processed,
                    // and all rows are redrawn at once.
                    items = it
                    notifyDataSetChanged()
                }, {
                    // On any error the whole result is dropped, only the stack trace is printed,
                    // and items keep their previous value.
                    it.printStackTrace()
                })
    }

    fun getFilterer() = filter

    inner class WallpaperFilter : Transformer<String, String, List<String>>() {

        override fun convert(query: String): List<String> {
            return filterWallpapers(query)
        }

        // Wallpapers are not filtered; the result is always empty
        private fun filterWallpapers(text: String): List<String> {
            return ArrayList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    override fun createHolder(parent: ViewGroup, viewType: Int) =
            WallpaperViewHolder.Builder(parent)
                    .listener(listener)
                    .build()

    /**
     * The return type is nullable to match the Filterable2 type argument, but the method returns
     * the non-null filter field.
     */
    override fun getFilter(): WallpaperFilter? = getFilterer()
}
