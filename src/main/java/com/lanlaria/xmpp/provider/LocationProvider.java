/*
 * Reads the latitude and longitude attributes of a location element and builds a location
 * extension from them. Either one is null when absent, and the parser stays on the start tag.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.LocationExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocationProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseLocation(parser, i);
    }

    public LocationExtension parseLocation(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        // Coordinates are not parsed as numbers here, so a malformed value passes through
        // unchanged.
        String latitude = parser.getAttributeValue("", "latitude");
        String longitude = parser.getAttributeValue("", "longitude");

        return new LocationExtension(latitude, longitude);
    }


}
