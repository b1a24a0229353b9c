/*
 * Collects the id, url, type, name and thumb attributes of a media element into a string map and
 * wraps it in a media extension. Every key is always put, with null for attributes the element
 * lacks, and child content is not read.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.MediaExtension;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseMedia(parser, i);
    }

    public MediaExtension parseMedia(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        Map<String, String> content = new HashMap<>();
        content.put("id", parser.getAttributeValue("", "id"));
        // url and thumb are kept exactly as sent, and nothing here checks their form.
        content.put("url", parser.getAttributeValue("", "url"));
        content.put("type", parser.getAttributeValue("", "type"));
        content.put("name", parser.getAttributeValue("", "name"));
        content.put("thumb", parser.getAttributeValue("", "thumb"));

        return new MediaExtension(content);
    }


}
