package com.lanlaria.xmpp.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * A media attachment (id, url, type, name, thumb) as attributes, read back by MediaProvider.
 */
public class MediaExtension extends AttributesExtension {

    public static final String ELEMENT = "media";
    public static final String NAMESPACE = "jabber:client";

    public MediaExtension(Map<String, String> data) {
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
