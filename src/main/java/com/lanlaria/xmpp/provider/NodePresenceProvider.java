/*
 * Reads a node presence element's attributes into a string map and wraps it in a node presence
 * extension. All seven keys are always put, with null for any attribute that is missing, and the
 * parser is not advanced past the start tag.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.NodePresenceExtension;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NodePresenceProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseNodePresence(parser, i);
    }

    public NodePresenceExtension parseNodePresence(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        Map<String, String> content = new HashMap<>();
        content.put("id", parser.getAttributeValue("", "id"));
        content.put("uuid", parser.getAttributeValue("", "uuid"));
        content.put("url", parser.getAttributeValue("", "url"));
        content.put("name", parser.getAttributeValue("", "name"));
        content.put("state", parser.getAttributeValue("", "state"));
        content.put("phone_number", parser.getAttributeValue("", "phone_number"));
        // closeEvent is stored as the raw attribute string, or null when absent, with no flag
        // conversion here.
        content.put("closeEvent", parser.getAttributeValue("", "closeEvent"));

        return new NodePresenceExtension(content);
    }


}
