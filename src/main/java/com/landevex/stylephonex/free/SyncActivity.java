/*
 * Rebuilds the local Realm copy of the phone's SMS data, then opens MainActivity. onCreate starts
 * a spinning icon and a worker thread that, in one write transaction, deletes every stored thread
 * and message and copies in those read by GetSMSInPhone. When the worker finishes, it signals a
 * main-thread Handler, which clears the sync flag in Share, starts MainActivity and closes this
 * screen.
 */
package com.landevex.stylephonex.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.until.GetSMSInPhone;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/*
 *
 * copy the phone's messages into realm, then open the main screen
 *
 * */

public class SyncActivity extends AppCompatActivity {

    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        ImageView ivSync = findViewById(R.id.im_load);
        ivSync.startAnimation(OtherUntil.rotateAnimation(2000));

        // Built on the main thread, so its callback runs there; the message's what value is never
        // read.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Share controller = new Share(SyncActivity.this);
                controller.putSync(false);
                startActivity(new Intent(SyncActivity.this, MainActivity.class));
                finish();
                return true;
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker opens its own Realm instance, because a Realm instance is tied to the
                // thread that opened it, and closes it before signalling.
                Realm realm = Realm.getDefaultInstance();
                // All deletes and inserts happen in one write transaction.
                realm.beginTransaction();
                RealmResults<ItemThreadMessage> threads = realm.where(ItemThreadMessage.class).findAll();
                if (threads != null) {
                    threads.deleteAllFromRealm();
                }
                RealmResults<ItemMessage> messages = realm.where(ItemMessage.class).findAll();
                if (messages != null) {
                    messages.deleteAllFromRealm();
                }
                // The phone data is read inside the open transaction, after the old rows have been
                // deleted.
                ArrayList<ItemThreadMessage> arrThread = GetSMSInPhone.threadMessage(SyncActivity.this,false);
                ArrayList<ItemMessage> arrContent = GetSMSInPhone.contentMessage(SyncActivity.this);
                if (arrThread != null && arrThread.size() > 0) {
                    for (ItemThreadMessage threadMessage : arrThread) {
                        realm.copyToRealm(threadMessage);
                    }
                }
                if (arrContent != null && arrContent.size() > 0) {
                    for (ItemMessage message : arrContent) {
                        realm.copyToRealm(message);
                    }
                }
                realm.commitTransaction();
                realm.close();
                // Sent only after commit and close, so MainActivity starts on committed data.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }
}
