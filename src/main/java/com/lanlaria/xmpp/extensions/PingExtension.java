/*
 * Serializes a ping as one empty element whose attributes are the id, the autopong flag, the text,
 * the coordinates and the range, all fixed at construction and kept as strings apart from the
 * flag. The getters hand back the stored values unchanged.
 */
package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * An incoming ping from a contact: its id, whether it was answered automatically (autopong "1"),
 * its text, the pinger's position and the range.
 */
public class PingExtension implements ExtensionElement {

    public static final String ELEMENT = "ping";
    public static final String NAMESPACE = "jabber:client";

    private final String id;
    private final boolean autopong;
    private final String message;
    private final String latitude;
    private final String longitude;
    private final String range;

    public PingExtension(String id, boolean autopong, String message, String latitude, String longitude, String range) {
        this.id = id;
        this.autopong = autopong;
        this.message = message;
        this.latitude = latitude;
        this.longitude = longitude;
        this.range = range;
    }

    public String getId() {
        return id;
    }

    public boolean isAutopong() {
        return autopong;
    }

    public String getMessage() {
        return message;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRange() {
        return range;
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
        // Written with attribute rather than optAttribute because a boolean is never absent: new
        // PingExtension("p1", false, null, null, null, null) yields id="p1" and autopong="0" and
        // nothing else, since every other null field is dropped.
        xml.attribute("autopong", autopong ? "1" : "0");
        xml.optAttribute("message", message);
        xml.optAttribute("latitude", latitude);
        xml.optAttribute("longitude", longitude);
        xml.optAttribute("range", range);
        xml.closeEmptyElement();
        return xml;
    }
}
