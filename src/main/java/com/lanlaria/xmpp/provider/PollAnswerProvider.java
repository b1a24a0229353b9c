/*
 * Reads only the id attribute of a poll answer element and builds a poll answer extension from it.
 * The id is null when absent, and the parser stays on the start tag.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.PollAnswerExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PollAnswerProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parsePollAnswer(parser, i);
    }

    public PollAnswerExtension parsePollAnswer(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        // Any other attributes or child elements are ignored.
        String id = parser.getAttributeValue("", "id");

        return new PollAnswerExtension(id);
    }


}
