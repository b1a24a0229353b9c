package com.lanlaria.composer.popups.overlay.command.adapter

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.base.ranking.Transformer
import com.lanlaria.composer.R
import com.lanlaria.composer.controllers.command.CommandRegistry

/**
 * Lists the registered commands, narrowed down to the ones starting with the typed text
 */
class CommandAdapter(context: Context, listener: ItemListener<String>) :
        BaseListAdapter<String, CommandViewHolder>(context, listener), Filterable2<CommandAdapter.CommandFilter> {

    /**
     * Processing null at construction fills the list with every registered command before any text
     * is typed.
     */
    private val filter = CommandFilter().apply { process(null) }

    override fun getFilter() = filter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder =
            inflater.inflate(R.layout.col_cmd, parent, false).let {
                CommandViewHolder(it, listener)
            }

    inner class CommandFilter : Transformer<String, String?, List<String>>() {

        override fun convert(data: String?): List<String> = filterCommands(data)

        /**
         * Swaps in the new list and redraws every row, since the list length can change.
         */
        override fun deliver(results: List<String>?) {
            super.deliver(results)

            this@CommandAdapter.items = results
            notifyDataSetChanged()
        }

        /**
         * A non-empty prefix narrows the full registry, not the list currently shown. For example,
         * "st" and then "s" shows every command starting with "s" again.
         */
        private fun filterCommands(data: String?): List<String> {
            data?.run {
                if (isNotEmpty()) {
                    val results = CommandRegistry.commands.keys
                    return results.filterTo(mutableListOf()) {
                        it.startsWith(this)
                    }
                }
            }
            // Null or empty text resets the list to all registered command names.
            return CommandRegistry.commands.keys.toList()
        }
    }
}
