/*
 * Hosts the messaging screens as fragments in R.id.fm, starting with the thread list, unless a
 * stored sync flag sends the user to SyncActivity instead. On a normal start it starts
 * MessageService and ServiceLove, opens a Realm shared through getRealm, asks for overlay
 * permission on API 23 and above, and shows LockActivity when a passcode is enabled. It closes if
 * that lock screen is cancelled. An incoming intent carries either a SENDTO number or a thread_id,
 * and both go to the thread fragment. A run flag in Share is set on create and cleared on destroy.
 */
package com.landevex.stylephonex.free;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.hn.home_lib.service.ServiceLove;
import com.landevex.stylephonex.free.fragment.BaseFragment;
import com.landevex.stylephonex.free.fragment.MessageFragment;
import com.landevex.stylephonex.free.fragment.ThreadFragment;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.service.MessageService;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;

import io.realm.Realm;

import java.net.URLDecoder;

public class MainActivity extends AppCompatActivity{
    private ThreadFragment threadFragment;
    private BaseFragment baseFragment;
    private Realm realm;
    private Share share;

    @Override
    @SuppressLint("BatteryLife")
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments get their thread or number through setters, which a restore can't repeat:
        // a recreated activity (rotation, process restore) starts again from the thread list.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, MessageService.class));
        share = new Share(this);
        // The sync branch creates no Realm or fragment, so realm stays null there and onDestroy
        // checks for that.
        if(share.getSync()){
            startActivity(new Intent(this, SyncActivity.class));
            finish();
        }else{
            realm = Realm.getDefaultInstance();
            threadFragment = new ThreadFragment();
            showFragment(threadFragment, false, 0);
            onNewIntent(getIntent());
            if(Build.VERSION.SDK_INT>=23){
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2);
                }
            }
            share.putFlagActivityRun(true);
            // Request code 1 marks the lock screen, and onActivityResult closes this activity if
            // the lock screen comes back cancelled.
            if(share.isEnablePass()){
                Intent i = new Intent(this, LockActivity.class);
                i.putExtra("key_login", true);
                startActivityForResult(i, 1);
            }
            startService(new Intent(this, ServiceLove.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            if(intent.getAction() != null && intent.getAction().equals("android.intent.action.SENDTO")){
                String phoneNumber = String.valueOf(intent.getData());
                try {
                    // Keeps the text after the last colon of the data URI and URL-decodes it, e.g.
                    // "smsto:%2B123" gives "+123"; a plain "+" stays a plus, not a space.
                    phoneNumber = phoneNumber.substring(phoneNumber.lastIndexOf(":")+1);
                    phoneNumber = URLDecoder.decode(phoneNumber.replace("+", "%2B"), "UTF-8");
                    // A SENDTO number takes priority, and the return skips the thread_id check. If
                    // decoding throws, an "Error" toast shows and thread_id is still tried.
                    threadFragment.setNumberIntent(phoneNumber);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            // A value of -1 means there is no thread to open.
            long thread_id = intent.getLongExtra("thread_id", -1);
            if(thread_id != -1) threadFragment.setNumberIntent(thread_id);
        }
    }

    /**
     * Adds f on top of whatever is in R.id.fm rather than replacing it. Types 1 to 3 pick the
     * enter and pop-exit animations, and any other value uses none. With isBackStack set, back
     * pops f with its pop-exit animation.
     */
    public void showFragment(Fragment f, boolean isBackStack, int type){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (type){
            case 1:
                transaction.setCustomAnimations(R.anim.enter_1, 0, 0, R.anim.exit_1_popup);
                break;
            case 2:
                transaction.setCustomAnimations(R.anim.enter_b2t, 0, 0, R.anim.exit_t2b);
                break;
            case 3:
                transaction.setCustomAnimations(R.anim.enter_t2b, 0, 0, R.anim.exit_b2t);
                break;
            default:break;
        }
        transaction.add(R.id.fm,f);
        if(isBackStack) transaction.addToBackStack(f.getTag());
        transaction.commit();
    }

    /**
     * Opens a conversation above the thread list with the type 1 animation and a back-stack entry,
     * and keeps it as baseFragment for onBack(2).
     */
    public void showContentMessage(ItemThreadMessage itemThreadMessage){
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setThreadMessage(itemThreadMessage);
        showFragment(messageFragment, true, 1);
        baseFragment = messageFragment;
    }

    /**
     * Tells a fragment it is in front again: 1 is the thread list and 2 is the last opened
     * conversation; other values do nothing.
     */
    public void onBack(int backTo){
        switch (backTo){
            case 1:
                threadFragment.onEnter();
                break;
            case 2:
                baseFragment.onEnter();
                break;
        }
    }

    /**
     * The Realm opened in onCreate is null on the sync path and is closed in onDestroy.
     */
    public Realm getRealm(){
        return realm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED && requestCode == 1) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OtherUntil.checkDefaultApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        share.putFlagActivityRun(false);
        if(realm != null) realm.close();
    }
}
