/*
 * Marks a mention's value spanning start to end; length is end minus start.
 */
package com.lanlaria.composer.data

data class MentionData(val start: Int, val end: Int, val value: String) {
  val length: Int
    get() = end - start
}
