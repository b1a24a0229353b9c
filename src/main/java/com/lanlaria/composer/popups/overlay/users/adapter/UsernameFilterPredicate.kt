package com.lanlaria.composer.popups.overlay.users.adapter

import com.lanlaria.base.models.GroupChatUser
import io.reactivex.functions.Predicate

internal class UsernameFilterPredicate(private val query: String?) : Predicate<GroupChatUser<*, *>> {
    override fun test(t: GroupChatUser<*, *>): Boolean {
        // A null or empty query matches every user; otherwise a case-insensitive substring match
        // on username.
        return if (query.isNullOrEmpty()) {
            true
        } else t.username.contains(query, ignoreCase = true)
    }
}
