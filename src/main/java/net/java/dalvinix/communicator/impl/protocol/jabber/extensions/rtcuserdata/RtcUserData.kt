/*
 * Serializes an interlocutor's display name, phone number and picture as attributes of one empty
 * rtcuserdata element, and the secondary constructor fills those fields from an Interlocutor.
 */
package net.java.dalvinix.communicator.impl.protocol.jabber.extensions.rtcuserdata

import com.galbevio.jinglecalls.common.Interlocutor
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

/**
 * RTC user data extension XML stanza.
 *
 * Implements XMPP extension XML stanza carrying an interlocutor's display name, phone number and profile picture.
 *
 */
class RtcUserData(val displayName: String, val phoneNumber: String?, val profilePic: String?) : ExtensionElement {

    override fun toXML() = buildXml()

    fun buildXml(): XmlStringBuilder {
        // A null phone number or picture is written as an empty attribute, so all three attributes
        // always appear, and the element closes with no children.
        return XmlStringBuilder(this)
                .attribute("displayname", displayName)
                .attribute("phonenumber", phoneNumber ?: "")
                .attribute("profilepic", profilePic ?: "")
                .closeEmptyElement()
    }

    companion object {
        /**
         * XmlStringBuilder(this) opens the element using the name and namespace returned by the
         * overrides below.
         */
        const val ELEMENT_NAME = "rtcuserdata"
        const val NAMESPACE = "frind:rtcuserdata"
    }

    override fun getElementName(): String {
        return ELEMENT_NAME
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    /**
     * Throws NullPointerException when the interlocutor's displayName is null.
     */
    constructor(interlocutor: Interlocutor) : this(interlocutor.displayName!!, interlocutor.phone, interlocutor.picUrl)
}
