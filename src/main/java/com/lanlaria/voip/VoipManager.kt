/*
 * Starts voice calls to a contact. startCall first checks a permission and then builds a call
 * target from the contact's uuid, username and image. It then asks the XMPP client whether it is
 * connected, and either places the call or shows a not-connected dialog.
 */
package com.lanlaria.voip

import android.app.Activity
import android.os.Build
import android.support.v7.app.AlertDialog
import com.lanlaria.R
import com.lanlaria.model.Contacts
import com.lanlaria.permission.PermissionHelper
import com.lanlaria.service2.ServiceTask
import com.lanlaria.xmpp.XMPPServiceClient
import com.galbevio.jinglecalls.JingleCalls
import com.galbevio.jinglecalls.common.Interlocutor
import java.util.Arrays
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

object VoipManager {

    @JvmField
    val instance = this

    fun isManufacturerSupported(): Boolean {
        // Binary search needs unsupportedManufacturers sorted and lower-case, and a negative
        // result means not found; with an empty array the search returns -1, so the result is
        // true.
        return Arrays.binarySearch(unsupportedManufacturers, Build.MANUFACTURER.toLowerCase()) < 0
    }

    private val unsupportedManufacturers: Array<String> = arrayOf()

    fun startCall(context: Activity, c : Contacts) {
        // If this check returns false, the method ends without placing a call.
        if(PermissionHelper.checkContactsStorage(context)) {

        // A uuid that fails stringprep yields null here, and the call is then dropped without any
        // message.
        val contact = try {
            // The contact's uuid becomes the local part of a JID with a fixed domain and resource.
            val jid = JidCreate.from(c.uuid, "node0.xmpp.example", "Frind")
            Interlocutor(jid).apply {
                displayName = c.username
                picUrl = c.imageUrl
            }
        } catch (e: XmppStringprepException) {
            null
        }

        contact?.let { interlocutor ->
            XMPPServiceClient.getInstance(context)
                    .checkConnected(object : ServiceTask.ResultCallback2<Boolean> {
                        // When connected, the call goes through JingleCalls with false as its
                        // second argument; otherwise a dialog is shown on the calling Activity.
                        override fun onResult(result: Boolean) {
                            if (result) {
                                JingleCalls.call(interlocutor, false)
                            } else {
                                AlertDialog.Builder(context)
                                        .setMessage(R.string.not_connected)
                                        .setPositiveButton(R.string.ok, null)
                                        .show()
                            }
                        }
                    })
        }
        }
    }
}
