package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * An event invitation: every event field travels as an attribute, read back by EventProvider.
 */
public class EventExtension extends AttributesExtension {

    public static final String ELEMENT = "event";
    public static final String NAMESPACE = "jabber:client";

    public EventExtension(Map<String, String> data) {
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
