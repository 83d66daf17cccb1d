package com.landevex.stylephonex.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as the phone would: puts messages into the phone stand-ins, follows the intents
 * that the activities start, and lets the main looper run.
 */
public final class AppRun {
    private AppRun() {
    }

    public static Uri putSms(String box, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), values);
    }

    /** The newest started intent for the given activity, or null; other started intents are dropped. */
    public static Intent started(Class<? extends Activity> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }

    /** Lets the main looper run until the check holds, for work that a worker thread hands back. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 1000 && !check.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first start: MainActivity hands over to SyncActivity, whose copy reopens MainActivity. */
    public static MainActivity firstStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(SyncActivity.class, started(SyncActivity.class)).setup();
        final Intent[] main = new Intent[1];
        idleUntil(() -> (main[0] = started(MainActivity.class)) != null);
        return start(main[0]);
    }

    public static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
