/*
 * Builds Giphy query parameters: every request sends api_key and limit 100, and search text adds
 * rating, offset, lang and q.
 */
package com.lanlaria.composer.controllers.giphy

class GiphyConfigurationBuilder(text: String? = null) {
    private val configMap: MutableMap<String, String> = mutableMapOf(
            "api_key" to "YOUR_GIPHY_API_KEY",
            "limit" to "100")

    init {
        if (text != null) {
            configMap["rating"] = "Y"
            configMap["offset"] = "0"
            configMap["lang"] = "en"
            configMap["q"] = text
        } else {
            configMap["rating"] = "G"
        }
    }

    /**
     * Returns the map itself, so caller edits persist here.
     */
    fun build() = configMap
}
