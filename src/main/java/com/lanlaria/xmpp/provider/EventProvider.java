/*
 * Copies a fixed set of event attributes from the start tag into a string map keyed by attribute
 * name and wraps it in an event extension. Every key is put even when its attribute is absent, so
 * missing attributes appear as null values. Only "allcanwrite" gets a default. Coordinates, dates,
 * flags and ranges all stay raw strings, with no conversion here, and the parser is not advanced.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.EventExtension;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class EventProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseEvent(parser, i);
    }

    public EventExtension parseEvent(XmlPullParser parser, int i){

        // Keys match the attribute names exactly, so anything reading this map must use the same
        // spellings, such as "url_picture" and "hasDate".
        Map<String, String> eventContent = new HashMap<>();
        eventContent.put("id", parser.getAttributeValue("", "id"));
        eventContent.put("subject", parser.getAttributeValue("", "subject"));
        eventContent.put("url_picture", parser.getAttributeValue("", "url_picture"));
        eventContent.put("date_start", parser.getAttributeValue("", "date_start"));
        eventContent.put("date_end", parser.getAttributeValue("", "date_end"));
        eventContent.put("location", parser.getAttributeValue("", "location"));
        eventContent.put("latitude", parser.getAttributeValue("", "latitude"));
        eventContent.put("longitude", parser.getAttributeValue("", "longitude"));
        eventContent.put("address", parser.getAttributeValue("", "address"));
        eventContent.put("status", parser.getAttributeValue("", "status"));
        eventContent.put("owner_id", parser.getAttributeValue("", "owner_id"));
        eventContent.put("contacts", parser.getAttributeValue("", "contacts"));
        eventContent.put("description", parser.getAttributeValue("", "description"));
        eventContent.put("ispublic", parser.getAttributeValue("", "ispublic"));
        eventContent.put("hasDate", parser.getAttributeValue("", "hasDate"));
        eventContent.put("immediate_range", parser.getAttributeValue("", "immediate_range"));
        eventContent.put("user_latitude", parser.getAttributeValue("", "user_latitude"));
        eventContent.put("user_longitude", parser.getAttributeValue("", "user_longitude"));

        // A missing allcanwrite attribute becomes "1". An attribute that is present is kept as
        // sent, even if it is empty.
        String allcanwrite = parser.getAttributeValue("", "allcanwrite");
        if (allcanwrite == null)
            allcanwrite = "1";
        eventContent.put("allcanwrite", allcanwrite);

        return new EventExtension(eventContent);
    }


}
