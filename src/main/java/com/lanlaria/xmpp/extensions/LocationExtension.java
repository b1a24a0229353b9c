/*
 * Writes a location element with latitude and longitude as attributes and no children, closing it
 * empty. The coordinates are neither parsed nor checked here, so their format is whatever the
 * caller passes in.
 */
package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A shared position, latitude and longitude kept as the strings they travel as.
 */
public class LocationExtension implements ExtensionElement {

    public static final String ELEMENT = "location";
    public static final String NAMESPACE = "jabber:client";

    private final String latitude;
    private final String longitude;

    public LocationExtension(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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
        // A null coordinate is left out by optAttribute instead of being written empty, e.g. only
        // latitude set gives a lone latitude attribute.
        xml.optAttribute("latitude", latitude);
        xml.optAttribute("longitude", longitude);
        xml.closeEmptyElement();
        return xml;
    }
}
