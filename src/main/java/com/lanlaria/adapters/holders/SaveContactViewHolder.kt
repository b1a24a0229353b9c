/*
 * Shows a balloon message that carries a shared contact. It replaces the message text with the
 * contact's name from the media item and shows a save button with a separator. A tap on the button
 * is passed on to the item listener together with the message.
 */
package com.lanlaria.adapters.holders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lanlaria.ModuleRes.ViewIds
import com.lanlaria.R
import com.lanlaria.base.AppPreferences
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.model.ChatMessages
import kotlinx.android.extensions.LayoutContainer

class SaveContactViewHolder(override val containerView : View, listener: ItemListener<ChatMessages>, adapter: Selectable<ChatMessages>) : BalloonMessageViewHolder(containerView,listener,adapter),LayoutContainer {

    init {
        // The click handler is set once, when the holder is built, and sends taps through onClick.
        containerView.findViewById<Button>(ViewIds.btn_savecontact).setOnClickListener {it ->
            onClick(it)
        }

    }
    override fun bindMessage(chatMessage: ChatMessages, prevItem: ChatMessages?, nextItem: ChatMessages?) {
        super.bindMessage(chatMessage, prevItem, nextItem)
        // Messages sent by the current user get no save button
        with(item.sender){
            // The sender is compared with the user's XMPP JID without regard to case. A null
            // sender takes the else branch, so the button is shown.
            if(this != null && equals(AppPreferences.getInstance().xmppJid,true)){
                containerView.findViewById<View>(ViewIds.separator).visibility=View.GONE
                containerView.findViewById<Button>(ViewIds.btn_savecontact).visibility =View.GONE
            }else{
                containerView.findViewById<View>(ViewIds.separator).visibility=View.VISIBLE
                containerView.findViewById<Button>(ViewIds.btn_savecontact).visibility =View.VISIBLE
            }
        }
        // This runs after super.bindMessage, so the contact name overwrites whatever text the base
        // class put in message_text.
        containerView.findViewById<TextView>(ViewIds.message_text).setText(chatMessage.media.name)
    }
    override fun onClick(view :View){
        // Only the save button's id gets a response, and the click reaches the listener only when
        // it is non-null.
        when(view.id){
            R.id.btn_savecontact ->{
                listener?.onItemClick(item,view)
            }
        }
    }

}
