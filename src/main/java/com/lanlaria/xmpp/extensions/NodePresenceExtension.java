package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A member's presence in an event node as attributes, read back by NodePresenceProvider.
 */
public class NodePresenceExtension implements ExtensionElement {

    public static final String ELEMENT = "nodePresence";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final HashMap<String, String> data;

    public NodePresenceExtension(Map<String, String> data) {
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
