/*
 * Robolectric tests of MainActivity's thread list and the new-message screen. setUp puts three
 * inbox SMS from 5550001 to 5550003 at 1, 2 and 3 s, leaves only the first unread, adds contacts
 * Anna and Bob, starts the app and opens Realm. The asserts show that thread ids 1 to 3 follow
 * those numbers and that rows list newest first, so row 0 is thread 3 and row 2 is thread 1.
 * Swipes are driven with raw touch events and dialogs through ShadowDialog. Each click idles the
 * main looper 500 ms so posted work finishes before the next step.
 */
package com.landevex.stylephonex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevex.stylephonex.free.adapter.ThreadAdapter;
import com.landevex.stylephonex.free.custom.EdtContact;
import com.landevex.stylephonex.free.fragment.MessageFragment;
import com.landevex.stylephonex.free.fragment.NewFragment;
import com.landevex.stylephonex.free.item.ItemContact;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.ThreadHelper;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import phone.Phone;

/** The thread list's actions, a new message and the launch intents, the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest {
    private MainActivity activity;
    private RecyclerView rv;
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        // Numbers 5550001 to 5550003, dated 1000, 2000 and 3000 ms.
        for (int i = 1; i <= 3; i++) AppRun.putSms("inbox", "555000" + i, "m" + i, i * 1000L);
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Marks every SMS read except 5550001's, so only thread 1 is unread.
        resolver().update(Uri.parse("content://sms"), values, "address != '5550001'", null);
        // Each entry is name:number, split at the colon.
        for (String c : new String[]{"Anna:5550001", "Bob:5550002"}) {
            values = new ContentValues();
            values.put("display_name", c.split(":")[0]);
            values.put("data1", c.split(":")[1]);
            resolver().insert(Uri.parse("content://com.android.contacts/data/phones"), values);
        }
        activity = AppRun.firstStart();
        rv = activity.findViewById(R.id.rv_thread);
        // Opened after the app has started and filled Realm.
        realm = Realm.getDefaultInstance();
    }

    /** A swiped row hides and shows its thread's alerts or deletes it; Edit deletes the picked threads. */
    @Test
    public void swipeAndEdit() {
        swipe(0);
        // tv_swipe_1 toggles hide: its label turns from Hide to Show, and the row's marker becomes
        // ic_hide.
        click(row(0, R.id.tv_swipe_1));
        assertTrue(thread(3).hide);
        assertEquals("Show", ((TextView) row(0, R.id.tv_swipe_1)).getText().toString());
        assertEquals(R.drawable.ic_hide, marker(0));
        swipe(0);
        click(row(0, R.id.tv_swipe_1));
        assertFalse(thread(3).hide);
        assertEquals("Hide", ((TextView) row(0, R.id.tv_swipe_1)).getText().toString());
        // Once shown again, the row has no marker.
        assertEquals(View.INVISIBLE, row(0, R.id.v_choose).getVisibility());
        swipe(0);
        // tv_swipe_2 asks to delete; confirming removes thread 3 and leaves two rows.
        click(row(0, R.id.tv_swipe_2));
        confirm(R.id.tv_del);
        assertNull(thread(3));
        assertEquals(2, rv.getAdapter().getItemCount());

        click(activity.findViewById(R.id.tv_edit));
        // After that delete, row 1 is thread 1. Cancel keeps both rows, Delete then removes thread
        // 1, and the delete button hides.
        click(row(1, R.id.item_thread));
        click(activity.findViewById(R.id.tv_delete));
        confirm(R.id.tv_cancel);
        assertEquals(2, rv.getAdapter().getItemCount());
        click(activity.findViewById(R.id.tv_delete));
        confirm(R.id.tv_del);
        assertNull(thread(1));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_delete).getVisibility());
    }

    /** Select mode: a second tap unpicks, a new Edit starts empty, swipe is off; after it, unread wins over hidden. */
    @Test
    public void selectModeAndMarkers() {
        ThreadAdapter adapter = (ThreadAdapter) rv.getAdapter();
        // Threads 1 and 2 are hidden, so rows 2 and 1 would both show ic_hide if nothing else
        // applied.
        ThreadHelper.hideAndShow(realm, thread(1));
        ThreadHelper.hideAndShow(realm, thread(2));
        click(activity.findViewById(R.id.tv_edit));
        swipe(0); // with swipe off the drag ends as a tap: it picks row 0
        assertEquals(0f, row(0, R.id.item_thread).getTranslationX(), 0f);
        // Row 0 was already picked by the swipe, so the tap on row 0 after this one unpicks it,
        // leaving only thread 2 in getArrChoose.
        click(row(1, R.id.item_thread));
        click(row(0, R.id.item_thread));
        assertEquals(Arrays.asList(2L), adapter.getArrChoose());
        assertEquals(R.drawable.view_no_choose, marker(0));
        assertEquals(R.drawable.ic_choose, marker(1));
        // Leaving Edit and entering it again clears the picks.
        click(activity.findViewById(R.id.tv_edit));
        click(activity.findViewById(R.id.tv_edit));
        assertTrue(adapter.getArrChoose().isEmpty());
        assertEquals(R.drawable.view_no_choose, marker(1));
        // Out of select mode, row 0 (thread 3) has no marker and row 1 (hidden thread 2) shows
        // ic_hide. Row 2, thread 1, is hidden but unread and shows the unread marker.
        click(activity.findViewById(R.id.tv_edit));
        assertEquals(View.INVISIBLE, row(0, R.id.v_choose).getVisibility());
        assertEquals(R.drawable.ic_hide, marker(1));
        assertEquals(R.drawable.view_new_message, marker(2));
    }

    /** delThread with a list deletes each listed thread and skips ids that have none. */
    @Test
    public void delThreadList() {
        // 99 matches no thread and is skipped; threads 3 and 1 go, leaving 2.
        ThreadHelper.delThread(realm, realm.where(ItemThreadMessage.class).findAll(), new ArrayList<>(Arrays.asList(3L, 99L, 1L)));
        assertEquals(1, realm.where(ItemThreadMessage.class).findAll().size());
        assertEquals(2L, realm.where(ItemThreadMessage.class).findFirst().threadId);
    }

    /** Suggestions (both numbers of one contact), a contact from ContactActivity, the history of a stored thread, a send to every recipient once. */
    @Test
    public void newMessageToSeveral() throws Exception {
        ContentValues second = new ContentValues();
        second.put("display_name", "Anna");
        second.put("data1", "5550011");
        // A second number for Anna, so "an" matches two rows and Bob none.
        resolver().insert(Uri.parse("content://com.android.contacts/data/phones"), second);
        click(activity.findViewById(R.id.im_new));
        View f = fragment(activity, NewFragment.class).getView();
        RecyclerView suggest = f.findViewById(R.id.rv_contact);
        // The suggestion list fills in the background; the wait ends once it has an adapter.
        AppRun.idleUntil(() -> suggest.getAdapter() != null);
        EditText to = f.findViewById(R.id.edt_contact);
        to.append("an");
        idle();
        assertEquals(2, suggest.getAdapter().getItemCount());
        // Choosing Anna's first number opens that thread's history, its one stored message.
        click(suggest.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView history = f.findViewById(R.id.rv_message);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getItemCount());
        to.append("an");
        idle();
        // The second pick, 5550011, is written as its number, giving "Anna, 5550011, ".
        click(suggest.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Anna, 5550011, ", to.getText().toString());

        click(f.findViewById(R.id.im_add_contact));
        // ContactActivity is started for a result, and its three phone rows load asynchronously.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, asked.intent).setup().get();
        RecyclerView list = contacts.findViewById(R.id.rv_contact);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        idle();
        // Row 2 is Bob's, as the field text then shows. The result is handed back by hand because
        // it is not passed between the activities by itself.
        click(list.findViewHolderForAdapterPosition(2).itemView);
        shadowOf(activity).receiveResult(asked.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("Anna, 5550011, Bob, ", to.getText().toString());
        // With three recipients, the single-thread history is hidden.
        assertEquals(View.GONE, history.getVisibility());

        ((EditText) f.findViewById(R.id.edt_chat)).setText("hello all");
        click(f.findViewById(R.id.im_sent));
        to.setText("5550099, "); // the field changes while the send waits between recipients
        // Waits in real time, up to 30 rounds of 500 ms sleep plus a looper idle, until three
        // copies reach Realm, since the send pauses between recipients.
        for (int i = 0; i < 30 && realm.where(ItemMessage.class).equalTo("body", "hello all").findAll().size() < 3; i++) {
            Thread.sleep(500);
            idle();
        }
        assertEquals(3, realm.where(ItemMessage.class).equalTo("body", "hello all").findAll().size());
        // Sorted by address, the cursor must hold exactly the three chosen numbers, none twice,
        // and not 5550099, which was typed during the send.
        Cursor sent = resolver().query(Uri.parse("content://sms"), new String[]{"address"}, "body = 'hello all'", null, "address");
        assertTrue(sent.moveToNext() && sent.getString(0).equals("5550001") && sent.moveToNext() && sent.getString(0).equals("5550002")
                && sent.moveToNext() && sent.getString(0).equals("5550011") && !sent.moveToNext());
    }

    /** An smsto: SENDTO intent opens NewFragment with the number or its contact; a thread_id extra opens the thread. */
    @Test
    public void launchIntents() throws Exception {
        // %2B decodes to +, so both forms give the same international number.
        assertEquals("+15550009, ", recipients(Uri.parse("smsto:%2B15550009")));
        assertEquals("+15550008, ", recipients(Uri.parse("smsto:+15550008")));
        // 5550002 is Bob's number, so his name is shown instead.
        assertEquals("Bob, ", recipients(Uri.parse("smsto:5550002")));
        // A thread_id extra opens MessageFragment on thread 1, which holds one message.
        MainActivity main = AppRun.start(new Intent(activity, MainActivity.class).putExtra("thread_id", 1L));
        View thread = fragment(main, MessageFragment.class).getView();
        assertEquals(1, ((RecyclerView) thread.findViewById(R.id.rv_message)).getAdapter().getItemCount());
    }

    /** MainActivity asks to become the default SMS app only when it is not. */
    @Test
    public void asksForDefaultSmsApp() {
        // setUp never made the app the default, so it asks; once it is the default, it does not
        // ask.
        assertTrue(askedDefault());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        assertFalse(askedDefault());
    }

    /** The recipient field: chosen contacts give their numbers, typed numbers count as typed, other words do not. */
    @Test
    public void edtContactNumbers() {
        // Built alone with null attributes and linked to bare views, only to see which list it
        // shows.
        EdtContact edt = new EdtContact(activity, null);
        RecyclerView rvMessage = new RecyclerView(activity), rvContact = new RecyclerView(activity);
        edt.setRv(rvMessage, rvContact, new View(activity));
        final ArrayList<String> done = new ArrayList<>(), shown = new ArrayList<>();
        edt.setEdtContactResult(new EdtContact.EdtContactResult() {
            public void textFilter(String text) {}

            public void onShowMessage(String number) {
                shown.add(number);
            }

            public void onDone(ArrayList<String> arrNum) {
                done.clear();
                done.addAll(arrNum);
            }
        });
        // A chosen contact reports its number through onShowMessage and shows the message list.
        edt.setTextContact(new ItemContact("Anna", "5550001"));
        assertEquals(Arrays.asList("5550001"), shown);
        assertEquals(View.VISIBLE, rvMessage.getVisibility());
        // A typed number is kept as typed, while the words Carl and Bo give no number. The contact
        // list shows and the message list hides.
        edt.append("(555) 0100, Carl, Bo");
        assertEquals(Arrays.asList("5550001", "(555) 0100"), done);
        assertEquals(View.VISIBLE, rvContact.getVisibility());
        assertEquals(View.GONE, rvMessage.getVisibility());
        // A contact with an empty name is written as its number and takes the place of the
        // unfinished word Bo.
        edt.setTextContact(new ItemContact("", "5550009"));
        assertEquals("Anna, (555) 0100, Carl, 5550009, ", edt.getText().toString());
        assertEquals(Arrays.asList("5550001", "(555) 0100", "5550009"), done);
        assertEquals(View.GONE, rvContact.getVisibility());
        // Choosing Anna again adds no second 5550001.
        edt.setTextContact(new ItemContact("Anna", "5550001"));
        assertEquals(Arrays.asList("5550001", "(555) 0100", "5550009"), done);
    }

    private String recipients(Uri data) throws Exception {
        View f = fragment(AppRun.start(new Intent(Intent.ACTION_SENDTO, data)), NewFragment.class).getView();
        EditText to = f.findViewById(R.id.edt_contact);
        // The fragment fills the field asynchronously from the intent; the wait ends once it has
        // text.
        AppRun.idleUntil(() -> to.length() > 0);
        return to.getText().toString();
    }

    /** Starts MainActivity and tells whether it asked to become the default SMS app. */
    private boolean askedDefault() {
        AppRun.started(Activity.class);
        AppRun.start(new Intent(activity, MainActivity.class));
        Intent intent;
        boolean asked = false;
        // Drains every started activity from the application's queue, setting asked if any is
        // ACTION_CHANGE_DEFAULT naming this package.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            asked |= Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(intent.getAction())
                    && activity.getPackageName().equals(intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        }
        return asked;
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Lets pending fragment transactions run first, then throws if no fragment of that type is
        // attached.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private ItemThreadMessage thread(long id) {
        return ThreadHelper.getThreadMessage(realm, id);
    }

    private View row(int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private int marker(int position) {
        View v = row(position, R.id.v_choose);
        assertEquals(View.VISIBLE, v.getVisibility());
        // Fails unless the marker is visible, then returns the resource its background drawable
        // came from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void confirm(int button) {
        // Clicks a button in the newest dialog and checks that the click closed it.
        click(ShadowDialog.getLatestDialog().findViewById(button));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A sideways drag from right to left on the row. */
    private void swipe(int position) {
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Down at x 300, moves to 200, 100 and 40, then up at 40, 10 ms apart at the row's mid
        // height: a 260 px drag to the left.
        float[] xs = {300, 200, 100, 40, 40};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0));
        }
        idle();
        // Outside select mode the drag must leave the delete action showing; in select mode swipe
        // is off and this check is skipped.
        if (!((ThreadAdapter) rv.getAdapter()).isChoose()) assertTrue(row(position, R.id.tv_swipe_2).isShown());
    }

    private static android.content.ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static void click(View v) {
        // Fails if the view had no click listener; idling then runs whatever the click posted.
        assertTrue(v.performClick());
        idle();
    }

    private static void idle() {
        // Runs the main looper with its clock advanced 500 ms, so tasks delayed by up to that long
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
