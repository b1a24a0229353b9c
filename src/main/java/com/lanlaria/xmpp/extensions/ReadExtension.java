/*
 * Marks one message as read by sending an empty read element whose id attribute is that message's
 * id, kept unchanged from construction.
 */
package com.lanlaria.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A read mark for one message id.
 */
public class ReadExtension implements ExtensionElement {

    public static final String ELEMENT = "read";
    public static final String NAMESPACE = "jabber:client";

    private final String messageId;

    public ReadExtension(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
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
        // If messageId is null the id attribute is omitted, giving an empty read element that
        // names no message.
        xml.optAttribute("id", messageId);
        xml.closeEmptyElement();
        return xml;
    }
}
