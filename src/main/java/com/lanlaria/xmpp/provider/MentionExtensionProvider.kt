/*
 * Reverses MentionExtension.toXML. The uuid and displayName attributes are taken as text, and the
 * two range bounds are converted to Int before the extension is rebuilt.
 */
package com.lanlaria.xmpp.provider

import com.lanlaria.xmpp.extensions.MentionExtension
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class MentionExtensionProvider : ExtensionElementProvider<MentionExtension>() {
    override fun parse(parser: XmlPullParser, initialDepth: Int): MentionExtension {

        val uuid = parser.getAttributeValue("", "uuid")
        val displayName = parser.getAttributeValue("", "displayName")
        // toInt throws NumberFormatException on non-numeric text such as "4a", and a missing
        // attribute fails as well.
        val rangeStart: Int = parser.getAttributeValue("", "rangeStart").toInt()
        val rangeEnd: Int = parser.getAttributeValue("", "rangeEnd").toInt()
        return  MentionExtension(
                uuid = uuid,
                displayName = displayName,
                rangeStart = rangeStart,
                rangeEnd = rangeEnd
        )
    }
}
