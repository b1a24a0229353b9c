/*
 * Describes a poll: the map gives its attributes and each option becomes an answer child, written
 * in list order by the shared serializer. The options list is kept as passed, so later changes to
 * it show in the XML.
 */
package com.lanlaria.xmpp.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A poll (id, question, date, owner, type, multiple) as attributes, with one answer child per option.
 */
public class PollExtension extends AttributesExtension {

    public static final String ELEMENT = "poll";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final List<AnswerExtension> options;

    public PollExtension(Map<String, String> data, List<AnswerExtension> options) {
        super(data);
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
    protected List<AnswerExtension> children() {
        return options;
    }
}
