package com.landevex.stylephonex.free.until;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.landevex.stylephonex.free.MainActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemContact;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemSound;
import com.landevex.stylephonex.free.item.ItemThreadMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Small static helpers: animations, effects, intents, contacts, network, notifications, files.
 */
public class OtherUntil {
    private static final String CHANNEL = "message";

    /**
     * Shows the view when the animation starts and, with hideAtEnd, hides it (GONE) when it ends.
     */
    public static Animation anim(final View view, Animation animation, final boolean hideAtEnd) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAtEnd) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    public static void startAnim(Context context, View view, int animRes) {
        startAnim(context, view, animRes, false);
    }

    public static void startAnim(Context context, View view, int animRes, boolean hideAtEnd) {
        view.startAnimation(anim(view, AnimationUtils.loadAnimation(context, animRes), hideAtEnd));
    }

    // One turn every ms milliseconds, for ever.
    public static Animation rotateAnimation(long ms) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(ms);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    public static int setImage(boolean on) {
        return on ? R.drawable.switch_on : R.drawable.switch_off;
    }

    public static String longToHour(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The effect code "@&" plus one char at the end of a body: "1".."9" give 1..9, "a".."d" give
     * 10..13; no code gives 0.
     */
    public static int getTypeMode(String body) {
        if (body == null || body.length() < 3 || !body.startsWith("@&", body.length() - 3)) return 0;
        char c = body.charAt(body.length() - 1);
        if (c >= '1' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'd') return c - 'a' + 10;
        return 0;
    }

    // The confetti shared by the three screen effects.
    private static ParticleSystem konfetti(KonfettiView view) {
        return view.build()
                .addColors(0xfffce18a, 0xffff726d, 0xffb48def, 0xfff4306d, 0xff5ce1e6)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f));
    }

    // A cone shot upwards from (x, y).
    public static void hinhNon(KonfettiView view, int x, int y) {
        konfetti(view).setDirection(240, 300).setSpeed(4f, 10f).setPosition(x, y).burst(200);
    }

    // Petals falling from the top edge for three seconds.
    public static void hoaRoi(KonfettiView view) {
        float width = view.getResources().getDisplayMetrics().widthPixels;
        konfetti(view).setDirection(60, 120).setSpeed(1f, 4f)
                .setPosition(-50f, width + 50f, -50f, -50f).streamFor(300, 3000L);
    }

    // A round firework burst at (x, y).
    public static void phaoHoa(KonfettiView view, int x, int y) {
        konfetti(view).setDirection(0, 359).setSpeed(1f, 8f).setPosition(x, y).burst(300);
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Opens the dialer with the number; the user places the call.
    public static void callNumber(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    // Adds the number to a new or an existing contact.
    public static void contactEdit(Activity activity, String name, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        activity.startActivity(intent);
    }

    // The result comes back to the fragment with request code 1.
    public static void getPic(Fragment fragment) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    // The thumbnail comes back in the "data" extra with request code 2.
    public static void takePic(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
    }

    // Every phone number in the contacts, by name.
    public static ArrayList<ItemContact> getAllContact(Context context) {
        ArrayList<ItemContact> arr = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) arr.add(new ItemContact(cursor.getString(0), cursor.getString(1)));
            cursor.close();
        }
        return arr;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // MMS goes over the mobile network only.
    public static boolean isMobileDataEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * True when this app is the default SMS app; otherwise asks the user to make it so and gives
     * false.
     */
    public static boolean checkDefaultApp(Context context) {
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) return true;
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.startActivity(intent);
        return false;
    }

    /**
     * One notification per thread (its id is the thread id); tapping it opens the thread.
     */
    public static void initNotification(Context context, ItemMessage message, ItemThreadMessage thread) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT);
            // The sound and vibration are played by playSoundAndVirate as the settings allow.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        int id = (int) thread.threadId;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("thread_id", thread.threadId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String name = thread.name;
        String body = message.body;
        // The effect code is not shown.
        if (getTypeMode(body) != 0) body = body.substring(0, body.length() - 3);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon144)
                .setContentTitle(name == null || name.isEmpty() ? thread.number : name)
                .setContentText(body)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    public static void removeNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(id);
    }

    // Lights the screen for a few seconds.
    public static void turnOnScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "stylephonex:message");
        wakeLock.acquire(3000);
    }

    // The app's raw sounds, named after their files.
    public static ArrayList<ItemSound> listRaw() {
        ArrayList<ItemSound> arr = new ArrayList<>();
        for (Field field : R.raw.class.getFields()) {
            try {
                arr.add(new ItemSound(field.getName(), field.getInt(null), false, false));
            } catch (IllegalAccessException ignored) {
            }
        }
        return arr;
    }

    // Writes the bitmap as PNG to dir/name and tells the user how it went.
    public static void saveImage(Context context, String dir, String name, Bitmap bitmap) {
        try {
            copy(UntilSoundAndImage.bitmapToByte(bitmap), new File(dir, name));
            Toast.makeText(context, "Complete", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    // Writes the bytes to the file, making its folders first.
    public static void copy(byte[] data, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void shareImageFunction(Context context, String path, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }
}
