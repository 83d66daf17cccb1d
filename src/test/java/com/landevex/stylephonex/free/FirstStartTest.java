/*
 * First-start test: three SMS are seeded across two addresses, AppRun.firstStart runs, and the
 * test checks the Share sync flag, the Realm copy and the thread list. The list must have one row
 * per address, newest first, each showing its latest body.
 */
package com.landevex.stylephonex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.until.Share;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Before
    public void setUp() {
        Phone.install();
    }

    /** The first start copies the phone's messages and lists the threads newest first. */
    @Test
    public void syncThenThreadList() throws Exception {
        AppRun.putSms("inbox", "5550001", "old one", 1000L);
        AppRun.putSms("inbox", "5550002", "hello there", 3000L);
        // Dates make the second address newest (3000). The first address's latest message is the
        // sent reply (2000), so its row shows "reply", not "old one".
        AppRun.putSms("sent", "5550001", "reply", 2000L);

        MainActivity activity = AppRun.firstStart();

        // The sync flag reads false once the first start has copied the messages.
        assertFalse(new Share(activity).getSync());
        assertEquals(3, Realm.getDefaultInstance().where(ItemMessage.class).findAll().size());
        RecyclerView rv = activity.findViewById(R.id.rv_thread);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("5550002", row(rv, 0, R.id.tv_name));
        assertEquals("hello there", row(rv, 0, R.id.tv_content));
        assertEquals("reply", row(rv, 1, R.id.tv_content));
    }

    /**
     * Reads a TextView's text from the laid-out row at the given adapter position.
     */
    static String row(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
