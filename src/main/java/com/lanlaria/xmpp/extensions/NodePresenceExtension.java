package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * A member's presence in an event node as attributes, read back by NodePresenceProvider.
 */
public class NodePresenceExtension extends AttributesExtension {

    public static final String ELEMENT = "nodePresence";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    public NodePresenceExtension(Map<String, String> data) {
        super(data);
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
}
