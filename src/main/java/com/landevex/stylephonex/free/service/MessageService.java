/*
 * Keeps contact and message-send listeners registered while running, and shows incoming messages
 * as a floating popup over other apps. onCreate registers a contacts content observer, registers
 * the MMS and send receivers at runtime on Android O and later, and builds the overlay window
 * layout. Each start intent that names a message and a thread looks both up in Realm, fills the
 * popup and adds it to the window manager unless Share reports an activity running. The popup goes
 * away after 15 seconds, on a tap, or once a touch scrolls it near its top, which opens the thread
 * in SentActivity.
 */
package com.landevex.stylephonex.free.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.SentActivity;
import com.landevex.stylephonex.free.broadcast.MmsBroadcast;
import com.landevex.stylephonex.free.broadcast.MyContentObserver;
import com.landevex.stylephonex.free.broadcast.MySentReceiver;
import com.landevex.stylephonex.free.custom.ScrollViewExt;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.MessageHelper;
import com.landevex.stylephonex.free.item.ThreadHelper;
import com.landevex.stylephonex.free.until.Share;

import io.realm.Realm;

public class MessageService extends Service implements View.OnClickListener {
    private MyContentObserver contentObserver;
    private RelativeLayout rlPopup;
    private ScrollViewExt scrollView;
    private TextView tvContent;
    private TextView tvName;

    private WindowManager.LayoutParams params;
    private View mView;
    private WindowManager manager;
    /**
     * True while mView is attached to the window manager; it keeps addView from adding twice and
     * onDestroy from removing a detached view.
     */
    private boolean viewHasShow;
    private Handler handler;
    /**
     * Auto-dismiss task, scheduled 15 seconds ahead in addView and cancelled in removeView.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    private MmsBroadcast mmsBroadcast;
    private MySentReceiver mySentReceiver;
    /**
     * Thread of the last started message, reused when the popup opens SentActivity.
     */
    private long threadId;

    /**
     * Last scroll offset reported by the popup's scroll view; update() compares it against 100.
     */
    private int scrollY;
    /**
     * Set by a touch and cleared once SentActivity is launched, so one gesture opens it at most
     * once.
     */
    private boolean flagStartActivityResent;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        contentObserver = new MyContentObserver(this);
        // Passing true for notifyForDescendants makes the observer also hear changes to URIs under
        // CONTENT_URI.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        // These receivers are unregistered under the same version check in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mmsBroadcast = new MmsBroadcast();
            mySentReceiver = new MySentReceiver();
            reBroacast(mmsBroadcast, new String[]{"MMS_RECEIVER"});
            reBroacast(mySentReceiver, new String[]{"START_SMS", "START_MMS", "com.klinker.android.send_message.REFRESH", "com.klinker.android.messaging.MMS_SENT"});
        }
        handler = new Handler();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            mView = inflater.inflate(R.layout.layout_popup, null);
            mView.setOnClickListener(this);
            manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
            // use TYPE_SYSTEM_ERROR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // The popup never takes key focus and lets touches outside it reach the apps below,
            // while keeping the screen on and laying out over the whole screen.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.TRANSLUCENT;
            initView();
        }
    }

    private void initView() {
        scrollView = mView.findViewById(R.id.scroll);
        // scollToBottom only posts its scroll, so the scroll runs after initView returns and
        // rlPopup has been assigned.
        scollToBottom();
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(int l) {
                scrollY = l;
                // Scale falls from 1.07 at offset 0 to 1.0 at an offset of one height_view_scoll.
                // For example, with that dimension at 300 px and l at 150, scale is 1 + 0.5 * 0.07
                // = 1.035.
                float scale = 1 + (1 - l / getResources().getDimension(R.dimen.height_view_scoll)) * 0.07f;
                rlPopup.setScaleY(scale);
                rlPopup.setScaleX(scale);
                // A touch must come first. Once the offset drops under 100, the thread opens once
                // and the popup fades out, and it is removed only when the fade ends.
                if (l < 100 && flagStartActivityResent) {
                    Intent intentResent = new Intent(MessageService.this, SentActivity.class);
                    intentResent.putExtra("thread_id", threadId);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intentResent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentResent);
                    flagStartActivityResent = false;
                    Animation animationScale = AnimationUtils.loadAnimation(MessageService.this, android.R.anim.fade_out);
                    animationScale.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            removeView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rlPopup.startAnimation(animationScale);
                }
            }

            @Override
            public void update() {
                // Offsets of 100 or more snap back to the bottom, so a short pull does not leave
                // the popup part-way scrolled.
                if (scrollY >= 100)
                    scollToBottom();
            }

            @Override
            public void touchDown() {
                if (!flagStartActivityResent) {
                    flagStartActivityResent = true;
                }
            }
        });
        rlPopup = mView.findViewById(R.id.rl_popup);
        mView.findViewById(R.id.imLayoutClose).setOnClickListener(this);
        tvName = mView.findViewById(R.id.tvLayoutName);
        tvContent = mView.findViewById(R.id.tvLayoutContent);
    }

    private void scollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void addView() {
        Share share = new Share(this);
        // viewHasShow blocks a second add of an already attached view, and the Share check keeps
        // the popup hidden while it reports an activity running.
        if (!viewHasShow) {
            if (!share.isActivityRun()) {
                scollToBottom();
                manager.addView(mView, params);
                viewHasShow = true;
                handler.postDelayed(runnable, 15 * 1000);
            }
        }
    }

    private void removeView() {
        // Restores the same flag set built in onCreate before detaching, so the next show starts
        // from it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        manager.removeView(mView);
        viewHasShow = false;
        // Cancelling the timer keeps a leftover dismissal from removing a later popup early.
        handler.removeCallbacks(runnable);
    }

    @Override
    public int onStartCommand(Intent it, int flags, int startId) {
        // The system may pass a null intent when it restarts a service, so the intent is checked
        // before its extras are read.
        if (it != null) {
            long idMessage = it.getLongExtra("key_sms_id", -1);
            threadId = it.getLongExtra("thread_id", -1);
            // -1 is the default for a missing extra, and both ids are needed to find the message.
            if (idMessage != -1 && threadId != -1) {
                Realm realm = Realm.getDefaultInstance();
                ItemThreadMessage itemThreadMessage = ThreadHelper.getThreadMessage(realm, threadId);
                ItemMessage itemMessage = MessageHelper.getMessage(realm, threadId, idMessage);
                // Messages in a hidden thread are looked up but never shown; addMessage reads the
                // items before realm.close().
                if (itemMessage != null && itemThreadMessage != null) {
                    if (!itemThreadMessage.hide)
                        addMessage(itemThreadMessage, itemMessage);
                }
                realm.close();
            }
        }
        return super.onStartCommand(it, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void addMessage(ItemThreadMessage itemThreadMessage, ItemMessage itemMessage) {
        // Falls back to the number when the contact name is empty.
        if (itemThreadMessage.name.isEmpty()) {
            tvName.setText(itemThreadMessage.number);
        } else {
            tvName.setText(itemThreadMessage.name);
        }
        // A null body leaves the previous text in place; typeMMS 0 and 3 show the body, and any
        // other type shows a fixed placeholder.
        if (itemMessage.body != null)
            if (itemMessage.typeMMS == 0 || itemMessage.typeMMS == 3) {
                tvContent.setText(itemMessage.body);
            } else {
                tvContent.setText("This is mms Messenger");
            }
        // Text is updated even when the popup is already showing; addView then does nothing, so
        // the dismissal timer keeps its first deadline.
        addView();
    }

    /**
     * Registers one receiver for every action in act through a single filter.
     */
    private void reBroacast(BroadcastReceiver broadcastReceiver, String[] act) {
        IntentFilter filter = new IntentFilter();
        for (String anAct : act) {
            filter.addAction(anAct);
        }
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup window and its 15 s timer go with the service.
        if (viewHasShow) removeView();
        getContentResolver().unregisterContentObserver(contentObserver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(mmsBroadcast);
            unregisterReceiver(mySentReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // The whole popup and its close icon share this listener, so a tap on either dismisses it.
        removeView();
    }
}
