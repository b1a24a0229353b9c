/*
 * Reads a setting element into a setting extension. Each descendant start tag that has attributes
 * adds its name mapped to its first attribute value. It walks events until the element's end tag,
 * and on any error it prints the stack trace and returns null.
 */
package com.lanlaria.xmpp.provider;

import com.lanlaria.xmpp.extensions.SettingExtension;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class SettingProvider extends ExtensionElementProvider
{
    @Override
    public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int i) throws Exception{
        return parseSetting(parser, i);
    }

    public SettingExtension parseSetting(XmlPullParser parser, int i){

        Map<String, String> data = new HashMap<>();
        SettingExtension settingExtension = null;
        // The type attribute of the outer element names the setting.
        String xmlns = parser.getAttributeValue("", "type");

        try {

            // Moving off the setting's own start tag first keeps the outer element out of the map.
            parser.next();

            while(true)
            {
                // i is the depth Smack passes for this element's start tag, so the break fires on
                // the setting's own end tag, not on a child's.
                if(parser.getEventType() == parser.END_TAG && parser.getDepth() == i)
                    break;

                if(parser.getEventType() == parser.START_TAG)
                {
                    // Tags without attributes are skipped. A later tag with the same name
                    // overwrites the earlier value, so for two "a" tags with values x then y, the
                    // map keeps a→y.
                    if(parser.getAttributeCount() > 0)
                        data.put(parser.getName(), parser.getAttributeValue(0));
                }

                parser.next();
            }

            settingExtension = new SettingExtension(xmlns, data);


        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // This stays null if an exception was caught before the extension was built.
        return settingExtension;
    }


}
