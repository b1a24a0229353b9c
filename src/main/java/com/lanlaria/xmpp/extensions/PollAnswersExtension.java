/*
 * Holds one member's poll votes: the attribute map goes through the shared attribute serializer,
 * and the answers list supplies the children it writes inside the element. With no answers the
 * element is closed empty instead.
 */
package com.lanlaria.xmpp.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One member's votes on a poll: idpoll and iduser as attributes, one pollanswer child per chosen option.
 */
public class PollAnswersExtension extends AttributesExtension {

    public static final String ELEMENT = "pollanswers";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final List<PollAnswerExtension> answers;

    public PollAnswersExtension(Map<String, String> data, List<PollAnswerExtension> answers) {
        super(data);
        // Null becomes an empty list so children never hands null to toXML.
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
    protected List<PollAnswerExtension> children() {
        return answers;
    }
}
