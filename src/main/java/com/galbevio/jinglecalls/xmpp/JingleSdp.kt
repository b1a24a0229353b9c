package com.galbevio.jinglecalls.xmpp

import com.galbevio.jinglecalls.protocol.sdp.SdpParser
import java.util.UUID
import org.webrtc.IceCandidate

/**
 * Turns WebRTC session descriptions and candidates into Jingle contents and back. The Jingle sid
 * stands for the session id of the SDP origin line.
 */
object JingleSdp {

    fun addContents(iq: JingleIQ, sdp: String) {
        val lines = sdp.split(SdpParser.separator()).filter { it.isNotEmpty() }
        SdpParser.findLineStartingWith(lines, "a=group:BUNDLE")?.let {
            iq.bundle = it.substringAfter("a=group:BUNDLE").trim().split(" ").filter { name -> name.isNotEmpty() }.toMutableList()
        }
        val sessionUfrag = SdpParser.findLineStartingWith(lines, "a=ice-ufrag:")
        val sessionPwd = SdpParser.findLineStartingWith(lines, "a=ice-pwd:")
        val sessionFingerprint = SdpParser.findLineStartingWith(lines, "a=fingerprint:")
        val sessionSetup = SdpParser.findLineStartingWith(lines, "a=setup:")

        for (section in mediaSections(lines)) {
            val media = section[0].substringAfter("m=").split(" ")
            val mid = SdpParser.findLineStartingWith(section, "a=mid:")?.substringAfter("a=mid:") ?: media[0]
            val content = JingleContent(mid)
            content.media = media[0]
            val payloads = LinkedHashMap<String, JingleContent.PayloadType>()
            for (id in media.drop(3)) {
                payloads[id] = JingleContent.PayloadType(linkedMapOf("id" to id))
            }
            val sources = LinkedHashMap<String, JingleContent.Source>()
            for (line in section) {
                val value = line.substringAfter(":", "")
                when {
                    line.startsWith("a=rtpmap:") -> {
                        val id = value.substringBefore(" ")
                        val codec = value.substringAfter(" ").split("/")
                        payloads[id]?.attributes?.apply {
                            put("name", codec[0])
                            if (codec.size > 1) put("clockrate", codec[1])
                            if (codec.size > 2) put("channels", codec[2])
                        }
                    }
                    line.startsWith("a=fmtp:") -> payloads[value.substringBefore(" ")]?.parameters?.addAll(
                        value.substringAfter(" ").split(";").filter { it.isNotBlank() }.map {
                            Pair(it.substringBefore("=").trim(), it.substringAfter("=", "").trim())
                        })
                    line.startsWith("a=rtcp-fb:") -> {
                        val parts = value.split(" ")
                        payloads[parts[0]]?.feedback?.add(Pair(parts[1], parts.getOrNull(2)))
                    }
                    line == "a=rtcp-mux" -> content.rtcpMux = true
                    line.startsWith("a=ssrc:") -> {
                        val ssrc = value.substringBefore(" ")
                        val attribute = value.substringAfter(" ")
                        sources.getOrPut(ssrc) { JingleContent.Source(ssrc) }.parameters.add(
                            Pair(attribute.substringBefore(":"), attribute.substringAfter(":", "")))
                    }
                    line.startsWith("a=candidate:") -> content.candidates.add(toJingleCandidate(line))
                }
            }
            content.payloadTypes.addAll(payloads.values)
            content.sources.addAll(sources.values)
            content.ufrag = (SdpParser.findLineStartingWith(section, "a=ice-ufrag:") ?: sessionUfrag)?.substringAfter(":")
            content.pwd = (SdpParser.findLineStartingWith(section, "a=ice-pwd:") ?: sessionPwd)?.substringAfter(":")
            (SdpParser.findLineStartingWith(section, "a=fingerprint:") ?: sessionFingerprint)?.substringAfter(":")?.let {
                content.fingerprintHash = it.substringBefore(" ")
                content.fingerprint = it.substringAfter(" ")
            }
            content.fingerprintSetup = (SdpParser.findLineStartingWith(section, "a=setup:") ?: sessionSetup)?.substringAfter(":")
            iq.contents.add(content)
        }
    }

    fun toSdp(iq: JingleIQ): String {
        val lines = mutableListOf("v=0", "o=- ${iq.sid} 2 IN IP4 127.0.0.1", "s=-", "t=0 0")
        iq.bundle?.let { lines.add("a=group:BUNDLE " + it.joinToString(" ")) }
        for (content in iq.contents) {
            val ids = content.payloadTypes.mapNotNull { it.attributes["id"] }
            lines.add("m=${content.media} 9 UDP/TLS/RTP/SAVPF " + ids.joinToString(" "))
            lines.add("c=IN IP4 0.0.0.0")
            lines.add("a=rtcp:9 IN IP4 0.0.0.0")
            content.ufrag?.let { lines.add("a=ice-ufrag:$it") }
            content.pwd?.let { lines.add("a=ice-pwd:$it") }
            content.fingerprint?.let { lines.add("a=fingerprint:${content.fingerprintHash} $it") }
            content.fingerprintSetup?.let { lines.add("a=setup:$it") }
            lines.add("a=mid:${content.name}")
            lines.add("a=sendrecv")
            if (content.rtcpMux) lines.add("a=rtcp-mux")
            for (payload in content.payloadTypes) {
                val id = payload.attributes["id"]
                payload.attributes["name"]?.let { name ->
                    val channels = payload.attributes["channels"]?.let { "/$it" } ?: ""
                    lines.add("a=rtpmap:$id $name/${payload.attributes["clockrate"]}$channels")
                }
                payload.feedback.forEach { (type, subtype) ->
                    lines.add("a=rtcp-fb:$id $type" + (subtype?.let { " $it" } ?: ""))
                }
                if (payload.parameters.isNotEmpty()) {
                    lines.add("a=fmtp:$id " + payload.parameters.joinToString(";") { (key, value) ->
                        if (value.isEmpty()) key else "$key=$value"
                    })
                }
            }
            for (source in content.sources) {
                source.parameters.forEach { (key, value) ->
                    lines.add("a=ssrc:${source.ssrc} $key" + (if (value.isEmpty()) "" else ":$value"))
                }
            }
            content.candidates.forEach { lines.add("a=" + toSdpCandidate(it)) }
        }
        return lines.joinToString(SdpParser.separator()) + SdpParser.separator()
    }

    fun isVideo(iq: JingleIQ): Boolean = iq.contents.any { it.media == "video" }

    /**
     * Candidates of one content; the m-line index is the content's place among the session's mids.
     */
    fun toIceCandidates(content: JingleContent, mids: List<String>): List<IceCandidate> {
        val index = mids.indexOf(content.name).coerceAtLeast(0)
        return content.candidates.map { IceCandidate(content.name, index, toSdpCandidate(it)) }
    }

    fun mids(sdp: String): List<String> = sdp.split(SdpParser.separator())
        .filter { it.startsWith("a=mid:") }.map { it.substringAfter("a=mid:") }

    fun toJingleCandidate(sdpLine: String): LinkedHashMap<String, String> {
        val parts = sdpLine.removePrefix("a=").removePrefix("candidate:").trim().split(" ")
        val candidate = linkedMapOf(
            "foundation" to parts[0], "component" to parts[1], "protocol" to parts[2].lowercase(),
            "priority" to parts[3], "ip" to parts[4], "port" to parts[5], "type" to parts[7],
            "generation" to "0", "id" to UUID.randomUUID().toString()
        )
        var i = 8
        while (i + 1 < parts.size) {
            when (parts[i]) {
                "raddr" -> candidate["rel-addr"] = parts[i + 1]
                "rport" -> candidate["rel-port"] = parts[i + 1]
                "generation" -> candidate["generation"] = parts[i + 1]
                "network-id" -> candidate["network"] = parts[i + 1]
                "tcptype" -> candidate["tcptype"] = parts[i + 1]
            }
            i += 2
        }
        return candidate
    }

    fun toSdpCandidate(candidate: Map<String, String>): String {
        val line = StringBuilder("candidate:")
        line.append(candidate["foundation"]).append(' ').append(candidate["component"]).append(' ')
            .append(candidate["protocol"]).append(' ').append(candidate["priority"]).append(' ')
            .append(candidate["ip"]).append(' ').append(candidate["port"]).append(" typ ").append(candidate["type"])
        candidate["rel-addr"]?.let { line.append(" raddr ").append(it) }
        candidate["rel-port"]?.let { line.append(" rport ").append(it) }
        candidate["tcptype"]?.let { line.append(" tcptype ").append(it) }
        line.append(" generation ").append(candidate["generation"] ?: "0")
        candidate["network"]?.let { line.append(" network-id ").append(it) }
        return line.toString()
    }

    private fun mediaSections(lines: List<String>): List<List<String>> {
        val sections = mutableListOf<MutableList<String>>()
        for (line in lines) {
            if (line.startsWith("m=")) sections.add(mutableListOf(line))
            else sections.lastOrNull()?.add(line)
        }
        return sections
    }
}
