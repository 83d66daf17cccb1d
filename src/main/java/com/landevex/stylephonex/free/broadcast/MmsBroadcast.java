/*
 * Handles incoming MMS on top of the base PushReceiver. After the base class runs, an MMS_RECEIVER
 * intent makes it read the newest inbox MMS, store it in Realm and refresh the first thread
 * returned by GetSMSInPhone.threadMessage. Unless the stored thread is hidden, it wakes the
 * screen, plays sound and vibration and posts a notification. It then starts MessageService with
 * the message and thread ids.
 */
package com.landevex.stylephonex.free.broadcast;

import android.content.Context;
import android.content.Intent;

import com.android.mms.transaction.PushReceiver;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.MessageHelper;
import com.landevex.stylephonex.free.item.ThreadHelper;
import com.landevex.stylephonex.free.service.MessageService;
import com.landevex.stylephonex.free.until.GetSMSInPhone;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import io.realm.Realm;

import java.util.ArrayList;

public class MmsBroadcast extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base receiver runs for every intent; the rest applies only to the MMS_RECEIVER
        // action.
        super.onReceive(context, intent);
        if (intent != null) {
            String s = intent.getAction();
            if (s != null) {
                if (s.equals("MMS_RECEIVER")) {
                    ItemMessage item = GetSMSInPhone.getNewMms(context, "inbox");
                    if (item != null) {
                        Realm realm = Realm.getDefaultInstance();
                        MessageHelper.putMessage(realm, item);

                        ArrayList<ItemThreadMessage> arr = GetSMSInPhone.threadMessage(context, true);
                        // The first entry is taken as the new message's thread; get(0) throws if
                        // the list is empty.
                        ItemThreadMessage threadMessage = arr.get(0);

                        if (threadMessage != null) {
                            ThreadHelper.updateThreadMessage(realm, threadMessage);

                            // Reads the stored copy to check its hide flag; a hidden thread gets
                            // no screen, sound or notification.
                            ItemThreadMessage itemThreadMessage = ThreadHelper.getThreadMessage(realm, threadMessage.threadId);
                            if (itemThreadMessage != null && !itemThreadMessage.hide) {
                                OtherUntil.turnOnScreen(context);
                                UntilSoundAndImage.playSoundAndVirate(context);
                                OtherUntil.initNotification(context, item, threadMessage);
                            }
                        }

                        // The service starts even when the thread was null, since it needs only
                        // the message's ids.
                        Intent intentService = new Intent(context, MessageService.class);
                        intentService.putExtra("key_sms_id", item.id);
                        intentService.putExtra("thread_id", item.threadId);
                        context.startService(intentService);
                        // Closed last, after every use of this Realm instance.
                        realm.close();
                    }
                }
            }
        }
    }
}
