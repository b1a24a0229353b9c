/*
 * Reads url, title and description from the current element's attributes and wraps them in a
 * LinkExtension.
 */
package com.lanlaria.xmpp.provider

import com.lanlaria.xmpp.extensions.LinkExtension
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class LinkExtensionProvider : ExtensionElementProvider<LinkExtension>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int): LinkExtension {
        val url = parser.getAttributeValue("", "url")
        val title = parser.getAttributeValue("", "title")
        val description = parser.getAttributeValue("", "description")

        // A missing attribute gives null, which the non-null constructor parameters reject with an
        // exception.
        return LinkExtension(url, title, description)
    }
}
