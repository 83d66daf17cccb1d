package com.landevex.stylephonex.free.broadcast;

import android.content.Context;
import android.content.Intent;

import com.klinker.android.send_message.SentReceiver;

/**
 * Takes klinker's sent-SMS result: SentReceiver writes sent or failed into the phone's row and
 * sends the REFRESH broadcast that MySentReceiver copies into Realm.
 */
public class SmsSentReceiver extends SentReceiver {
    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {
    }
}
