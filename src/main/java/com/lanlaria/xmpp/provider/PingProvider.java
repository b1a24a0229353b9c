/*
 * Reads a ping element's attributes and builds a ping extension from them. autopong is turned into
 * a boolean, while id, message, coordinates and range stay strings that are null when absent.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.PingExtension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parsePing(parser, i);
    }

    public PingExtension parsePing(XmlPullParser parser, int i){

        String id = parser.getAttributeValue("", "id");
        String autopong = parser.getAttributeValue("", "autopong");
        String message = parser.getAttributeValue("", "message");
        String latitude = parser.getAttributeValue("", "latitude");
        String longitude = parser.getAttributeValue("", "longitude");
        String range = parser.getAttributeValue("", "range");

        // autopong is true only for the exact string "1". Values such as "true" or "yes", or a
        // missing attribute, all give false.
        return new PingExtension(id, autopong != null && "1".equals(autopong), message, latitude, longitude, range);
    }


}
