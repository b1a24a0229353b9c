/*
 * Builds a poll extension from an element handled by Smack's embedded extension provider, passing
 * the complete attribute map and the parsed child extensions unchanged.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.PollExtension;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class PollProvider extends EmbeddedExtensionProvider {
    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map attributeMap, List content) {
        return buildPoll(currentElement, currentNamespace, attributeMap, content);
    }

    protected PollExtension buildPoll(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
        // The raw cast only adapts the wildcard list type; the elements are not checked or
        // converted.
        return new PollExtension(attributeMap, (List) content);
    }
}
