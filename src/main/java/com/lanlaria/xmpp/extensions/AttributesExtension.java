package com.lanlaria.xmpp.extensions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * An extension whose values travel as the attributes of one element, which its provider reads back
 * into a map; child elements, where an extension has them, follow inside it.
 */
public abstract class AttributesExtension implements ExtensionElement {

    protected final HashMap<String, String> data;

    protected AttributesExtension(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    protected List<? extends ExtensionElement> children() {
        return Collections.emptyList();
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            xml.optAttribute(entry.getKey(), entry.getValue());
        }
        if (children().isEmpty()) {
            xml.closeEmptyElement();
        } else {
            xml.rightAngleBracket();
            for (ExtensionElement child : children()) {
                xml.append(child.toXML());
            }
            xml.closeElement(this);
        }
        return xml;
    }
}
