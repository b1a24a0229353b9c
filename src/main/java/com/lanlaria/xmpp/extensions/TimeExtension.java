/*
 * The Calendar constructor formats the calendar's zone offset and instant with XmppDateTime, while
 * the string constructor keeps the two values exactly as given. toXML writes each non-null value
 * as a tzo or utc child element.
 */
package com.lanlaria.xmpp.extensions;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jxmpp.util.XmppDateTime;

/**
 * The time a message was written, in the XEP-0202 form: a tzo offset and a utc instant.
 */
public class TimeExtension implements ExtensionElement {

    public static final String ELEMENT = "time";
    public static final String NAMESPACE = "urn:xmpp:time";

    private final String tzo;
    private final String utc;

    public TimeExtension(Calendar calendar) {
        TimeZone timeZone = calendar.getTimeZone();
        this.tzo = XmppDateTime.asString(timeZone);
        // The instant is taken from calendar.getTime and formatted as an XEP-0082 date,
        // independent of the calendar's zone.
        this.utc = XmppDateTime.formatXEP0082Date(calendar.getTime());
    }

    public TimeExtension(String tzo, String utc) {
        this.tzo = tzo;
        this.utc = utc;
    }

    /**
     * The utc instant, or now when it is missing or unreadable.
     */
    public Date getTime() {
        if (utc != null) {
            try {
                // Surrounding whitespace is trimmed first so it cannot make the parse fail.
                return XmppDateTime.parseDate(utc.trim());
            } catch (ParseException e) {
                // A parse failure is only printed; control falls through to the current time
                // below.
                e.printStackTrace();
            }
        }
        return new Date();
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // optElement skips a null value, so an instance built from strings with a null utc writes
        // only tzo.
        xml.optElement("tzo", tzo);
        xml.optElement("utc", utc);
        xml.closeElement(this);
        return xml;
    }
}
