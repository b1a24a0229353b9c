package net.java.dalvinix.communicator.impl.protocol.jabber.extensions.rtcuserdata

import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

/**
 * RTC user data extension Smack parser.
 *
 * Implements Smack provider for RtcUserData.
 *
 */
class RtcUserDataProvider : ExtensionElementProvider<RtcUserData>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int): RtcUserData? {
        var rtcUserData: RtcUserData? = null
        try {
        // The attributes sit on the rtcuserdata element itself, where the parser stands.
        var displayName = parser.getAttributeValue("", "displayname")
        var phoneNumber = parser.getAttributeValue("", "phonenumber")
        var profilePic = parser.getAttributeValue("", "profilepic")
        rtcUserData = RtcUserData(displayName, phoneNumber, profilePic)
        } catch (e: Exception) {
        }
        // Null when any parsing step throws, including a missing display name attribute.
        return rtcUserData
    }
}
