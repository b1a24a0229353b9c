package com.lanlaria.composer.controllers.link

/**
 * Holds the pattern that finds a web address in the composer text.
 */
object LinkController {
    /**
     * An http or https address up to the next whitespace, for example "https://example.com/a?b=1".
     */
    val urlRegex = Regex("https?://[\\w.-]+(:\\d+)?(/\\S*)?", RegexOption.IGNORE_CASE)
}
