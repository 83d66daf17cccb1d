/*
 * Robolectric tests of the app's incoming-message path. An SMS or MMS broadcast reaches the app's
 * receivers, which store the message in the content provider and Realm, post a notification,
 * vibrate, play a sound, take a wake lock and start MessageService. That service's popups are read
 * off the shadow window manager. Helpers build a real GSM PDU, insert MMS rows with parts, and
 * drain the main looper after every broadcast so the receivers have finished before anything is
 * asserted. The sent-status and quick-reply tests follow outgoing messages from SentActivity and
 * the klinker broadcasts back into Realm.
 */
package com.landevex.stylephonex.free;

import static android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.*;
import android.widget.*;

import com.landevex.stylephonex.free.item.*;
import com.landevex.stylephonex.free.service.MessageService;
import com.landevex.stylephonex.free.until.GetSMSInPhone;
import com.landevex.stylephonex.free.until.Share;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * JUnit builds a new instance for every test, so these fields are set up afresh each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened when the test instance is built, before setUp runs, and shared by the test bodies and
     * the thread() helper.
     */
    private final Realm realm = Realm.getDefaultInstance();

    @Before
    public void setUp() {
        Phone.install();
        // Makes the app the shadow default SMS package for every test here; ThreadActionsTest
        // covers the case where it is not.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /** DELIVER and RECEIVED of one SMS store it once and alert; MessageService pops it up, a tap closes it. */
    @Test
    public void receiveSms() {
        List<MediaPlayer> played = new ArrayList<>();
        // Every data source gets a 1000 ms duration and no preparation delay, so the player the
        // alert builds can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each MediaPlayer as it is created, so played.get(0) is the alert's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        // The same PDU arrives under both actions. The counts below show it is stored once in the
        // provider and once in Realm, and notified once.
        receive(SMS_DELIVER_ACTION, "5550001", "Hi there");
        receive(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, "5550001", "Hi there");

        assertEquals(1, GetSMSInPhone.contentMessage(app).size());
        assertEquals(1, realm.where(ItemMessage.class).findAll().size());
        assertEquals("Hi there", thread().body);
        assertEquals(1, shadowOf(notes()).size());
        // 300 is the vibration length in ms that the alert asked for; receiveMms expects 0 once
        // vibration is off in Share.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(played.get(0).isPlaying());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        // Built from the intent the receiver started. getNextStartedService takes that intent off
        // the queue, so a second call would see the next one.
        MessageService ms = service();
        View popup = popups(ms).get(0);
        assertEquals("5550001", text(popup, R.id.tvLayoutName));
        assertEquals("Hi there", text(popup, R.id.tvLayoutContent));
        // A tap on the popup itself removes its view from the window manager.
        popup.performClick();
        assertTrue(popups(ms).isEmpty());
    }

    /** A downloaded MMS makes MmsBroadcast store the newest inbox MMS with its text and image, then alerts (vibration off here). */
    @Test
    public void receiveMms() throws Exception {
        // Vibration is turned off in Share, so the vibrator below reports 0 ms.
        new Share(app).putEnableVibrate(false);
        // MMS dates are in seconds: 1000 here. newestByBox shows 5 s read back as 5000 ms.
        putMms("inbox", "5550002", "Look", "image/png", new byte[]{1, 2}, 1000);
        // klinker's download of the MMS ends in MmsDownloadedReceiver, which sends MMS_RECEIVER.
        new com.landevex.stylephonex.free.broadcast.MmsDownloadedReceiver().onMessageReceived(app, null);
        idle();
        ItemMessage item = realm.where(ItemMessage.class).findFirst();
        // The body comes from the text part, and typeMMS is 1 for the image/png part (audio/amr
        // gives 2 in newestByBox). dataMMS[1] is the second byte written to the image part, 2.
        assertEquals("Look 1 2", item.body + " " + item.typeMMS + " " + item.dataMMS[1]);
        assertEquals(1, shadowOf(notes()).size());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        MessageService ms = service();
        // For an MMS the popup shows this fixed text, not the message body.
        assertEquals("This is mms Messenger", text(popups(ms).get(0), R.id.tvLayoutContent));
        ms.onDestroy(); // the popup goes with the service
        assertTrue(popups(ms).isEmpty());
    }

    /** MMS_SENT marks the MMS sent in Realm and phone; REFRESH takes the SMS type, a failure shows the error icon. */
    @Test
    public void sentStatus() throws Exception {
        // An outbox MMS dated now, in seconds as the MMS rows are dated.
        putMms("outbox", "5550007", "Pic", "image/png", new byte[]{1}, System.currentTimeMillis() / 1000);
        // START_MMS is sent before the inbox MMS below is added, and MMS_SENT after it.
        broadcast("START_MMS");
        // An MMS received while it is sent stays received.
        putMms("inbox", "5550008", "In", "image/png", new byte[]{2}, System.currentTimeMillis() / 1000 + 1);
        broadcast("com.klinker.android.messaging.MMS_SENT");
        // The first Realm message, the outgoing MMS, is now type 2. Types follow Telephony's
        // message types: 1 inbox, 2 sent, 5 failed.
        assertEquals(2, realm.where(ItemMessage.class).findFirst().type);
        // Null means no MMS is left in the outbox, while the newest MMS of any box is the inbox
        // one, still type 1.
        assertNull(GetSMSInPhone.getNewMms(app, "outbox"));
        assertEquals(1, GetSMSInPhone.getNewMms(app, "").type);

        // The phone gives this SMS the MMS's id, 1: its status lands on the SMS alone.
        Uri sms = AppRun.putSms("outbox", "5550007", "Out", System.currentTimeMillis());
        broadcast("START_SMS");
        // Marks the SMS failed, type 5, in the provider only; REFRESH must copy that status into
        // Realm.
        ContentValues v = new ContentValues();
        v.put("type", 5);
        app.getContentResolver().update(sms, v, null, null);
        broadcast("com.klinker.android.send_message.REFRESH");
        ItemMessage out = realm.where(ItemMessage.class).equalTo("body", "Out").findFirst();
        assertEquals(5, out.type);
        // The MMS that shares id 1 keeps its sent status.
        assertEquals(2, realm.where(ItemMessage.class).equalTo("body", "Pic").findFirst().type);
        // Position 1 of the thread's list must show exactly one visible ic_error icon for the
        // failed send.
        SentActivity a = sent(new Intent().putExtra("thread_id", out.threadId));
        RecyclerView rv = a.findViewById(R.id.rv_message);
        assertEquals(1, errorIcons(rv.findViewHolderForAdapterPosition(1).itemView));
    }

    /** SentActivity lists today's messages, replies by SMS, camera opens MainActivity there; close or no thread_id finish it. */
    @Test
    public void quickReply() throws Exception {
        // 172_800_000 ms is two days before now, so this message is not from today. SentActivity
        // lists only the new one, as the item count of 1 shows.
        AppRun.putSms("inbox", "5550006", "old", System.currentTimeMillis() - 172_800_000L);
        // Puts the old SMS into Realm so the thread already has history when the new message
        // arrives.
        MessageHelper.putMessage(realm, GetSMSInPhone.getNewSms(app, "inbox"));
        receive(SMS_DELIVER_ACTION, "5550006", "Hi");
        // thread_id is taken from the intent the receiver started for MessageService, or -1 if it
        // carries none.
        Intent open = new Intent(app, SentActivity.class).putExtra("thread_id", shadowOf(app).getNextStartedService().getLongExtra("thread_id", -1));
        SentActivity a = sent(open);
        assertEquals("5550006", text(a.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_message)).getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.edt_chat)).setText("Reply");
        // The send click finishes the activity at once, while the message reaches Realm later;
        // hence the idleUntil wait.
        a.findViewById(R.id.im_sent).performClick();
        assertTrue(a.isFinishing());
        AppRun.idleUntil(() -> realm.where(ItemMessage.class).equalTo("body", "Reply").findFirst() != null);
        // The reply went out as a multipart send whose first part holds the whole short text.
        ShadowSmsManager.TextMultipartParams sentSms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("Reply", sentSms.getParts().get(0));
        // The phone reports the send: SmsSentReceiver marks it sent and its REFRESH reaches Realm.
        sentSms.getSentIntents().get(0).send(android.app.Activity.RESULT_OK);
        AppRun.idleUntil(() -> realm.where(ItemMessage.class).equalTo("body", "Reply").findFirst().type == 2);
        assertEquals(2, realm.where(ItemMessage.class).equalTo("body", "Reply").findFirst().type);

        // Each check builds a fresh activity, since the previous one is finishing.
        a = sent(open);
        a.findViewById(R.id.im_camera).performClick();
        // The camera button starts MainActivity with the same thread id and finishes SentActivity.
        assertEquals(open.getLongExtra("thread_id", 0), AppRun.started(MainActivity.class).getLongExtra("thread_id", -1));
        assertTrue(a.isFinishing());
        a = sent(open);
        a.findViewById(R.id.im_close).performClick();
        assertTrue(a.isFinishing());
        // With no intent there is no thread_id, and the activity finishes during setup.
        assertTrue(sent(null).isFinishing());
    }

    /** A contacts change seen by MessageService's observer renames the threads. */
    @Test
    public void contactChange() {
        receive(SMS_DELIVER_ACTION, "5550003", "Yo");
        // MessageService has to be running so its contacts observer is registered before the
        // insert.
        service();
        ContentValues v = new ContentValues();
        v.put("display_name", "Ann");
        // The contact is stored with a dash while the sender is 5550003; the rename shows the
        // match ignores the dash.
        v.put("data1", "555-0003");
        v.put("photo_uri", "content://photo/1");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        // Lets the change notification reach the observer so its update runs.
        idle();
        ItemThreadMessage t = thread();
        assertEquals("Ann content://photo/1", t.name + " " + t.uriPhoto);
    }

    /** Popup: none over the app or for a hidden thread; closed by its button or after 15 s; a drag up opens SentActivity. */
    @Test
    public void popupRules() {
        receive(SMS_DELIVER_ACTION, "5550004", "One");
        Intent start = shadowOf(app).getNextStartedService();
        // While the app's activity is flagged as running, a start command adds no popup.
        new Share(app).putFlagActivityRun(true);
        MessageService ms = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1).get();
        assertTrue(popups(ms).isEmpty());
        new Share(app).putFlagActivityRun(false);
        // With the flag cleared, startId 2 shows the popup, and imLayoutClose then removes it.
        ms.onStartCommand(start, 0, 2);
        popups(ms).get(0).findViewById(R.id.imLayoutClose).performClick();
        assertTrue(popups(ms).isEmpty());

        ms.onStartCommand(start, 0, 3);
        // Advances Robolectric's clock 15 s; idle then runs the popup's timeout and it closes.
        SystemClock.sleep(15_000);
        idle();
        assertTrue(popups(ms).isEmpty());

        // hideAndShow toggles the thread's hide flag. While the thread is hidden, a new message
        // posts no notification and the service shows no popup.
        ThreadHelper.hideAndShow(realm, thread());
        // Clears the earlier notification so the count below covers only message Two.
        notes().cancelAll();
        receive(SMS_DELIVER_ACTION, "5550004", "Two");
        assertEquals(0, shadowOf(notes()).size());
        Intent second = shadowOf(app).getNextStartedService();
        ms.onStartCommand(second, 0, 4);
        assertTrue(popups(ms).isEmpty());

        // Toggles hide back, so the same intent now brings the popup.
        ThreadHelper.hideAndShow(realm, thread());
        ms.onStartCommand(second, 0, 5);
        View scroll = popups(ms).get(0).findViewById(R.id.scroll);
        // A touch down followed by a 50 px scroll on the popup's scroll view counts as the drag up
        // that opens SentActivity.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        scroll.scrollTo(0, 50);
        // Both messages came from 5550004, so the started SentActivity carries the same thread id
        // as the first intent.
        assertEquals(start.getLongExtra("thread_id", 0), AppRun.started(SentActivity.class).getLongExtra("thread_id", -1));
    }

    /** getNewSms/getNewMms give the newest of the box ("" any), MMS with text and audio. */
    @Test
    public void newestByBox() throws Exception {
        // SMS dates are in ms. "in old" is inserted second but dated earlier, so the newest is
        // picked by date, not by insert order.
        AppRun.putSms("inbox", "5550005", "in new", 2000L);
        AppRun.putSms("inbox", "5550005", "in old", 1000L);
        AppRun.putSms("outbox", "5550005", "out", 3000L);
        assertEquals("in new", GetSMSInPhone.getNewSms(app, "inbox").body);
        // "" searches every box, and there the outbox SMS at 3000 is newest.
        assertEquals("out", GetSMSInPhone.getNewSms(app, "").body);
        assertNull(GetSMSInPhone.getNewMms(app, "inbox"));
        // The inbox MMS dated 5 s reads back as 5000 ms, and its audio/amr part gives typeMMS 2.
        putMms("inbox", "5550005", "a", "audio/amr", new byte[]{9}, 5);
        putMms("outbox", "5550005", "b", "image/png", new byte[]{8}, 9);
        ItemMessage mms = GetSMSInPhone.getNewMms(app, "inbox");
        assertEquals("a 2 5000", mms.body + " " + mms.typeMMS + " " + mms.date);
        assertEquals("b", GetSMSInPhone.getNewMms(app, "").body);
    }

    /** updateThreadMessage keeps name, number, photo and hide. */
    @Test
    public void updateThreadKeepsContact() {
        ThreadHelper.updateThreadMessage(realm, new ItemThreadMessage("555", "old", "photo", "Bo", 1, 7, 7, 1, 0, true));
        // Same thread as above, but with a new number, a null photo and an empty name. The stored
        // thread takes body, date, read and attach flags from this item yet keeps name Bo, number
        // 555, the photo and hide from the first, and no second row appears.
        ThreadHelper.updateThreadMessage(realm, new ItemThreadMessage("999", "new", null, "", 2, 7, 7, 0, 1, false));
        ItemThreadMessage t = thread();
        assertEquals(1, realm.where(ItemThreadMessage.class).findAll().size());
        assertEquals("new 2 0 1 Bo 555 photo true", t.body + " " + t.date + " " + t.read + " " + t.hasAttach + " "
                + t.name + " " + t.number + " " + t.uriPhoto + " " + t.hide);
    }

    private void receive(String action, String from, String body) {
        // The standard SMS broadcast extras: an array of PDUs under "pdus" and their encoding
        // under "format". idle lets the queued broadcast run its receivers before the caller
        // asserts.
        app.sendBroadcast(new Intent(action).putExtra("pdus", new Object[]{pdu(from, body)}).putExtra("format", "3gpp"));
        idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private ItemThreadMessage thread() {
        // Tests here create one thread only, so the first row is the thread under test.
        return realm.where(ItemThreadMessage.class).findFirst();
    }

    private static SentActivity sent(Intent intent) {
        // setup() takes the activity through create, start and resume to a visible window; a null
        // intent gives it no thread_id.
        return Robolectric.buildActivity(SentActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MessageService service() {
        // Consumes the next started-service intent and runs onCreate and onStartCommand with flags
        // 0 and startId 1.
        return Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    private NotificationManager notes() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<View> popups(MessageService ms) {
        // The views the service added to its window manager, that is, its popups; an empty list
        // means none is shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(ms.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int errorIcons(View v) {
        // Counts this view if it is a shown ImageView whose drawable came from ic_error. isShown
        // needs the view and all its ancestors to be visible and attached.
        int n = v instanceof ImageView && v.isShown() && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_error ? 1 : 0;
        // Adds the counts of all children, so the whole tree under v is walked.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += errorIcons(((ViewGroup) v).getChildAt(i));
        return n;
    }

    private void putMms(String box, String from, String text, String type, byte[] data, long sec) throws Exception {
        ContentValues v = new ContentValues();
        // The sender's thread id, created if the address is new, so the MMS joins that thread.
        v.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, from));
        v.put("date", sec);
        // The insert returns the new MMS row's Uri, and appending /part gives the Uri its parts go
        // under.
        Uri parts = Uri.parse(app.getContentResolver().insert(Uri.parse("content://mms/" + box), v) + "/part");
        v = new ContentValues();
        v.put("ct", "text/plain");
        v.put("text", text);
        app.getContentResolver().insert(parts, v);
        v = new ContentValues();
        v.put("ct", type);
        // The second part carries only the content type. Its bytes go to a cache file named part
        // plus the new part's id, and the dataMMS asserted above holds those bytes.
        Files.write(new File(app.getCacheDir(), "part" + ContentUris.parseId(app.getContentResolver().insert(parts, v))).toPath(), data);
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, the sender, 7-bit text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Semi-octet address: an odd digit count is padded with F, so 5550001 becomes 5550001F.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        // SMSC length 0, first octet 4, the address length in digits, then address type 0x81.
        for (int b : new int[]{0, 4, from.length(), 0x81}) o.write(b);
        // Each digit pair is written swapped: 55, 50, 00 and 1F become bytes 0x55, 0x05, 0x00 and
        // 0xF1.
        for (int i = 0; i < d.length(); i += 2) o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        // Protocol id 0, data coding 0 for the GSM 7-bit alphabet, seven timestamp octets, then
        // the text length in septets.
        for (int b : new int[]{0, 0, 0x42, 0x10, 0x20, 0x30, 0x40, 0x50, 0, text.length()}) o.write(b);
        // Rounds the bit count up to whole bytes: 8 characters take 56 bits, 7 bytes; 2 take 14
        // bits, (14 + 7) / 8 = 2 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7, c = text.charAt(i);
            // Each character's 7 bits start at bit i*7; the compound |= on a byte drops the bits
            // that overflow it.
            packed[bit / 8] |= c << (bit % 8);
            // At a start offset of 2 to 7 the character runs past this byte, and its high bits go
            // to the next; at 0 or 1 it fits. For "Hi", H at bit 0 gives 0x48, and i at bit 7
            // makes byte 0 0xC8 and byte 1 0x34.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= c >> (8 - bit % 8);
        }
        o.write(packed, 0, packed.length);
        return o.toByteArray();
    }
}
