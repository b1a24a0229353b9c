/*
 * Response envelope: success defaults to false, with an optional error and typed data.
 */
package com.lanlaria.base.api.models

class FrindResponse<T> (val success: Boolean = false,
                        val error: FrindError? = null,
                        val data: T)
