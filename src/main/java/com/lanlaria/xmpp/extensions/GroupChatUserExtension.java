/*
 * Wraps one member's attribute map as a groupchatuser element, which the shared serializer writes
 * empty with one attribute per non-null entry; NodeInvitedUserExtension appends these as its
 * children.
 */
package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * One event member as attributes, read back by GroupChatUserProvider.
 */
public class GroupChatUserExtension extends AttributesExtension {

    public static final String ELEMENT = "groupchatuser";
    public static final String NAMESPACE = "jabber:client";

    public GroupChatUserExtension(Map<String, String> data) {
        super(data);
    }

    public HashMap<String, String> getData() {
        return data;
    }

    /**
     * Returns the same map as getData, the copy taken in the constructor.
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
