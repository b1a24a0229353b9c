/*
 * Returns a new UploadingExtension for each <uploading> element without reading the parser, since
 * the element carries no attributes.
 */
package com.lanlaria.xmpp.provider

import com.lanlaria.xmpp.extensions.UploadingExtension
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class UploadingExtensionProvider : ExtensionElementProvider<UploadingExtension>() {
    override fun parse(parser: XmlPullParser, initialDepth: Int): UploadingExtension {
        return UploadingExtension()
    }
}
