package com.lanlaria.base

/**
 * The name some callers give the app preferences; every value is read from [AppPreferences].
 */
object AppModel {
    @JvmStatic
    fun getInstance(): AppPreferences = AppPreferences.getInstance()
}
