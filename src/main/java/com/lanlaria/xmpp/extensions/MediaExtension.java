package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A media attachment (id, url, type, name, thumb) as attributes, read back by MediaProvider.
 */
public class MediaExtension implements ExtensionElement {

    public static final String ELEMENT = "media";
    public static final String NAMESPACE = "jabber:client";

    private final HashMap<String, String> data;

    public MediaExtension(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public HashMap<String, String> getData() {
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
        for (Map.Entry<String, String> entry : data.entrySet()) {
            xml.optAttribute(entry.getKey(), entry.getValue());
        }
        xml.closeEmptyElement();
        return xml;
    }
}
