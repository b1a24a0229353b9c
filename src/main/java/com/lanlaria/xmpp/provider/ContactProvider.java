/*
 * Reads a contact element's three name attributes, then scans forward for the first "card" child
 * and takes its first attribute value as the card. If parsing fails, the stack trace is printed
 * and the contact is still built from what was read.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.ContactExtension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class ContactProvider extends ExtensionElementProvider {
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseContact(parser, i);
    }

    public ContactExtension parseContact(XmlPullParser parser, int i) {

        String givenName = parser.getAttributeValue("", "givenName");
        String familyName = parser.getAttributeValue("", "familyName");
        String organizationName = parser.getAttributeValue("", "organizationName");
        // card stays the empty string when no card child is found before the contact's end tag.
        String card = "";
        boolean done = false;
        // startDepth is the depth of the contact's own start tag, so an end tag back at that depth
        // marks the end of the element.
        int startDepth = parser.getDepth();

        try {
            while(true) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.END_DOCUMENT
                        || (eventType == XmlPullParser.END_TAG && parser.getDepth() == startDepth)) {
                    break;
                }
                // Only the first card is used, because done stops the loop right after it and
                // leaves the parser on the card's start tag.
                if(parser.getEventType() == parser.START_TAG && parser.getName().equals("card")) {
                    // The value is taken by position, whatever the attribute's name; if the card
                    // has no attributes the call throws, the catch absorbs it, and card stays
                    // empty.
                    card = parser.getAttributeValue(0);
                    done = true;
                }

                if(done) {
                    break;
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return new ContactExtension(givenName, familyName, organizationName, card);
    }


}
