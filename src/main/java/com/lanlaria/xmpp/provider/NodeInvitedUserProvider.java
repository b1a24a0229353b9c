/*
 * Builds an invited user extension from an element handled by Smack's embedded extension provider.
 * It passes the "event" attribute and the child extensions the superclass already parsed.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.NodeInvitedUserExtension;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class NodeInvitedUserProvider extends EmbeddedExtensionProvider {
    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map attributeMap, List content) {
        return buildNodeInvitedUser(currentElement, currentNamespace, attributeMap, content);
    }

    protected NodeInvitedUserExtension buildNodeInvitedUser(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
        // The raw List cast lets the wildcard list match the constructor; its elements are not
        // checked or converted.
        return new NodeInvitedUserExtension(attributeMap.get("event"), (List) content);
    }
}
