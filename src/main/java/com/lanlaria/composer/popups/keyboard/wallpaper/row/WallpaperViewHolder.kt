/*
 * Holds one row that shows a wallpaper image, given as a URL string, in the bg_image view of
 * row_background. The Builder inflates that layout and passes along an optional listener. Binding
 * hands the URL, the image view and R.color.light_gray to AppResources.
 */
package com.lanlaria.composer.popups.keyboard.wallpaper.row

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.composer.R

class WallpaperViewHolder(
        itemView : View,
        listener: ItemListener<String>?
) : BaseViewHolder<String>(itemView, listener) {

    /**
     * The image view is looked up once at construction and reused on every rebind.
     */
    private var imageView : ImageView = itemView.findViewById(R.id.bg_image)

    override fun setItem(item: String) {
        bind(item)
    }

    override fun bind(item: String) {
        // This calls the base setItem directly, because this class's setItem forwards to bind.
        super.setItem(item)
        AppResources.getInstance().loadImageWithPlaceholderRes(item, imageView, R.color.light_gray)
    }

    class Builder(private val parent: ViewGroup) {

        private var listener : ItemListener<String>? = null

        fun listener(listener: ItemListener<String>): Builder {
            this.listener = listener
            return this
        }

        fun build(): WallpaperViewHolder {

            // With attachToRoot false, parent only supplies layout params, and the view is not
            // added to it here.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_background, parent, false)
            return WallpaperViewHolder(view, listener)
        }
    }

}
