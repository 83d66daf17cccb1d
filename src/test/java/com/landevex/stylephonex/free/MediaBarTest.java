/*
 * Robolectric tests of the message screen's media bar (camera, gallery, contact, voice, paint and
 * emoji pages), plus BigPaintActivity, ContactActivity and EmojiFragment. setUp points the emoji
 * list preference at an empty temp file, so online packs appear only when a test serves them from
 * a local HttpServer. Started-for-result intents are taken with next and answered through
 * receiveResult. tap and until idle the main looper so lists lay out and background loads land
 * before asserting.
 */
package com.landevex.stylephonex.free;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.NetworkInfo.DetailedState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.landevex.stylephonex.free.adapter.*;
import com.landevex.stylephonex.free.custom.*;
import com.landevex.stylephonex.free.custom.paint.*;
import com.landevex.stylephonex.free.dialog.*;
import com.landevex.stylephonex.free.fragment.*;
import com.landevex.stylephonex.free.fragment.media.*;
import com.landevex.stylephonex.free.item.*;
import com.landevex.stylephonex.free.until.*;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MediaBarTest {
    private static final Uri PHONES = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private Context app;
    private File packs;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        app = RuntimeEnvironment.getApplication();
        // Local emoji packs live here; files a test writes under it become local packs.
        packs = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/.emoji");
        // No online packs unless served.
        emojiList(File.createTempFile("list", "", app.getCacheDir()).toURI().toString());
    }

    /** Gallery, contact, voice and drawing attachments from the media bar; send as MMS. */
    @Test
    public void mmsFromMediaBar() throws Exception {
        AppRun.putSms("inbox", "5550001", "hi", 1000L);
        File png = new File(app.getCacheDir(), "g.png");
        OtherUntil.copy(png(), png);
        put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", png.getPath(), "date_added", "1");
        put(PHONES, "display_name", "Ann", "data1", "5550009");
        MainActivity main = AppRun.firstStart();
        View bar = openThread(main);
        ImageSend send = bar.findViewById(R.id.im_image_sent);
        EditText edt = bar.findViewById(R.id.edt_chat);

        bar.findViewById(R.id.im_camera).performClick();
        RecyclerView rv = bar.findViewById(R.id.rv_bottom);
        // The camera button fills rv_bottom with three items: capture, pick, and an attachable
        // image.
        until(() -> rv.getAdapter().getItemCount() == 3);
        tap(rv, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(main).getAction());
        tap(rv, 1);
        assertEquals(Intent.ACTION_PICK, next(main).getAction());
        tap(rv, 2);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.getChildAt(1).performClick();
        // Child 1 of ImageSend removes the attachment.
        assertNull(send.getBitmap());

        bar.findViewById(R.id.im_store).performClick();
        tap(rv, 2);
        RecyclerView contacts = bar.findViewById(R.id.rv_fragment);
        until(() -> contacts.getAdapter() != null);
        tap(contacts, 0);
        // Tapping a contact puts "(name:number)" into the message box.
        assertEquals("(Ann:5550009)", edt.getText().toString());
        ((ViewPager) bar.findViewById(R.id.vp)).setCurrentItem(0, false); // swiped to the paint page
        tap(rv, 2); // the pager builds the contacts page again: each contact once
        RecyclerView again = bar.findViewById(R.id.rv_fragment);
        until(() -> again.getAdapter() != null);
        assertEquals(1, again.getAdapter().getItemCount());

        edt.setText("");
        // With the box empty, the send button opens the voice recorder.
        bar.findViewById(R.id.im_sent).performClick();
        DialogRecorder rec = (DialogRecorder) ShadowDialog.getLatestDialog();
        rec.findViewById(R.id.tv_record).performClick();
        OtherUntil.copy(new byte[]{1, 2, 3}, (File) field(rec, "file")); // what the microphone heard
        rec.findViewById(R.id.tv_record).performClick();
        // Stopping the recording loads the recorded file's bytes into ImageSend.
        assertArrayEquals(new byte[]{1, 2, 3}, send.getBytes());
        send.getChildAt(1).performClick();

        tap(rv, 0);
        // Long-pressing swatch c6 opens the colour picker; pick sets it to white.
        bar.findViewById(R.id.c6).performLongClick();
        pick(bar);
        bar.findViewById(R.id.rl_open).performClick();
        Intent paint = next(main);
        Activity big = Robolectric.buildActivity(BigPaintActivity.class, paint).setup().get();
        PaintLayout pad = big.findViewById(R.id.paint_layout);
        assertEquals(0xFFFFFFFF, pad.getMyPaint().getColor()); // the edited swatch reaches the big pad
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        big.findViewById(R.id.im_sent_big).performClick();
        shadowOf(main).receiveResult(paint, Activity.RESULT_OK, shadowOf(big).getResultIntent());
        // The drawing returned by BigPaintActivity becomes the attachment, as wide as the pad.
        assertEquals(pad.getWidth(), send.getBitmap().getWidth());

        cm().setNetworkInfo(TYPE_MOBILE, net(false));
        bar.findViewById(R.id.im_sent).performClick();
        until(() -> ShadowToast.showedToast("Not connection mobile data"));
        // With mobile data off, sending shows a toast and keeps the attachment.
        assertNotNull(send.getBitmap());
        cm().setNetworkInfo(TYPE_MOBILE, net(true));
        bar.findViewById(R.id.im_sent).performClick();
        RealmQuery<ItemMessage> mms = Realm.getDefaultInstance().where(ItemMessage.class).equalTo("typeMMS", 1);
        until(() -> mms.findFirst() != null);
        // With data on, the MMS is stored in Realm with typeMMS 1 and type 4, and the attachment
        // is cleared.
        assertEquals(4, mms.findFirst().type);
        assertNull(send.getBitmap());
        bar.findViewById(R.id.c1).performClick(); // the palette would close 3 s later...
        main.onBackPressed(); // ...with the screen gone
        // The palette's delayed close runs after the screen is gone.
        idle(3000);
    }

    /** Offline notice, local and online packs, attaching an emoji, downloading a pack. */
    @Test
    public void emojiPacks() throws Exception {
        byte[] png = png();
        // Two images make "cats" a local pack.
        OtherUntil.copy(png, new File(packs, "cats/a.png"));
        OtherUntil.copy(png, new File(packs, "cats/b.png"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            // Three PNG entries, zipped and served as the "dogs" pack.
            for (char c = 'x'; c <= 'z'; c++) {
                z.putNextEntry(new ZipEntry(c + ".png"));
                z.write(png);
            }
        }
        // Port 0 takes a free port; the base URL is built from the one bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String at = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        serve(server, "list", ("[" + pack("cats", at) + "," + pack("dogs", at) + "]").getBytes());
        serve(server, "dogs.zip", zip.toByteArray());
        serve(server, "t.png", png);
        server.start();
        try {
            emojiList(at + "list");
            AppRun.putSms("inbox", "5550001", "hi", 1000L);
            // With no active network, the emoji page shows its not-connected notice.
            cm().setActiveNetworkInfo(net(false));
            MainActivity main = AppRun.firstStart();
            assertEquals(View.VISIBLE, emojiPage(openThread(main)).findViewById(R.id.tv_not_connect).getVisibility());
            main.onBackPressed();
            cm().setActiveNetworkInfo(net(true));
            View bar = openThread(main);
            View page = emojiPage(bar);
            RecyclerView titles = page.findViewById(R.id.rv_title), grid = page.findViewById(R.id.rv_emoji);
            // "cats" is local and online: listed once, chosen first.
            until(() -> titles.getAdapter().getItemCount() == 2);
            // The grid shows the two local "cats" images.
            assertEquals(2, grid.getAdapter().getItemCount());
            tap(grid, 0);
            ImageSend send = bar.findViewById(R.id.im_image_sent);
            until(() -> send.getBitmap() != null);

            tap(titles, 1);
            // "dogs" is online only, so its grid stays hidden until it is downloaded.
            assertEquals(View.GONE, grid.getVisibility());
            page.findViewById(R.id.im_download).performClick();
            until(() -> grid.getVisibility() == View.VISIBLE);
            // The download unpacks three images, and the title list still holds two packs.
            assertEquals(3, grid.getAdapter().getItemCount());
            assertEquals(2, titles.getAdapter().getItemCount());
        } finally {
            // Stopped in finally, so the server closes even when an assertion fails.
            server.stop(0);
        }
    }

    /** A tapped or picker-edited swatch becomes the brush and the stored choice. */
    @Test
    public void swatchChoiceIsStored() {
        BigPaintActivity big = Robolectric.buildActivity(BigPaintActivity.class).setup().get();
        PaintLayout pad = big.findViewById(R.id.paint_layout);
        big.findViewById(R.id.c3).performClick();
        // Tapping c3 sets the brush to that swatch's colour.
        assertEquals(0xFFF44336, pad.getMyPaint().getColor());
        big.findViewById(R.id.c6).performLongClick();
        pick(big.findViewById(android.R.id.content));
        assertEquals(0xFFFFFFFF, pad.getMyPaint().getColor());

        ArrayList<ItemColor> stored = new Share(app).getArrColor();
        // Share's stored list marks the sixth swatch (c6) chosen and the third (c3) no longer
        // chosen, with the picked white as its colour.
        assertTrue(stored.get(5).isChoose() && !stored.get(2).isChoose());
        assertEquals(0xFFFFFFFF, stored.get(5).getColor());
    }

    /** ContactActivity: search narrows; the tapped contact becomes NewFragment's recipient. */
    @Test
    public void contactSearchAddsRecipient() throws Exception {
        put(PHONES, "display_name", "Ann", "data1", "5550009");
        put(PHONES, "display_name", "Bob", "data1", "5550002");
        AppRun.putSms("inbox", "5550002", "from bob", 1000L);
        MainActivity main = AppRun.firstStart();
        main.findViewById(R.id.im_new).performClick();
        idle(500);
        main.findViewById(R.id.im_add_contact).performClick();
        Intent pick = next(main);
        // im_new opens the new-message screen; its add-contact button starts ContactActivity for a
        // result.
        Activity contact = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        RecyclerView rv = contact.findViewById(R.id.rv_contact);
        until(() -> rv.getAdapter().getItemCount() == 2);
        // By name in any case or by number; nothing typed keeps all.
        String[] texts = {"x", "0009", "", "BO"};
        EditText search = contact.findViewById(R.id.edt_search);
        for (int i = 0; i < 4; i++) {
            search.setText(texts[i]);
            // 300 ms lets the filtered list settle before it is counted.
            idle(300);
            assertEquals(texts[i], new int[]{0, 1, 2, 1}[i], rv.getAdapter().getItemCount());
        }
        tap(rv, 0);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        idle(10);
        // The tapped contact returns as a recipient, the name followed by ", ".
        assertEquals("Bob, ", ((EditText) main.findViewById(R.id.edt_contact)).getText().toString());
        // The recipient's number matches the seeded SMS, so its one message is listed.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_message)).getAdapter().getItemCount());
    }

    /** A local pack is a folder of two or more entries, its thumbnail a file. */
    @Test
    public void packListing() throws Exception {
        // "one" holds a single file, "mixed" a subfolder and a file, and "loose.png" lies bare, so
        // only "mixed" qualifies as a pack.
        for (String f : new String[]{"one/a.png", "mixed/sub/a.png", "mixed/b.png", "loose.png"}) {
            OtherUntil.copy(png(), new File(packs, f));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmojiFragment fragment = new EmojiFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Read through reflection from EmojiFragment's private arrTitle.
        ArrayList<?> titles = (ArrayList<?>) field(fragment, "arrTitle");
        assertEquals(1, titles.size());
        assertEquals(new File(packs, "mixed/b.png").getPath(), ((ItemEmoji) titles.get(0)).getThumb());
        // The grid shows files, not folders.
        RecyclerView grid = host.findViewById(R.id.rv_emoji);
        until(() -> grid.getAdapter().getItemCount() == 1);
    }

    /**
     * Taps the first thread, waits 500 ms for the message list, and returns the MessageFragment's
     * view, or null if none is attached.
     */
    private View openThread(MainActivity main) {
        ((RecyclerView) main.findViewById(R.id.rv_thread)).getChildAt(0).findViewById(R.id.item_thread).performClick();
        idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return f.getView();
        }
        return null;
    }

    private static Intent next(Activity activity) {
        // Taken as for-result, so the intent can be handed back through receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static View emojiPage(View bar) {
        bar.findViewById(R.id.im_store).performClick();
        tap(bar.findViewById(R.id.rv_bottom), 1);
        // The store button, then rv_bottom item 1, opens the emoji page; the parent of rv_title is
        // its root.
        return (View) bar.findViewById(R.id.rv_title).getParent();
    }

    private static void tap(RecyclerView rv, int position) {
        // Idling before the click lays the row out, so its holder exists; idling after runs the
        // click's posted work.
        idle(10);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(10);
    }

    // Picks white (top left) and confirms.
    private static void pick(View root) {
        idle(10);
        // A down event at (0, 0) in the picker.
        root.findViewById(R.id.colorPickerView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        root.findViewById(R.id.tv_done).performClick();
    }

    private ShadowConnectivityManager cm() {
        return shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    private static NetworkInfo net(boolean on) {
        // Arguments are state, type, subtype, available and connected; "on" sets both state and
        // connected.
        return ShadowNetworkInfo.newInstance(on ? CONNECTED : DISCONNECTED, TYPE_MOBILE, 0, true, on);
    }

    private static void until(Callable<Boolean> check) throws Exception {
        AppRun.idleUntil(check);
        // Asserted after idling, so the test fails here if the check still does not hold.
        assertTrue(check.call());
    }

    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    private void emojiList(String link) {
        // commit writes the link synchronously, so it is stored before any activity reads it.
        app.getSharedPreferences("share", 0).edit().putString("emoji_list", link).commit();
    }

    private void put(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        // pairs alternate column and value and must have an even count.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        app.getContentResolver().insert(uri, values);
    }

    private static String pack(String name, String at) {
        // One pack entry in the list JSON: zip link, pack name and thumbnail link.
        return "{\"link_file_data\":\"" + at + name + ".zip\",\"name_emoji\":\"" + name + "\",\"image_thumb_theme\":\"" + at + "t.png\"}";
    }

    private static void serve(HttpServer server, String path, byte[] body) {
        // Each path answers 200 with its fixed body, and close ends the exchange.
        server.createContext("/" + path, x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40x30 bitmap, compressed to PNG bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
