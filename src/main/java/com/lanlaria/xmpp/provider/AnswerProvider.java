/*
 * Reads the "id" and "value" attributes of an answer element into a map and wraps it in an answer
 * extension. No child content is read, and the parser is not moved past the start tag.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.AnswerExtension;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnswerProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseAnswer(parser, i);
    }

    public AnswerExtension parseAnswer(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        Map<String, String> content = new HashMap<>();
        // Both keys are always put, so an attribute missing from the element shows up as a null
        // value rather than an absent key.
        content.put("id", parser.getAttributeValue("", "id"));
        content.put("value", parser.getAttributeValue("", "value"));

        return new AnswerExtension(content);
    }


}
