/*
 * Marker element with no attributes, written as an empty <recording/>. It shares the
 * mediachatstate namespace with UploadingExtension, so only the element name tells the two states
 * apart.
 */
package com.lanlaria.xmpp.extensions

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

class RecordingExtension : ExtensionElement {
    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(): CharSequence {
        val xml = XmlStringBuilder(this)
        xml.closeEmptyElement()
        return xml
    }

    companion object {
        private const val ELEMENT = "recording"
        private const val NAMESPACE = "frind:mediachatstate"
    }
}
