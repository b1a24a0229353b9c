/*
 * Returns a fresh RecordingExtension for each <recording> element; there is nothing to read, so
 * the parser is left untouched.
 */
package com.lanlaria.xmpp.provider

import com.lanlaria.xmpp.extensions.RecordingExtension
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class RecordingExtensionProvider : ExtensionElementProvider<RecordingExtension>() {
    override fun parse(parser: XmlPullParser, initialDepth: Int): RecordingExtension {
        return RecordingExtension()
    }
}
