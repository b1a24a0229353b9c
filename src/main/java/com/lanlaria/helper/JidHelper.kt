/*
 * Helpers for XMPP addresses and two account REST calls. The parse and build functions use jxmpp's
 * JidCreate and fall back to an empty string or null when the input is rejected. The block and
 * invite calls post form parameters through NetworkManager and report the outcome to a
 * BooleanCallback through the shared SuccessCallback, which hides the progress indicator before
 * reporting.
 */
package com.lanlaria.helper

import com.android.volley.Request
import com.android.volley.VolleyError
import com.lanlaria.callback.RestErrorListener
import com.lanlaria.model.Contacts
import com.lanlaria.network.NetworkManager
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

object JidHelper {

    /**
     * Returns an empty string when the JID cannot be parsed; longVersion picks the bare JID, otherwise the local part,
     * which may be absent.
     */
    fun parseUsername(jidString : String?, longVersion : Boolean) : String {
        var username = ""
        try {
            val jid : Jid = JidCreate.fromOrThrowUnchecked(jidString)
            if ( longVersion ) {
                username = jid.asBareJid().toString()
            }
            else {
                val localPart = jid.localpartOrNull
                if ( localPart != null ) {
                    username = localPart.toString()
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return username
    }


    fun buildJid(userId: String, longVersion : Boolean) : String? {
        var jid: String?

        try {
            // The user id becomes the local part, joined to a fixed domain and resource; with
            // longVersion asBareJid drops the resource, otherwise the full local@domain/resource
            // string is returned.
            val entityBareJid = JidCreate.entityFullFrom(userId, "node0.acme.example", "Acme")
            if ( longVersion )
                jid = entityBareJid.asBareJid().toString()
            else
                jid = entityBareJid.toString()
        } catch (e: XmppStringprepException) {
            jid = null
        }

        return jid
    }

    fun setContactsBlocked(contacts : List<Contacts>, doBlock : Boolean, listener : BooleanCallback) {
        val endpoint: String
        val params = HashMap<String,String>()
        // Ids are joined with commas into one parameter, so contacts with ids 4 and 9 send "4,9",
        // and an empty list sends an empty string.
        val usersId = contacts.joinToString(",") { it.idString }
        params.put("users_id", usersId)
        // Blocking and unblocking share the parameters and the callback; only the endpoint
        // differs.
        if (doBlock) {
            endpoint = "https://api.acme.example/public/api/user/blockusers"
        } else {
            endpoint = "https://api.acme.example/public/api/user/unlockuser"
        }

        NetworkManager.getInstance().request(endpoint, Request.Method.POST, params, true, SuccessCallback(listener))
    }



    fun inviteByPhone(phone: String, listener: BooleanCallback) {
        val endpoint = "https://api.acme.example/public/api/user/addinvited"
        val params = HashMap<String, String>()
        params.put("phone", phone)
        val callback = SuccessCallback(listener)
        NetworkManager.getInstance().request(endpoint, Request.Method.POST, params, true, callback)
    }

    private class SuccessCallback(private val listener : BooleanCallback) : RestErrorListener<JSONObject>() {

        /**
         * A transport error is reported as false, after the base listener's own handling.
         */
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            NetworkManager.getInstance().hideProgress()
            listener.onResult(false)
        }

        override fun onResponse(response: JSONObject) {
            NetworkManager.getInstance().hideProgress()
            try {
                // The result is the response's success field; a missing or non-boolean field
                // throws JSONException and is reported as false.
                listener.onResult(response.getBoolean("success"))
            } catch (e: JSONException) {
                listener.onResult(false)
                e.printStackTrace()
            }

        }
    }

    interface BooleanCallback {
        /**
         * The parameter is nullable, yet SuccessCallback always passes true or false.
         */
        fun onResult(result : Boolean?)
    }

}
