// The phone network's part for the start's `sms` step: the replacement server's last text to this phone,
// delivered to the app as an incoming SMS (SMS_RECEIVED with a GSM SMS-DELIVER PDU).
package host;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Sms {

    private Sms() {
    }

    /** json is the server's {"from":..., "body":...}. */
    static void deliver(Context context, String json) {
        String from = field(json, "from");
        String body = field(json, "body");
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {pdu(from, body)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    private static String field(String json, String name) {
        int at = json.indexOf("\"" + name + "\":\"") + name.length() + 4;
        StringBuilder value = new StringBuilder();
        for (int i = at; i < json.length() && json.charAt(i) != '"'; i++) {
            value.append(json.charAt(i) == '\\' ? json.charAt(++i) : json.charAt(i));
        }
        return value.toString();
    }

    /** SMS-DELIVER with an alphanumeric originator and a 7-bit body (the texts here are plain ASCII). */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                  // no SMSC address
        pdu.write(0x04);                                  // SMS-DELIVER, no more messages
        byte[] sender = pack(from);
        pdu.write((from.length() * 7 + 3) / 4);           // address length in semi-octets
        pdu.write(0xD0);                                  // alphanumeric address
        pdu.write(sender, 0, sender.length);
        pdu.write(0x00);                                  // protocol identifier
        pdu.write(0x00);                                  // GSM 7-bit default alphabet
        byte[] time = {0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00};
        pdu.write(time, 0, time.length);                  // service centre time stamp
        byte[] text = pack(body);
        pdu.write(body.length());                         // user data length in septets
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    private static byte[] pack(String text) {
        byte[] septets = text.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            int bit = i * 7;
            int value = septets[i] & 0x7F;
            out[bit / 8] |= (byte) (value << (bit % 8));
            if (bit % 8 > 1 && bit / 8 + 1 < out.length) {
                out[bit / 8 + 1] |= (byte) (value >> (8 - bit % 8));
            }
        }
        return out;
    }
}
