/*
 * Reads a group chat member's attributes from the start tag into a string map and wraps it in a
 * group chat user extension. All seven keys are always put, with null for any attribute the
 * element lacks, and no child content is read.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.GroupChatUserExtension;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupChatUserProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseGroupChatUser(parser, i);
    }

    public GroupChatUserExtension parseGroupChatUser(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {

        Map<String, String> content = new HashMap<>();
        content.put("username", parser.getAttributeValue("", "username"));
        content.put("status", parser.getAttributeValue("", "status"));
        content.put("phoneNumbers", parser.getAttributeValue("", "phoneNumbers"));
        content.put("imageUrl", parser.getAttributeValue("", "imageUrl"));
        content.put("idString", parser.getAttributeValue("", "idString"));
        content.put("uuid", parser.getAttributeValue("", "uuid"));
        // isAdmin and phoneNumbers are stored as the raw attribute strings, without any boolean
        // conversion or splitting.
        content.put("isAdmin", parser.getAttributeValue("", "isAdmin"));

        return new GroupChatUserExtension(content);
    }


}
