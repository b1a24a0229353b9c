package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * One event member as attributes, read back by GroupChatUserProvider.
 */
public class GroupChatUserExtension implements ExtensionElement {

    public static final String ELEMENT = "groupchatuser";
    public static final String NAMESPACE = "jabber:client";

    private final HashMap<String, String> data;

    public GroupChatUserExtension(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public HashMap<String, String> getData() {
        return data;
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
