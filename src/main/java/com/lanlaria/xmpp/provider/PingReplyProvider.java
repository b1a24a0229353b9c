/*
 * Reads a ping reply's id, state, coordinates and message attributes as strings and builds a ping
 * reply extension from them, with null for any that are absent.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.PingReplyExtension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingReplyProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parsePingReply(parser, i);
    }

    public PingReplyExtension parsePingReply(XmlPullParser parser, int i){

        String id = parser.getAttributeValue("", "id");
        String state = parser.getAttributeValue("", "state");
        String latitude = parser.getAttributeValue("", "latitude");
        String longitude = parser.getAttributeValue("", "longitude");
        String message = parser.getAttributeValue("", "message");

        // Arguments are positional. Here message comes last, after the coordinates, whereas in the
        // ping extension it comes before them.
        return new PingReplyExtension(id, state, latitude, longitude, message);
    }


}
