/*
 * Robolectric tests that seed one SMS/MMS thread into the phone's content provider, start
 * MainActivity through AppRun, and drive the conversation screen. They use taps, MotionEvents
 * aimed at the message list, and idling of the main looper for set times. setUp leaves the
 * activity and its Realm in fields that every test reads. The message list appears 460 ms after
 * the thread tap, so tests that idle for less exercise the state before it is built. The last
 * three tests call MessageHelper, OtherUntil and MyRecyclerView directly instead of going through
 * the screen.
 */
package com.landevex.stylephonex.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.*;
import android.widget.*;

import com.landevex.stylephonex.free.custom.list.*;
import com.landevex.stylephonex.free.item.*;
import com.landevex.stylephonex.free.until.*;

import io.realm.Realm;

import java.io.*;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import phone.Phone;

/** Opening, sending, effects, message actions and info on a thread of received and sent SMS, image and audio MMS; their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class ConversationTest {
    /**
     * The Robolectric application, whose content resolver holds the seeded sms and mms rows.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    Realm realm;
    MainActivity a;
    /**
     * The thread_id of the first seeded SMS, kept as text. putMms files both MMS under it, and
     * openThread uses it as the notification id.
     */
    String thread;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        // Every media source reports a 1000 ms duration and no preparation delay, so the audio MMS
        // can be played in the info test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Noon UTC on two days; SMS and MMS both have ids 1 and 2.
        long day = 1709294400000L;
        AppRun.putSms("inbox", "555", "hello", day);
        // Read right after the first insert, while the provider holds one SMS, so the concatenated
        // column is that single id; putMms needs it next.
        thread = q("content://sms", "thread_id");
        // The seeding order gives the rows the test expects: received text, image MMS a minute
        // later, sent text a day later, then audio MMS a minute after that.
        putMms(day + 60000, "image/png", UntilSoundAndImage.bitmapToByte(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)));
        AppRun.putSms("sent", "555", "hi back", day + 86400000);
        putMms(day + 86460000, "audio/amr", new byte[]{1, 2, 3});
        a = AppRun.firstStart();
        realm = a.getRealm();
    }

    /**
     * Adds an inbox MMS row in the seeded thread, then a part row carrying only the content type,
     * then writes the payload to the cache file named after the part's id.
     */
    void putMms(long date, String ct, byte[] data) throws Exception {
        ContentValues v = new ContentValues();
        v.put("thread_id", thread);
        // The MMS date column is in seconds, unlike SMS dates in milliseconds.
        v.put("date", date / 1000);
        Uri mms = ctx.getContentResolver().insert(Uri.parse("content://mms/inbox"), v);
        // Cleared so the part row does not also get thread_id and date.
        v.clear();
        v.put("ct", ct);
        Uri part = ctx.getContentResolver().insert(Uri.withAppendedPath(mms, "part"), v);
        try (OutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), "part" + part.getLastPathSegment()))) {
            out.write(data);
        }
    }

    /**
     * Joins one column from every row with no separator, so an empty table gives no text and two
     * MMS both read give "11".
     */
    String q(String uri, String column) {
        Cursor c = ctx.getContentResolver().query(Uri.parse(uri), new String[]{column}, null, null, null);
        String s = "";
        while (c.moveToNext()) s += c.getString(0);
        c.close();
        return s;
    }

    /** Taps the thread (listed 460 ms later); gives the top screen. */
    View open(long ms) {
        // With ms of 0 nothing is tapped, which lets the info test read the screen it already
        // navigated to.
        if (ms > 0) ((ViewGroup) a.findViewById(R.id.rv_thread)).getChildAt(0).findViewById(R.id.item_thread).performClick();
        idle(ms);
        return a.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ViewGroup row(View s, int pos) {
        // findViewHolderForAdapterPosition only finds rows that are laid out; the 1500dp-tall
        // screen in @Config gives room for all of them.
        return (ViewGroup) ((RecyclerView) s.findViewById(R.id.rv_message)).findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View row) {
        TextView tv = ((TextContent) row.findViewById(2)).getTvContent();
        // The row's class name (YouView or MeView) comes first, and hidden text reads empty, so an
        // MMS tile row gives "YouView ".
        return row.getClass().getSimpleName() + " " + (tv.isShown() ? tv.getText() : "");
    }

    /** A touch on the message list, dx beside the middle of the view. */
    static void touch(View s, View on, int action, float dx) {
        View rv = s.findViewById(R.id.rv_message);
        int[] p = new int[2], q = new int[2];
        on.getLocationInWindow(p);
        rv.getLocationInWindow(q);
        // Window positions are subtracted to turn the target's centre into list-local coordinates;
        // dx then shifts it sideways. Actions 0, 1 and 2 are MotionEvent down, up and move.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0] - q[0] + on.getWidth() / 2f + dx, p[1] - q[1] + on.getHeight() / 2f, 0));
    }

    /**
     * Down, wait, then up at the same point: 1000 ms makes a long press, 0 a tap.
     */
    static void press(View s, View on, long ms) {
        touch(s, on, 0, 0);
        idle(ms);
        touch(s, on, 1, 0);
    }

    /** Long-presses the view, clicks a button of the message dialog. */
    static void dialog(View s, View on, int button) {
        press(s, on, 1000);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(1000);
    }

    ImageActivity image() {
        // Builds the ImageActivity from the intent that AppRun recorded as started.
        return Robolectric.buildActivity(ImageActivity.class, AppRun.started(ImageActivity.class)).setup().get();
    }

    /** Clicks, waits for the sent SMS in Realm, gives the text sent. */
    String send(View click) throws Exception {
        click.performClick();
        // Waits until Realm holds a type-4 message, then gives the list time to show it.
        AppRun.idleUntil(() -> realm.where(ItemMessage.class).equalTo("type", 4).findFirst() != null);
        idle(500);
        // The shadow SmsManager keeps the last multipart send; joining its parts gives the full
        // text, effect suffix included.
        ShadowSmsManager.TextMultipartParams p = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("555", p.getDestinationAddress());
        return String.join("", p.getParts());
    }

    @Test
    public void openThread() {
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // A notification posted under the thread id, so the test can check that opening the thread
        // removes it.
        nm.notify(Integer.parseInt(thread), new Notification());
        View s = open(500);
        assertEquals("555", ((TextView) s.findViewById(R.id.tv_name)).getText());
        String[] rows = {"YouView hello", "YouView ", "MeView hi back", "YouView "};
        for (int i = 0; i < 4; i++) {
            assertEquals(rows[i], text(row(s, i)));
            // A date header on each day's first message; MMS tiles.
            assertEquals(i % 2 == 0, row(s, i).getChildAt(0).isShown());
            assertEquals(i % 2 == 1, row(s, i).findViewById(1).isShown());
        }
        // Opening marks the thread read in Realm and marks the SMS and both MMS read in the
        // provider.
        assertEquals(1, realm.where(ItemThreadMessage.class).findFirst().read);
        assertEquals("1", q("content://sms/inbox", "read"));
        assertEquals("11", q("content://mms", "read"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        s.findViewById(R.id.im_back).performClick();
        idle(500);
        // Back removes the message screen and shows the thread list again.
        assertNull(a.findViewById(R.id.rv_message));
        assertTrue(a.findViewById(R.id.rv_thread).isShown());
    }

    @Test
    public void sendAndDraft() throws Exception {
        View s = open(500);
        TextView edt = s.findViewById(R.id.edt_chat);
        edt.setText("new text");
        // Sending adds a fifth row, a MeView at position 4, and empties the box.
        assertEquals("new text", send(s.findViewById(R.id.im_sent)));
        assertEquals("MeView new text", text(row(s, 4)));
        assertEquals(0, edt.length());
        edt.setText("later");
        a.onBackPressed();
        idle(500);
        // Text left in the box on back is kept as a type-3 message in Realm.
        assertEquals("later", realm.where(ItemMessage.class).equalTo("type", 3).findFirst().body);
        assertEquals("later", ((TextView) open(500).findViewById(R.id.edt_chat)).getText().toString());
        // Reopening moves the draft back into the box and deletes the type-3 row.
        assertNull(realm.where(ItemMessage.class).equalTo("type", 3).findFirst());
        a.onBackPressed();
        idle(500);
        // Left before its list is built (460 ms): the draft stays for next time.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        a = main.get();
        open(100);
        // Destroying the activity while the screen is still open saves the draft too.
        main.pause().stop().destroy();
        idle(500);
        assertEquals("later", realm.where(ItemMessage.class).equalTo("type", 3).findFirst().body);
    }

    @Test
    public void effects() throws Exception {
        View s = open(500);
        ((TextView) s.findViewById(R.id.edt_chat)).setText("wow");
        // A long click on send shows the effect panel.
        s.findViewById(R.id.im_sent).performLongClick();
        assertTrue(s.findViewById(R.id.rl_action).isShown());
        View me = s.findViewById(R.id.me_view);
        for (int b : new int[]{R.id.im_sent_1, R.id.im_sent_2, R.id.im_sent_3, R.id.im_sent_4}) {
            s.findViewById(b).performClick();
            // Bounce starts unseen, Tada and Pulse pad the bubble, 4 blurs the text.
            assertTrue(me.getAlpha() < 1 || me.getPaddingLeft() > 0
                    || ((TextContent) me.findViewById(2)).getTvContent().getPaint().getMaskFilter() != null);
            // 3000 ms lets each bubble effect finish before the next starts.
            idle(3000);
        }
        ViewGroup page = s.findViewById(R.id.page_view);
        for (int i = 0; i < 6; i++) { // effects 5 to 10
            // Emptied first, so a count of one proves that the chosen effect added exactly one
            // view.
            page.removeAllViews();
            if (i == 0) s.findViewById(R.id.tv_page_action).performClick();
            else ((ViewPager) s.findViewById(R.id.vp_effect)).setCurrentItem(i);
            assertEquals(1, page.getChildCount());
        }
        // Sending from the effect page appends "@&a" to the text, but the thread summary and the
        // row show it without the suffix.
        assertEquals("wow@&a", send(s.findViewById(R.id.im_sent_page)));
        assertEquals("wow", realm.where(ItemThreadMessage.class).findFirst().body);
        assertEquals("MeView wow", text(row(s, 4)));
        View shown = page.getChildAt(0);
        row(s, 4).findViewById(3).performClick();
        // Tapping the row's view with id 3 replays the effect, so the page holds a new view.
        assertNotSame(shown, page.getChildAt(0));
    }

    @Test
    public void messageActions() throws Exception {
        // 100 ms is short of the 460 ms build, so the list is empty when the drag starts.
        View s = open(100), list = s.findViewById(R.id.rv_message);
        // A drag before the list is there.
        touch(s, list, 0, 0);
        touch(s, list, 2, -150);
        // Brings the total past 460 ms, so the rows exist for the dialogs.
        idle(400);
        dialog(s, row(s, 0).findViewById(2), R.id.tv_copy);
        assertEquals("hello", ctx.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // Copying the image and audio tiles saves one file each under Messages on external
        // storage.
        dialog(s, row(s, 1).findViewById(1), R.id.tv_copy);
        dialog(s, row(s, 3).findViewById(1), R.id.tv_copy);
        File ext = new File(Environment.getExternalStorageDirectory(), "Messages");
        assertEquals(1, new File(ext, "image").list().length);
        assertEquals(1, new File(ext, "audio").list().length);

        // A sideways drag slides the times in, then back.
        View me = (View) row(s, 2).findViewById(2).getParent(), you = ((ViewGroup) row(s, 0).findViewById(2).getParent()).getChildAt(1);
        float x = you.getTranslationX(), y = me.getTranslationX();
        touch(s, me, 0, 0);
        touch(s, me, 2, -150);
        assertTrue(me.getTranslationX() < y && you.getTranslationX() < x);
        touch(s, me, 1, -150);
        idle(500);
        // After the up and 500 ms, both views are back where they started, within 0.01.
        assertEquals(y, me.getTranslationX(), 0.01);
        assertEquals(x, you.getTranslationX(), 0.01);

        // Android lets only the default SMS app write to the provider, so the app is made default
        // before the deletes.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(ctx.getPackageName());
        dialog(s, row(s, 3).findViewById(1), R.id.tv_del);
        assertEquals("hellohi back", q("content://sms", "body"));
        // Deleting the audio tile removes MMS 2 and leaves MMS 1.
        assertEquals("1", q("content://mms", "_id"));
        dialog(s, row(s, 2).findViewById(2), R.id.tv_del);
        assertEquals("hello", q("content://sms", "body"));
        // After deleting the sent SMS, Realm still holds the received SMS and the image MMS.
        assertEquals(2, realm.where(ItemMessage.class).findAll().size());

        // A tap on the image tile opens ImageActivity.
        press(s, row(s, 1).findViewById(1), 0);
        ImageActivity im = image();
        assertTrue(im.findViewById(R.id.im).isShown());
        im.findViewById(R.id.im_share).performClick();
        // Share saves another copy into Messages/image and starts a chooser.
        assertEquals(2, new File(ext, "image").list().length);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(im).getNextStartedActivity().getAction());
    }

    @Test
    public void info() {
        // Its own controller, so the activity can be recreated at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        a = main.get();
        open(500).findViewById(R.id.im_info).performClick();
        idle(500);
        // The info screen is now on top; open(0) reads it without tapping.
        View s = open(0);
        assertEquals("555", ((TextView) s.findViewById(R.id.tv_name_info)).getText());
        s.findViewById(R.id.im_call).performClick();
        assertEquals("tel:555", shadowOf(a).getNextStartedActivity().getDataString());
        s.findViewById(R.id.ll_contact).performClick();
        assertEquals("555", shadowOf(a).getNextStartedActivity().getStringExtra("phone"));
        RecyclerView rv = s.findViewById(R.id.rv);
        // One item at first; after tv_file, the first item opens ImageActivity with a play button.
        assertEquals(1, rv.getAdapter().getItemCount());
        s.findViewById(R.id.tv_file).performClick();
        idle(100);
        rv.getChildAt(0).performClick();
        MediaPlayer[] player = new MediaPlayer[1];
        // Must be set before the activity is built, so the player it creates is captured.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ActivityController<ImageActivity> im = Robolectric.buildActivity(ImageActivity.class, AppRun.started(ImageActivity.class)).setup();
        ImageView play = im.get().findViewById(R.id.im_play);
        // Each click swaps the icon: pause, play, pause.
        for (int icon : new int[]{R.drawable.ic_pause, R.drawable.ic_play, R.drawable.ic_pause}) {
            play.performClick();
            assertEquals(icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        }
        im.destroy(); // leaving while it plays stops and frees the player
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        for (boolean hide : new boolean[]{true, false}) {
            s.findViewById(R.id.im_silent).performClick();
            // im_silent toggles the thread's hide flag on, then off.
            assertEquals(hide, realm.where(ItemThreadMessage.class).findFirst().hide);
        }
        // A rotation starts again from one thread list, restoring no screen that needs its thread.
        main.recreate();
        idle(500);
        // After recreation the fragment manager holds only the thread list.
        assertTrue(main.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_thread).isShown());
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void messageHelperQueriesAndDrafts() {
        // id, thread, date, type (3 a draft)
        for (long[] v : new long[][]{{1, 7, 300, 1}, {2, 7, 100, 2}, {3, 7, 200, 3}, {4, 8, 50, 1}}) {
            ItemMessage m = new ItemMessage();
            m.id = v[0];
            m.threadId = v[1];
            m.date = v[2];
            m.type = (int) v[3];
            MessageHelper.putMessage(realm, m);
        }
        String ids = "";
        for (ItemMessage m : MessageHelper.getAllMessageWithThreadId(realm, 7)) ids += m.id;
        // Thread 7 lists its non-draft messages oldest first: id 2 (date 100), then id 1 (date
        // 300). Draft 3 and thread 8 are left out.
        assertEquals("21", ids);
        assertEquals(3, MessageHelper.getMessageDraft(realm, 7).id);
        // Thread 8 has no type-3 message, so there is no draft.
        assertNull(MessageHelper.getMessageDraft(realm, 8));
    }

    @Test
    public void effectCode() {
        String[] bodies = {"hi@&3", "@&a", "x@&d", "@&9", "x@&e", "x@&0", "x@3", "hi@&3 ", "@&", null};
        int[] modes = {3, 10, 13, 9, 0, 0, 0, 0, 0, 0};
        // Expected modes line up with the bodies by index: a single code after a final "@&" gives
        // 3, 10, 13 or 9 as listed, while "e", "0", a lone "@", a trailing space, an empty code
        // and null all give 0.
        for (int i = 0; i < modes.length; i++) assertEquals(bodies[i], modes[i], OtherUntil.getTypeMode(bodies[i]));
    }

    /** MyRecyclerView: a tap within the slop, a long press, a sideways drag, a scroll. */
    @Test
    public void touchDecision() {
        // A bare list with no adapter, so only its touch callback is tested.
        MyRecyclerView rv = new MyRecyclerView(a, null);
        a.setContentView(rv);
        StringBuilder log = new StringBuilder();
        rv.setRecyclerTouchCallBack(new MyRecyclerView.RecyclerTouchCallBack() {
            public void onMove(float dx) { log.append("move").append(dx); }
            public void onUp() { log.append(" up"); }
            public void onAction(boolean tap, boolean hold) { log.append(tap ? "tap " : "").append(hold ? "long " : ""); }
            public void onActionEnd() { log.append(" end"); }
        });
        // Each gesture is {dx, dy, hold ms}: down at (100, 100), wait, then move and up at the
        // offset.
        for (int[] g : new int[][]{{2, 0, 100}, {0, 0, 1000}, {-60, 10, 0}, {10, 60, 0}}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 100, 100, 0));
            idle(g[2]);
            for (int action : new int[]{2, 1}) rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + g[0], 100 + g[1], 0));
        }
        // The tap and the long press log no end. The sideways drag reports one move of -60, then
        // up and end. The vertical scroll logs only end.
        assertEquals("tap long move-60.0 up end end", log.toString());
    }
}
