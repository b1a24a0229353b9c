package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * An extension whose values travel as the attributes of one empty element, which its provider reads
 * back into a map.
 */
public abstract class AttributesExtension implements ExtensionElement {

    protected final HashMap<String, String> data;

    protected AttributesExtension(Map<String, String> data) {
        this.data = new HashMap<>(data);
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
