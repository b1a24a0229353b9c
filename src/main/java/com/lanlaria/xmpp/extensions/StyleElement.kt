/*
 * Tags a message with an integer style id as an empty <style> element. toXML chains the builder
 * calls, and each call returns the same builder, which becomes the result.
 */
package com.lanlaria.xmpp.extensions

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

class StyleElement(val id: Int) : ExtensionElement {

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(): CharSequence {
        return XmlStringBuilder(this).attribute("id", id).closeEmptyElement()
    }

    companion object {
        private const val ELEMENT = "style"
        private const val NAMESPACE = "frind:messagestyle"
    }
}
