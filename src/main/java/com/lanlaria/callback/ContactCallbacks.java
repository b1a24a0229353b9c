/*
 * Callback contract for contact loading, removal and status changes keyed by id.
 */
package com.lanlaria.callback;

import com.lanlaria.base.model.Poll;

public interface ContactCallbacks {

    void onContactLoaded(Poll contact);

    void onStatusChanged(String id, String status);

    void onContactGone(Poll contact);
}
