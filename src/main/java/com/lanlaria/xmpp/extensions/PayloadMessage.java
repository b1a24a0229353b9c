package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

/**
 * A whole chat message carried as the payload of a pubsub item, so the members of an event node
 * read it back with PacketParserUtils.parseMessage.
 */
public class PayloadMessage implements ExtensionElement {

    public static final String ELEMENT = "message";
    public static final String NAMESPACE = "jabber:client";

    private final Message message;

    public PayloadMessage(Message message) {
        this.message = message;
    }


    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * The message's own XML, with its namespace declared, since inside the item it would
     * otherwise take the pubsub namespace.
     */
    @Override
    public CharSequence toXML() {
        String xml = message.toXML().toString();
        if (xml.startsWith("<" + ELEMENT) && !xml.startsWith("<" + ELEMENT + " xmlns="))
            xml = "<" + ELEMENT + " xmlns='" + NAMESPACE + "'" + xml.substring(ELEMENT.length() + 1);
        return xml;
    }
}
