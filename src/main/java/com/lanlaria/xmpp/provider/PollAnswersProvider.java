/*
 * Builds a poll answers extension through Smack's embedded extension provider. It hands over the
 * element's whole attribute map and the child extensions the superclass already parsed.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.PollAnswersExtension;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class PollAnswersProvider extends EmbeddedExtensionProvider {
    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map attributeMap, List content) {
        return buildPollAnswers(currentElement, currentNamespace, attributeMap, content);
    }

    protected PollAnswersExtension buildPollAnswers(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
        // The full attribute map is passed rather than chosen keys, so the extension sees every
        // attribute the element carried.
        return new PollAnswersExtension(attributeMap, (List) content);
    }
}
