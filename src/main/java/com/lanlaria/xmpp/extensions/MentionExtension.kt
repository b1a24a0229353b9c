/*
 * Attaches a mention of a user to a message as an empty <mention> element holding the user's uuid,
 * a display name and two integer range bounds; MentionExtensionProvider parses these attributes
 * back into a new instance.
 */
package com.lanlaria.xmpp.extensions

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

class MentionExtension (
        val uuid: String,
        private val displayName: String,
        val rangeStart: Int,
        val rangeEnd: Int
) : ExtensionElement {
    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(): CharSequence {
        val xml = XmlStringBuilder(this)
        xml.attribute("uuid", uuid)
        xml.attribute("displayName", displayName)
        // The Int overloads write the bounds as decimal text, which the provider converts back
        // with toInt.
        xml.attribute("rangeStart", rangeStart)
        xml.attribute("rangeEnd", rangeEnd)
        xml.closeEmptyElement()
        return xml
    }

    companion object {
        private const val ELEMENT = "mention"
        private const val NAMESPACE = "frind:messagemention"
    }
}
