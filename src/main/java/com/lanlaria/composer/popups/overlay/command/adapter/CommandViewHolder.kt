/*
 * Binds one command name into a row of the col_cmd layout.
 */
package com.lanlaria.composer.popups.overlay.command.adapter

import android.view.View
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.col_cmd.*

class CommandViewHolder(override val containerView: View?, listener: ItemListener<String>) :
        BaseViewHolder<String>(containerView, listener), LayoutContainer {

    override fun setItem(item: String?) {
        // The base holder receives the item first, and the text view then shows it, with a null
        // item passed through unchanged.
        super.setItem(item)

        textCmd.text = item
    }
}
