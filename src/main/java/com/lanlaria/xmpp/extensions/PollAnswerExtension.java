/*
 * Writes one pollanswer element in the pubsub namespace with the chosen option's id as its id
 * attribute, closed empty; PollAnswersExtension nests one of these per vote.
 */
package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * One chosen poll option, by its answer id.
 */
public class PollAnswerExtension implements ExtensionElement {

    public static final String ELEMENT = "pollanswer";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final String answerId;

    public PollAnswerExtension(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerId() {
        return answerId;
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
        // A null answerId drops the attribute, leaving a bare pollanswer element.
        xml.optAttribute("id", answerId);
        xml.closeEmptyElement();
        return xml;
    }
}
