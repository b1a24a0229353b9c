/*
 * Tracks where an @-mention begins as text is typed and turns the stream given to applyDebounced
 * into MentionData spans. The init subscription and watchMentions share mentionStart: the first
 * sets it from each text's last character, and the second reads it and resets it on failure.
 */
package com.lanlaria.composer.controllers.mention

import com.lanlaria.composer.controllers.ReactiveSource
import com.lanlaria.composer.data.MentionData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class MentionController(textObservable: Observable<CharSequence>) : ReactiveSource<MentionData>() {
    private val mentionPattern = Regex("@(\\S*)")
    /**
     * -1 means no open mention; otherwise it is the index of the last typed @.
     */
    var mentionStart = -1

    init {
        textObservable
                .subscribeOn(Schedulers.computation())
                .filter { it.isNotEmpty() }
                .subscribe({
                    // For example, "hi @" sets 3 and "hi @bob " resets to -1.
                    when (it.subSequence(it.length - 1, it.length).toString()) {
                        " " -> mentionStart = -1
                        "@" -> mentionStart = it.length - 1
                    }
                }, Throwable::printStackTrace)
    }

    fun watchMentions(textObservable: Observable<CharSequence>) = applyDebounced(textObservable) {
        it.map {
            // Guards against text shortened below the recorded @.
            if (mentionStart >= 0 && it.length > mentionStart) {
                if (it.subSequence(mentionStart, mentionStart + 1).toString() == "@") {
                    // Matching on the substring from the @ gives relative ranges, so mentionStart
                    // is added back: "hi @bob" gives start 3, end 7, value "bob".
                    mentionPattern.find(it.subSequence(mentionStart, it.length).toString())?.let { first ->
                        // walk to the last match after the mention start
                        var match = first
                        // Later matches need another @, so "@a @b" yields "@b".
                        do {
                            val next = match.next()
                            if (next != null) match = next
                        } while (next != null)
                        return@map MentionData(
                                start = mentionStart + match.range.start,
                                end = mentionStart + match.range.last + 1,
                                value = match.groups[1]!!.value)
                    }
                }
            }
            // No mention: clear the state, then throw, making this map emit an error.
            mentionStart = -1
            throw IllegalStateException()
        }
    }
}
