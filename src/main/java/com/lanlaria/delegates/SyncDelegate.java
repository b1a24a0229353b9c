package com.lanlaria.delegates;

/**
 * Held by AppServices as the group delegate; nothing registers with it yet.
 */
public class SyncDelegate {

    public SyncDelegate() {
    }
}
