/*
 * Matches group chat users whose username contains the query in any case; a null or empty query
 * matches every user.
 */
package com.lanlaria.composer.popups.overlay.users.adapter

import com.lanlaria.base.model.GroupChatUser2
import io.reactivex.functions.Predicate

internal class UsernameFilterPredicate(private val query: String?) : Predicate<GroupChatUser2<*, *>> {
    override fun test(t: GroupChatUser2<*, *>): Boolean {
        return if (query.isNullOrEmpty()) {
            true
        } else t.username.contains(query, ignoreCase = true)
    }
}
