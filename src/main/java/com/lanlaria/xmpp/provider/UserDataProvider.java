/*
 * Builds user data from the phone, displayName and picUrl attributes, after logging the parser
 * state at debug level. If anything throws, the stack trace is printed and null is returned.
 */
package com.lanlaria.xmpp.provider;

import android.util.Log;

import com.lanlaria.xmpp.extensions.UserData;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserDataProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseUserData(parser, i);
    }

    public UserData parseUserData(XmlPullParser parser, int i){

        UserData userData = null;

        try {
            // The attributes are read after one next(), so they come from the event right after
            // the element's start tag, not from the element itself.
            parser.next();
            Log.d("UserData", parser.toString());
            Map<String, String> data = new HashMap<>();
            String phone = parser.getAttributeValue("", "phone");
            String displayName = parser.getAttributeValue("", "displayName");
            String picUrl = parser.getAttributeValue("", "picUrl");

            Map<String, String> contactData = new HashMap<>();
            // All three keys are always put, so an absent attribute shows up as a null value.
            contactData.put("phone", phone);
            contactData.put("displayName", displayName);
            contactData.put("picUrl", picUrl);

            // The parser is left where the single next() put it, not on the element's end tag.
            userData = new UserData(contactData);
        } catch(Exception e)
        {
            e.printStackTrace();
        }


        return userData;
    }


}
