/*
 * Links a message to another by id, written as an empty <reply> element with a single id
 * attribute; ReplyExtensionProvider rebuilds it from that attribute.
 */
package com.lanlaria.xmpp.extensions

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

class ReplyExtension(val id: String) : ExtensionElement {

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(): CharSequence {
        val xml = XmlStringBuilder(this)
        xml.attribute("id", id)
        xml.closeEmptyElement()
        return xml
    }

    companion object {
        private const val ELEMENT = "reply"
        private const val NAMESPACE = "frind:messagereply"
    }
}
