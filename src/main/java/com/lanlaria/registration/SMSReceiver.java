/*
 * Checks each SMS in the broadcast. When the sender is a fixed name, or the body contains that
 * name, it starts VerificationService with the body as the MSG_BODY extra; each matching part of a
 * multi-part message starts the service again.
 */
package com.lanlaria.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String name = smsMessage.getOriginatingAddress();
            String body = smsMessage.getMessageBody();

            if ("Locato".equals(name) || (body != null && body.contains("Locato"))) {
                Intent service = new Intent(context, VerificationService.class);
                service.putExtra("MSG_BODY", body);
                context.startService(service);
            }
        }
    }
}
