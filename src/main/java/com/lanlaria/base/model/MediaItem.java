/*
 * Read-only view of an attachment: type, name, id, state, thumbnail bytes and URL.
 */
package com.lanlaria.base.model;

public interface MediaItem {

    String getType();

    String getName();

    String getId();

    String getState();

    byte[] getThumb();

    String getUrl();
}
