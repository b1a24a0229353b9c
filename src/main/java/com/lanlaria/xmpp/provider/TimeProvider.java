/*
 * Collects the text content of a time element's children into a map keyed by tag name and builds a
 * time extension from the "tzo" and "utc" entries. It walks parser events until the element's own
 * end tag. Any exception is printed and null is returned.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.TimeExtension;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimeProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseTime(parser, i);
    }

    public TimeExtension parseTime(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        Map<String, String> times = new HashMap<>();

        TimeExtension timeExtension = null;

        try {

            // Steps past the time element's own start tag, so its name never becomes lastType.
            parser.next();

            String lastType = "";

            while(true)
            {
                // i is the element's starting depth, so this break happens at the time element's
                // end tag and not at a child's.
                if(parser.getEventType() == parser.END_TAG && parser.getDepth() == i)
                    break;

                if(parser.getEventType() == parser.START_TAG)
                {
                    lastType = parser.getName();
                }

                if(parser.getEventType() == parser.END_TAG)
                {
                    lastType = "";
                }

                // Text is stored under the most recent open start tag; text between tags is
                // stored under an empty name and does not replace a child's value.
                if(parser.getEventType() == parser.TEXT)
                {
                    times.put(lastType, parser.getText());
                }

                parser.next();
            }

            // A missing tzo or utc child gives null for that argument. If a child appears twice,
            // the text seen last wins, because each put overwrites the previous one.
            timeExtension = new TimeExtension(times.get("tzo"), times.get("utc"));


        } catch (Exception e)
        {
            e.printStackTrace();
        }



        return timeExtension;
    }


}
