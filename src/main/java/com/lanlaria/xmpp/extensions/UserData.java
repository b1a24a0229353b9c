/*
 * Writes a userdata element holding one empty data child, with each map entry as an attribute of
 * that child rather than of userdata itself. The map is stored as passed, not copied, so changes
 * to it after construction change the output, and getData returns that same map.
 */
package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The sender's profile (phone, displayName, picUrl). The values sit as attributes on a single
 * child element, which is where UserDataProvider reads them.
 */
public class UserData implements ExtensionElement {

    public static final String ELEMENT = "userdata";
    public static final String NAMESPACE = "jabber:client";
    private static final String CHILD = "data";

    private final Map<String, String> data;

    public UserData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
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
        xml.rightAngleBracket();
        xml.halfOpenElement(CHILD);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Entries with null values are skipped; an empty map still writes an empty data child
            // inside userdata.
            xml.optAttribute(entry.getKey(), entry.getValue());
        }
        xml.closeEmptyElement();
        xml.closeElement(this);
        return xml;
    }
}
