/*
 * Builds a nodeInvitedUsers element in the pubsub namespace that names the event in its event
 * attribute and holds each user's serialized groupchatuser element in list order. The list is
 * stored as passed, not copied, so users added to it later are written too.
 */
package com.lanlaria.xmpp.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The users newly invited to an event, one groupchatuser child each.
 */
public class NodeInvitedUserExtension implements ExtensionElement {

    public static final String ELEMENT = "nodeInvitedUsers";
    public static final String NAMESPACE = "http://jabber.org/protocol/pubsub";

    private final String eventId;
    private final List<GroupChatUserExtension> users;

    public NodeInvitedUserExtension(String eventId, List<GroupChatUserExtension> users) {
        this.eventId = eventId;
        // A null list becomes an empty one, so getUsers and toXML never meet null; with no users
        // the element is still opened and closed with nothing between.
        this.users = users != null ? users : new ArrayList<>();
    }

    public String getEventId() {
        return eventId;
    }

    public List<GroupChatUserExtension> getUsers() {
        return users;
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
        xml.optAttribute("event", eventId);
        xml.rightAngleBracket();
        for (GroupChatUserExtension child : users) {
            xml.append(child.toXML());
        }
        xml.closeElement(this);
        return xml;
    }
}
