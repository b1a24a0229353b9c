package com.lanlaria.xmpp.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * One member's votes on a poll: idpoll and iduser as attributes, one pollanswer child per chosen option.
 */
public class PollAnswersExtension implements ExtensionElement {

    public static final String ELEMENT = "pollanswers";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final Map<String, String> data;
    private final List<PollAnswerExtension> answers;

    public PollAnswersExtension(Map<String, String> data, List<PollAnswerExtension> answers) {
        this.data = new HashMap<>(data);
        this.answers = answers != null ? answers : new ArrayList<>();
    }

    public Map<String, String> getData() {
        return data;
    }

    public List<PollAnswerExtension> getAnswers() {
        return answers;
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
        for (PollAnswerExtension child : answers) {
            xml.append(child.toXML());
        }
        xml.closeElement(this);
        return xml;
    }
}
