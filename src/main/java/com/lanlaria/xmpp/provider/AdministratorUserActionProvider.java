/*
 * Builds an administrator user action extension from an element that Smack's embedded extension
 * provider has already parsed into an attribute map and a list of child extensions. The "action"
 * and "eventid" attributes and the child list go straight into the extension.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.AdministratorUserActionExtension;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class AdministratorUserActionProvider extends EmbeddedExtensionProvider {
    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map attributeMap, List content) {
        // The raw Map and List from the superclass are handed to the typed builder unchanged.
        return buildAdministratorUserAction(currentElement, currentNamespace, attributeMap, content);
    }

    protected AdministratorUserActionExtension buildAdministratorUserAction(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
        // A missing attribute gives null from the map, and that null is passed through as is.
        return new AdministratorUserActionExtension(attributeMap.get("action"), attributeMap.get("eventid"), (List) content);
    }
}
