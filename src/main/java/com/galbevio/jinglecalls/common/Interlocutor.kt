package com.galbevio.jinglecalls.common

/**
 * A person you are calling or are being called by.
 */
data class Interlocutor @JvmOverloads constructor(

        val id: Any,

        var displayName: String? = null,

        var phone: String? = null,

        var picUrl: String? = null
)
