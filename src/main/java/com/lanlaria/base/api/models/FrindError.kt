/*
 * Error payload of a FrindResponse, holding only a numeric code.
 */
package com.lanlaria.base.api.models

class FrindError(val code: Int)
