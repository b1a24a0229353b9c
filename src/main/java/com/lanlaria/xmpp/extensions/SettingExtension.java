package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A setting change of one type (wallpaper, PollUpdate, EventLinkUpdate, EventUpdate). The type is
 * the element's first attribute and each value is a child element named by its key, carrying the
 * value as its only attribute, as SettingProvider reads them.
 */
public class SettingExtension implements ExtensionElement {

    public static final String ELEMENT = "settings";
    public static final String NAMESPACE = "jabber:client";

    private final String type;
    private final HashMap<String, String> data;

    public SettingExtension(String type, Map<String, String> data) {
        this.type = type;
        this.data = new HashMap<>(data);
    }

    public String getType() {
        return type;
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
        xml.attribute("type", type);
        xml.rightAngleBracket();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getValue() == null)
                continue;
            xml.halfOpenElement(entry.getKey());
            xml.attribute("value", entry.getValue());
            xml.closeEmptyElement();
        }
        xml.closeElement(this);
        return xml;
    }
}
