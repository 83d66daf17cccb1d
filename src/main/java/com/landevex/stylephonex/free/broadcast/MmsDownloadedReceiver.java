package com.landevex.stylephonex.free.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsReceivedReceiver;

/**
 * Takes klinker's downloaded MMS: MmsReceivedReceiver stores it in the phone's inbox, then this
 * sends the MMS_RECEIVER broadcast that MmsBroadcast copies into Realm.
 */
public class MmsDownloadedReceiver extends MmsReceivedReceiver {
    @Override
    public void onMessageReceived(Context context, Uri uri) {
        context.sendBroadcast(new Intent("MMS_RECEIVER"));
    }

    @Override
    public void onError(Context context, String error) {
    }
}
