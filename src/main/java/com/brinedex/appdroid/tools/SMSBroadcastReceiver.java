/*
 * Pulls a code out of incoming text messages: each part's body is searched for a fixed lead-in
 * followed by word characters and a closing mark, and the characters between them are posted to
 * EventBus as a KeywordEvent.
 */
package com.brinedex.appdroid.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.brinedex.appdroid.view.event.KeywordEvent;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver
        extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // The raw PDUs sit in the "pdus" extra; a missing extra or a bad PDU throws,
                    // which the empty catch swallows, ending the loop for that broadcast.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    int n = 0;
                    while (n < messages.length) {
                        messages[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
                        String string = messages[n].getMessageBody();
                        // Each part is matched on its own and find runs once, so a part yields at
                        // most one event; \w* also matches an empty code.
                        Matcher matcher = Pattern.compile("\u9a8c\u8bc1\u7801\u662f\\w*\\\u3002").matcher(string);
                        if (matcher.find()) {
                            // strip the surrounding text, leaving only the verification code
                            string = matcher.group().replace("\u9a8c\u8bc1\u7801\u662f", "").replace("\u3002", "");
                            EventBus.getDefault().post(new KeywordEvent(string));
                        }
                        ++n;
                    }
                }
                catch (Exception exception) {
                }
            }
        }
    }
}
