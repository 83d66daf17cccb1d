/*
 * Tracks outgoing SMS and MMS in Realm across two broadcasts each. A start action (START_SMS or
 * START_MMS) stores the newest outbox message and refreshes the first thread read from the phone.
 * An end action (send_message REFRESH or messaging MMS_SENT) updates the stored message's type.
 * Each handler opens and closes its own Realm instance.
 */
package com.landevex.stylephonex.free.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.MessageHelper;
import com.landevex.stylephonex.free.item.ThreadHelper;
import com.landevex.stylephonex.free.until.GetSMSInPhone;

import io.realm.Realm;

import java.util.ArrayList;

public class MySentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Any other action matches no case and is ignored.
                switch (action) {
                    case "START_SMS":
                        startSentSms(context);
                        break;
                    case "com.klinker.android.send_message.REFRESH":
                        endSentSms(context);
                        break;
                    case "START_MMS":
                        startSentMms(context);
                        break;
                    case "com.klinker.android.messaging.MMS_SENT":
                        endSentMms(context);
                        break;
                }
            }
        }
    }

    private void startSentSms(Context context) {
        ItemMessage item = GetSMSInPhone.getNewSms(context, "outbox");
        if (item != null) {
            Realm realm = Realm.getDefaultInstance();
            MessageHelper.putMessage(realm, item);

            ArrayList<ItemThreadMessage> arr = GetSMSInPhone.threadMessage(context, true);
            // get(0) is taken as the outgoing message's thread; an empty list throws.
            ItemThreadMessage threadMessage = arr.get(0);
            ThreadHelper.updateThreadMessage(realm, threadMessage);
            realm.close();
        }
    }

    private void endSentSms(Context context) {
        // Copies the type of the SMS returned by getNewSms onto the stored message with the same
        // id.
        ItemMessage item = GetSMSInPhone.getNewSms(context, "");
        if (item != null) {
            Realm realm = Realm.getDefaultInstance();
            MessageHelper.updateContentMessage(realm, item.id, item.type);
            realm.close();
        }
    }

    private void startSentMms(Context context) {
        // Same steps as startSentSms, with the newest outbox MMS.
        ItemMessage item = GetSMSInPhone.getNewMms(context, "outbox");
        if (item != null) {
            Realm realm = Realm.getDefaultInstance();
            MessageHelper.putMessage(realm, item);

            ArrayList<ItemThreadMessage> arr = GetSMSInPhone.threadMessage(context, true);
            ItemThreadMessage threadMessage = arr.get(0);
            ThreadHelper.updateThreadMessage(realm, threadMessage);
            realm.close();
        }
    }

    // Set mms is sent: the newest outbox MMS, not an MMS received meanwhile
    private void endSentMms(Context context) {
        ItemMessage item = GetSMSInPhone.getNewMms(context, "outbox");
        if (item != null) {
            Realm realm = Realm.getDefaultInstance();
            // The stored copy is marked sent first, then the phone's own MMS row below.
            MessageHelper.updateContentMessage(realm, item.id, Telephony.Mms.MESSAGE_BOX_SENT);
            realm.close();

            // Setting MESSAGE_BOX to MESSAGE_BOX_SENT moves the provider row into the sent box.
            ContentValues values = new ContentValues();
            values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_SENT);
            // The where clause matches only the id of the outbox MMS read above.
            context.getContentResolver().update(Uri.parse("content://mms/"), values, Telephony.Mms._ID + "=" + item.id, null);
        }
    }
}
