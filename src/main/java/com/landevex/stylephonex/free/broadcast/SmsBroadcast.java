/*
 * Receives incoming SMS and joins the PDUs into one text. When this app is the default SMS app, it
 * writes that text to the phone's inbox itself and handles only the deliver broadcast. It then
 * reads the newest inbox SMS back, stores it in Realm and refreshes the first thread read from the
 * phone. It alerts the user unless the stored thread is hidden, and starts MessageService with the
 * message and thread ids.
 */
package com.landevex.stylephonex.free.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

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
import java.util.Objects;

/*
 * Get sms in phone
 * */

public class SmsBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // 获取信息
            if (extras != null) {
                // Compares this package with the system's default SMS package; a null default
                // makes this false.
                boolean isDefaultApp = context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
                // The default app gets SMS_DELIVER, then SMS_RECEIVED, for one message: it acts on the first.
                if (isDefaultApp && Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) return;
                // One Realm instance serves the whole message and is closed at the end, whatever
                // getNewSms returns.
                Realm realm = Realm.getDefaultInstance();

                //短信消息
                SmsMessage[] msg;
                //发送地址
                String address = "";
                //初始内容
                StringBuilder contentText = new StringBuilder();
                // pdus holds one byte array per part of a multipart message; requireNonNull throws
                // if the extra is missing.
                Object[] smsExtras = (Object[]) extras.get("pdus");
                msg = new SmsMessage[Objects.requireNonNull(smsExtras).length];
                //获取内容
                for (int i = 0; i < msg.length; i++) {
                    msg[i] = SmsMessage.createFromPdu((byte[]) smsExtras[i]);
                    address = msg[i].getOriginatingAddress();
                    contentText.append(msg[i].getDisplayMessageBody());
                }

                // Only the default SMS app writes received messages to the provider, so this app
                // must store the message itself before reading it back below.
                if (isDefaultApp) {
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    values.put("body", contentText.toString());
                    // The date is the local receive time, not the sender's timestamp from the PDU.
                    values.put("date", System.currentTimeMillis());
                    context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                }

                // The newest inbox SMS is taken as the message just received.
                ItemMessage item = GetSMSInPhone.getNewSms(context, "inbox");
                if (item != null) {
                    MessageHelper.putMessage(realm, item);

                    ArrayList<ItemThreadMessage> arr = GetSMSInPhone.threadMessage(context, true);
                    // get(0) is taken as the new message's thread; an empty list throws.
                    ItemThreadMessage threadMessage = arr.get(0);

                    if (threadMessage != null) {
                        ThreadHelper.updateThreadMessage(realm, threadMessage);

                        ItemThreadMessage itemThreadMessage = ThreadHelper.getThreadMessage(realm, threadMessage.threadId);
                        if (itemThreadMessage != null && !itemThreadMessage.hide) {
                            OtherUntil.turnOnScreen(context);
                            UntilSoundAndImage.playSoundAndVirate(context);
                            // Passes the stored thread to the notification, where the MMS receiver
                            // passes the phone copy.
                            OtherUntil.initNotification(context, item, itemThreadMessage);
                        }
                    }

                    // Started whenever a message was read back, even if its thread was null.
                    Intent intentService = new Intent(context, MessageService.class);
                    intentService.putExtra("key_sms_id", item.id);
                    intentService.putExtra("thread_id", item.threadId);
                    context.startService(intentService);
                }

                realm.close();
            }
        }
    }
}
