/*
 * Turns the id attribute of a <style> element back into a StyleElement.
 */
package com.lanlaria.xmpp.provider

import com.lanlaria.xmpp.extensions.StyleElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class StyleElementProvider : ExtensionElementProvider<StyleElement>() {

    override fun parse(parser : XmlPullParser?, initialDepth: Int): StyleElement {
        // A null parser or a missing id passes null to parseInt, which throws
        // NumberFormatException.
        val id = Integer.parseInt(parser?.getAttributeValue("", "id"))

        return StyleElement(id)
    }

}
