/*
 * Shows a compact reply window for one SMS thread, with today's messages and a text box. onCreate
 * opens a Realm instance and passes its own intent to onNewIntent, which marks the thread read,
 * clears its notification and loads the thread and today's messages. If the thread_id extra is
 * missing or the thread is not in Realm, the screen finishes. Sending runs on a worker thread
 * through the klinker Transaction API and then broadcasts START_SMS, while the camera and store
 * buttons hand the thread to MainActivity. An interstitial ad is loaded at start and shown, if
 * ready, before these actions close the window.
 */
package com.landevex.stylephonex.free;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Transaction;
import com.landevex.stylephonex.free.adapter.MessageAdapter;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.MessageHelper;
import com.landevex.stylephonex.free.item.ThreadHelper;
import com.landevex.stylephonex.free.until.GetSMSInPhone;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Settings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

/*
*
* send sms popup
*
* */
public class SentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set from the thread_id extra; -1 means the extra was absent.
     */
    private long threadId;
    private Realm realm;
    private RecyclerView lv;
    private EditText edt;
    private ItemThreadMessage itemThreadMessage;
    private RealmResults<ItemMessage> arr;
    private InterstitialAd mInterstitialAd;
    private Settings settings;
    /**
     * Created on the main thread, so posted runnables run there and can touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent);

        realm = Realm.getDefaultInstance();

        // The first launch goes through the same onNewIntent path as later intents.
        onNewIntent(getIntent());
        // no thread to show, the activity is already finishing
        if (itemThreadMessage == null) {
            return;
        }
        initView();
        initSettings();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fu));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void initSettings() {
        settings = Settings.get(this);
        // An empty MMSC means no APN values are stored yet; ApnUtils fills defaults asynchronously
        // and the callback reloads settings, which only the pre-Lollipop send path reads.
        if (TextUtils.isEmpty(settings.getMmsc())) {
            initApns();
        }
    }

    private void initApns() {
        ApnUtils.initDefaultApns(this, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                settings = Settings.get(SentActivity.this, true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            threadId = intent.getLongExtra("thread_id", -1);
            if (threadId != -1) {
                GetSMSInPhone.readAllThreadMessage(this, threadId);
                // The thread id, cast to int, is used as the id of the notification to remove.
                OtherUntil.removeNotification(this, (int) threadId);
                itemThreadMessage = ThreadHelper.getThreadMessage(realm,threadId);
                if (itemThreadMessage != null) {
                    ThreadHelper.readThread(realm,itemThreadMessage);

                    // Hour, minute, second and ms are zeroed, so the cutoff is today's local
                    // 00:00; at 14:25 it is 00:00 of the same day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)
                            ,calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // When the thread is not found, arr is left unset and the else branch finishes
                    // the activity instead.
                    arr = MessageHelper.getAllMessageToDay(realm,threadId,calendar.getTimeInMillis());
                }else finish();
            } else finish();
        }
    }

    private void initView() {
        TextView tvName = findViewById(R.id.tv_name);
        lv = findViewById(R.id.rv_message);
        edt = findViewById(R.id.edt_chat);
        findViewById(R.id.im_camera).setOnClickListener(this);
        findViewById(R.id.im_store).setOnClickListener(this);
        findViewById(R.id.im_sent).setOnClickListener(this);
        findViewById(R.id.im_close).setOnClickListener(this);

        // The title falls back from contact name to number to app name; a number that is empty but
        // not null is still shown.
        if (itemThreadMessage.name != null && !itemThreadMessage.name.isEmpty()) {
            tvName.setText(itemThreadMessage.name);
        } else if (itemThreadMessage.number != null) {
            tvName.setText(itemThreadMessage.number);
        } else {
            tvName.setText(getResources().getString(R.string.app_name));
        }

        MessageAdapter adapter = new MessageAdapter(arr, true, 0, null);
        lv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lv.setAdapter(adapter);
        // Scrolls to the last item 700 ms after setup, unless onDestroy has dropped it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv.scrollToPosition(arr.size() - 1);
            }
        }, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are dropped before Realm closes, because the delayed scroll reads arr,
        // a Realm result that cannot be used once its Realm is closed. Realm is also closed here
        // when onCreate returned early, since it is opened before that check.
        handler.removeCallbacksAndMessages(null);
        realm.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_camera:
            case R.id.im_store:
                showAds();
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity gets the thread under the same thread_id key this screen was
                // started with.
                intent.putExtra("thread_id", threadId);
                startActivity(intent);
                finish();
                break;
            case R.id.im_sent:
                final String text = edt.getText().toString();
                // An empty text box does nothing: no ad is shown, nothing is sent and the window
                // stays open.
                if (!text.isEmpty()) {
                    showAds();
                    // The number, text and context are captured as finals for the worker thread,
                    // which keeps running after finish() below closes the window.
                    final String num = itemThreadMessage.number;
                    final Context context = this;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.setAddress(num);
                            message.setText(text);
                            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                            // MMSC, proxy and port from the stored settings are passed only below
                            // Lollipop.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                sendSettings.setMmsc(settings.getMmsc());
                                sendSettings.setProxy(settings.getMmsProxy());
                                sendSettings.setPort(settings.getMmsPort());
                            }
                            sendSettings.setUseSystemSending(true);
                            new Transaction(context, sendSettings).sendNewMessage(message, threadId);
                            // START_SMS is broadcast on the worker thread after sendNewMessage
                            // returns.
                            context.sendBroadcast(new Intent("START_SMS"));
                        }
                    }).start();
                    finish();
                }
                break;
            case R.id.im_close:
                showAds();
                finish();
                break;
        }
    }

    private void showAds() {
        // The ad is shown only once it has finished loading; otherwise the action goes ahead
        // without one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
