package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * One poll option (id, value) as attributes, read back by AnswerProvider.
 */
public class AnswerExtension implements ExtensionElement {

    public static final String ELEMENT = "answer";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final HashMap<String, String> data;

    public AnswerExtension(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public HashMap<String, String> getAttributes() {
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
