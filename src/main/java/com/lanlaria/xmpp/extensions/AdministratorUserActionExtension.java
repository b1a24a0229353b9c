/*
 * Builds the XMPP packet extension that carries one administrator action on an event's members. It
 * keeps the action name, event id and user list given to the constructor and writes them out in
 * toXML. A null list becomes an empty one, so toXML can always iterate it.
 */
package com.lanlaria.xmpp.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * An administrator's action (SetAdmin, UnSetAdmin, Ban, UnBan...) on an event's users, one groupchatuser child each.
 */
public class AdministratorUserActionExtension implements ExtensionElement {

    public static final String ELEMENT = "administratorUserAction";
    public static final String NAMESPACE = "jabber:client";

    private final String action;
    private final String eventId;
    /**
     * The list passed in, not a copy; getUsers returns this same list.
     */
    private final List<GroupChatUserExtension> users;

    public AdministratorUserActionExtension(String action, String eventId, List<GroupChatUserExtension> users) {
        this.action = action;
        this.eventId = eventId;
        this.users = users != null ? users : new ArrayList<>();
    }

    public String getAction() {
        return action;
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
        // XmlStringBuilder(this) opens the element with its name and namespace, and optAttribute
        // leaves an attribute out when its value is null.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("action", action);
        xml.optAttribute("eventid", eventId);
        xml.rightAngleBracket();
        // Example: action "Ban", event "e1" and two users give one administratorUserAction element
        // with both attributes and two user children. An empty list gives the element with no
        // children.
        for (GroupChatUserExtension child : users) {
            xml.append(child.toXML());
        }
        xml.closeElement(this);
        return xml;
    }
}
