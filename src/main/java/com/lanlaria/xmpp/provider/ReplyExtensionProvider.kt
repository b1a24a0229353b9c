/*
 * Rebuilds a ReplyExtension from the element's id attribute; a missing id yields null, which the
 * non-null constructor parameter rejects.
 */
package com.lanlaria.xmpp.provider

import com.lanlaria.xmpp.extensions.ReplyExtension
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class ReplyExtensionProvider : ExtensionElementProvider<ReplyExtension>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int): ReplyExtension {

        val id = parser.getAttributeValue("", "id")
        return ReplyExtension(id)
    }

}
