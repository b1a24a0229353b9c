/*
 * Callback reporting either a selected IdentifiedUser or a cancellation.
 */
package com.lanlaria.callback;

import com.lanlaria.base.model.IdentifiedUser;

public interface ItemListener {

    void onCancel();

    void onItemSelected(IdentifiedUser item);
}
