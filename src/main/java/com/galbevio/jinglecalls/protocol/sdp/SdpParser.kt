package com.galbevio.jinglecalls.protocol.sdp

/**
 * Reads SDP text: lines end with CRLF, each one "<type>=<value>".
 */
object SdpParser {

    fun separator(): String = "\r\n"

    fun findLineStartingWith(lines: List<String>, prefix: String): String? =
        lines.firstOrNull { it.startsWith(prefix) }
}
