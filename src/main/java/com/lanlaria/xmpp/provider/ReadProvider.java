/*
 * Builds a read extension from the element's id attribute, which is null if absent. Nothing else
 * is read, and the parser is not advanced.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.ReadExtension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReadProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseRead(parser, i);
    }

    public ReadExtension parseRead(XmlPullParser parser, int i){

        String id = parser.getAttributeValue("", "id");

        return new ReadExtension(id);
    }


}
