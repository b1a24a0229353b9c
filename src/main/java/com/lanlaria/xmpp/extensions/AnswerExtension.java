/*
 * Wraps one poll option's attribute map as an answer element in the pubsub namespace; with no
 * children, the shared serializer writes each non-null entry as an attribute and closes it empty.
 */
package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * One poll option (id, value) as attributes, read back by AnswerProvider.
 */
public class AnswerExtension extends AttributesExtension {

    public static final String ELEMENT = "answer";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    public AnswerExtension(Map<String, String> data) {
        super(data);
    }

    /**
     * Returns the copy made in the constructor itself, so edits through it change what toXML
     * writes next.
     */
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
}
