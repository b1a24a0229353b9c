package com.galbevio.jinglecalls.xmpp

import net.java.dalvinix.communicator.impl.protocol.jabber.extensions.rtcuserdata.RtcUserData
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.jivesoftware.smack.util.PacketParserUtils
import org.jivesoftware.smack.util.XmlStringBuilder
import org.xmlpull.v1.XmlPullParser

/**
 * A Jingle session stanza (XEP-0166) for one call: RTP descriptions (XEP-0167), ICE-UDP transports
 * (XEP-0176), DTLS fingerprints (XEP-0320), source descriptions (XEP-0339), BUNDLE grouping
 * (XEP-0338), the ringing info (XEP-0167) and the caller's user data.
 */
class JingleIQ(val action: String, val sid: String) : IQ(ELEMENT, NAMESPACE) {
    var initiator: String? = null
    var responder: String? = null
    val contents = mutableListOf<JingleContent>()
    var bundle: MutableList<String>? = null
    var reason: String? = null
    var ringing = false
    var userData: RtcUserData? = null

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.attribute("action", action)
        xml.optAttribute("initiator", initiator)
        xml.optAttribute("responder", responder)
        xml.attribute("sid", sid)
        xml.rightAngleBracket()
        contents.forEach { it.appendTo(xml) }
        bundle?.let { names ->
            xml.halfOpenElement("group").attribute("xmlns", GROUPING_NAMESPACE).attribute("semantics", "BUNDLE")
            xml.rightAngleBracket()
            names.forEach { xml.halfOpenElement("content").attribute("name", it).closeEmptyElement() }
            xml.closeElement("group")
        }
        if (ringing) xml.halfOpenElement("ringing").attribute("xmlns", RTP_INFO_NAMESPACE).closeEmptyElement()
        reason?.let { xml.openElement("reason").emptyElement(it).closeElement("reason") }
        userData?.let { xml.append(it.toXML()) }
        return xml
    }

    companion object {
        const val ELEMENT = "jingle"
        const val NAMESPACE = "urn:xmpp:jingle:1"
        const val RTP_NAMESPACE = "urn:xmpp:jingle:apps:rtp:1"
        const val RTP_INFO_NAMESPACE = "urn:xmpp:jingle:apps:rtp:info:1"
        const val RTCP_FB_NAMESPACE = "urn:xmpp:jingle:apps:rtp:rtcp-fb:0"
        const val SSMA_NAMESPACE = "urn:xmpp:jingle:apps:rtp:ssma:0"
        const val ICE_UDP_NAMESPACE = "urn:xmpp:jingle:transports:ice-udp:1"
        const val DTLS_NAMESPACE = "urn:xmpp:jingle:apps:dtls:0"
        const val GROUPING_NAMESPACE = "urn:xmpp:jingle:apps:grouping:0"

        const val SESSION_INITIATE = "session-initiate"
        const val SESSION_ACCEPT = "session-accept"
        const val SESSION_INFO = "session-info"
        const val SESSION_TERMINATE = "session-terminate"
        const val TRANSPORT_INFO = "transport-info"
    }
}

/**
 * One media stream of the session: its codecs and sources, and its ICE transport with candidates.
 */
class JingleContent(val name: String, var creator: String = "initiator") {
    var media: String? = null
    val payloadTypes = mutableListOf<PayloadType>()
    var rtcpMux = false
    val sources = mutableListOf<Source>()
    var ufrag: String? = null
    var pwd: String? = null
    var fingerprintHash: String? = null
    var fingerprintSetup: String? = null
    var fingerprint: String? = null
    val candidates = mutableListOf<LinkedHashMap<String, String>>()

    class PayloadType(val attributes: LinkedHashMap<String, String>) {
        val parameters = mutableListOf<Pair<String, String>>()
        val feedback = mutableListOf<Pair<String, String?>>()
    }

    class Source(val ssrc: String) {
        val parameters = mutableListOf<Pair<String, String>>()
    }

    fun appendTo(xml: XmlStringBuilder) {
        xml.halfOpenElement("content").attribute("creator", creator).attribute("name", name).attribute("senders", "both")
        xml.rightAngleBracket()
        media?.let { media ->
            xml.halfOpenElement("description").attribute("xmlns", JingleIQ.RTP_NAMESPACE).attribute("media", media)
            xml.rightAngleBracket()
            for (payload in payloadTypes) {
                xml.halfOpenElement("payload-type")
                payload.attributes.forEach { (key, value) -> xml.attribute(key, value) }
                xml.rightAngleBracket()
                payload.feedback.forEach { (type, subtype) ->
                    xml.halfOpenElement("rtcp-fb").attribute("xmlns", JingleIQ.RTCP_FB_NAMESPACE)
                        .attribute("type", type).optAttribute("subtype", subtype).closeEmptyElement()
                }
                payload.parameters.forEach { (key, value) ->
                    xml.halfOpenElement("parameter").attribute("name", key).attribute("value", value).closeEmptyElement()
                }
                xml.closeElement("payload-type")
            }
            for (source in sources) {
                xml.halfOpenElement("source").attribute("xmlns", JingleIQ.SSMA_NAMESPACE).attribute("ssrc", source.ssrc)
                xml.rightAngleBracket()
                source.parameters.forEach { (key, value) ->
                    xml.halfOpenElement("parameter").attribute("name", key).attribute("value", value).closeEmptyElement()
                }
                xml.closeElement("source")
            }
            if (rtcpMux) xml.emptyElement("rtcp-mux")
            xml.closeElement("description")
        }
        xml.halfOpenElement("transport").attribute("xmlns", JingleIQ.ICE_UDP_NAMESPACE)
            .optAttribute("ufrag", ufrag).optAttribute("pwd", pwd)
        xml.rightAngleBracket()
        fingerprint?.let {
            xml.halfOpenElement("fingerprint").attribute("xmlns", JingleIQ.DTLS_NAMESPACE)
                .optAttribute("hash", fingerprintHash).optAttribute("setup", fingerprintSetup)
            xml.rightAngleBracket()
            xml.escape(it)
            xml.closeElement("fingerprint")
        }
        candidates.forEach { candidate ->
            xml.halfOpenElement("candidate")
            candidate.forEach { (key, value) -> xml.attribute(key, value) }
            xml.closeEmptyElement()
        }
        xml.closeElement("transport")
        xml.closeElement("content")
    }
}

/**
 * Reads a Jingle IQ; unknown elements are skipped, the user data goes through its registered
 * extension provider.
 */
class JingleIQProvider : IQProvider<JingleIQ>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int): JingleIQ {
        val iq = JingleIQ(parser.getAttributeValue("", "action"), parser.getAttributeValue("", "sid"))
        iq.initiator = parser.getAttributeValue("", "initiator")
        iq.responder = parser.getAttributeValue("", "responder")
        var content: JingleContent? = null
        var payload: JingleContent.PayloadType? = null
        var source: JingleContent.Source? = null
        var inGroup = false
        var inSourceGroup = false
        var inReason = false
        while (true) {
            val event = parser.next()
            if (event == XmlPullParser.END_TAG) {
                if (parser.depth == initialDepth) break
                when (parser.name) {
                    "content" -> if (!inGroup) content = null
                    "payload-type" -> payload = null
                    "source" -> source = null
                    "ssrc-group" -> inSourceGroup = false
                    "group" -> inGroup = false
                    "reason" -> inReason = false
                }
                continue
            }
            if (event != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "content" -> if (inGroup) {
                    iq.bundle!!.add(parser.getAttributeValue("", "name"))
                } else {
                    content = JingleContent(parser.getAttributeValue("", "name"),
                        parser.getAttributeValue("", "creator") ?: "initiator")
                    iq.contents.add(content)
                }
                "description" -> content?.media = parser.getAttributeValue("", "media")
                "payload-type" -> {
                    payload = JingleContent.PayloadType(attributes(parser))
                    content?.payloadTypes?.add(payload)
                }
                "rtcp-fb" -> payload?.feedback?.add(
                    Pair(parser.getAttributeValue("", "type"), parser.getAttributeValue("", "subtype")))
                "parameter" -> {
                    val parameter = Pair(parser.getAttributeValue("", "name"), parser.getAttributeValue("", "value") ?: "")
                    if (payload != null) payload.parameters.add(parameter) else source?.parameters?.add(parameter)
                }
                "source" -> if (!inSourceGroup) {
                    source = JingleContent.Source(parser.getAttributeValue("", "ssrc"))
                    content?.sources?.add(source)
                }
                "ssrc-group" -> inSourceGroup = true
                "rtcp-mux" -> content?.rtcpMux = true
                "transport" -> {
                    content?.ufrag = parser.getAttributeValue("", "ufrag")
                    content?.pwd = parser.getAttributeValue("", "pwd")
                }
                "fingerprint" -> {
                    content?.fingerprintHash = parser.getAttributeValue("", "hash")
                    content?.fingerprintSetup = parser.getAttributeValue("", "setup")
                    content?.fingerprint = parser.nextText()
                }
                "candidate" -> content?.candidates?.add(attributes(parser))
                "group" -> {
                    inGroup = true
                    iq.bundle = mutableListOf()
                }
                "ringing" -> iq.ringing = true
                "reason" -> inReason = true
                RtcUserData.ELEMENT_NAME -> iq.userData = PacketParserUtils.parseExtensionElement(
                    parser.name, parser.namespace, parser) as? RtcUserData
                else -> if (inReason && parser.name != "text") iq.reason = parser.name
            }
        }
        return iq
    }

    private fun attributes(parser: XmlPullParser): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (i in 0 until parser.attributeCount) {
            map[parser.getAttributeName(i)] = parser.getAttributeValue(i)
        }
        return map
    }
}
