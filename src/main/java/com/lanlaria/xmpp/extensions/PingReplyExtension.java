/*
 * Serializes a reply to a ping as one empty pingreply element, with the id, state, coordinates and
 * text as attributes, each a string set once in the constructor. No attribute here is mandatory:
 * optAttribute drops every null field, so a reply built with only an id writes just that
 * attribute.
 */
package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A reply to a ping: the ping id, the answer state, the replier's position and text.
 */
public class PingReplyExtension implements ExtensionElement {

    public static final String ELEMENT = "pingreply";
    public static final String NAMESPACE = "jabber:client";

    private final String id;
    private final String state;
    private final String latitude;
    private final String longitude;
    private final String message;

    public PingReplyExtension(String id, String state, String latitude, String longitude, String message) {
        this.id = id;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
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
        xml.optAttribute("id", id);
        // state is passed through as plain text; this class gives it no set of allowed values.
        xml.optAttribute("state", state);
        xml.optAttribute("latitude", latitude);
        xml.optAttribute("longitude", longitude);
        xml.optAttribute("message", message);
        xml.closeEmptyElement();
        return xml;
    }
}
