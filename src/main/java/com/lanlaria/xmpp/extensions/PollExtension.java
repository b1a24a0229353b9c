package com.lanlaria.xmpp.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A poll (id, question, date, owner, type, multiple) as attributes, with one answer child per option.
 */
public class PollExtension implements ExtensionElement {

    public static final String ELEMENT = "poll";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final Map<String, String> data;
    private final List<AnswerExtension> options;

    public PollExtension(Map<String, String> data, List<AnswerExtension> options) {
        this.data = new HashMap<>(data);
        this.options = options != null ? options : new ArrayList<>();
    }

    public Map<String, String> getData() {
        return data;
    }

    public List<AnswerExtension> getOptions() {
        return options;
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
        xml.rightAngleBracket();
        for (AnswerExtension child : options) {
            xml.append(child.toXML());
        }
        xml.closeElement(this);
        return xml;
    }
}
