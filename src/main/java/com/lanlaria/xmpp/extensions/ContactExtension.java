/*
 * Builds a contact element carrying the given, family and organization names as attributes, with
 * the card string as the x attribute of one empty card child. The values are fixed at
 * construction, and toXML writes them again on each call.
 */
package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A contact card: the names as attributes and the card itself (base64) as the only attribute of a
 * card child, as ContactProvider reads them.
 */
public class ContactExtension implements ExtensionElement {

    public static final String ELEMENT = "contact";
    public static final String NAMESPACE = "jabber:client";

    private final String givenName;
    private final String familyName;
    private final String organizationName;
    private final String card;

    public ContactExtension(String givenName, String familyName, String organizationName, String card) {
        this.givenName = givenName;
        this.familyName = familyName;
        this.organizationName = organizationName;
        this.card = card;
    }

    public String getFirstName() {
        return givenName;
    }

    public String getLastName() {
        return familyName;
    }

    public String getPhone() {
        return organizationName;
    }

    public String getThumb() {
        return card;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // optAttribute leaves out a name whose value is null, so a missing name writes no
        // attribute rather than an empty one.
        xml.optAttribute("givenName", givenName);
        xml.optAttribute("familyName", familyName);
        xml.optAttribute("organizationName", organizationName);
        // The element is opened in full, not closed empty, because the card child is written every
        // time.
        xml.rightAngleBracket();
        xml.halfOpenElement("card");
        // x is always written, as an empty string when card is null, so the child never loses its
        // only attribute.
        xml.attribute("x", card != null ? card : "");
        xml.closeEmptyElement();
        xml.closeElement(this);
        return xml;
    }
}
