/*
 * Holds an event id, an administrator action, a user id and a fixed write-to-node flag.
 */
package com.lanlaria.base.api.models

import com.lanlaria.base.common.Constants

class EventActionRequest(
        private val event: Int,
        private val action: Constants.AdministratorUserAction,
        private val iduser: String) {
    private val writetonode = "true"
}
