/*
 * Smack extension that writes a link preview as an empty <link> element with url, title and
 * description attributes; LinkExtensionProvider reads the same attributes back.
 */
package com.lanlaria.xmpp.extensions

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

class LinkExtension(
        val url: String,
        val title: String,
        val description: String
) : ExtensionElement {
    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(): CharSequence {
        val xml = XmlStringBuilder(this)
        xml.attribute("url", url)
        xml.attribute("title", title)
        xml.attribute("description", description)
        // The element is self-closing because all its data lives in attributes.
        xml.closeEmptyElement()
        return xml
    }

    companion object {
        private const val ELEMENT = "link"
        private const val NAMESPACE = "frind:messagelink"
    }
}
