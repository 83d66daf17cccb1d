/*
 * Tests LockActivity in both modes. When MainActivity starts with a passcode enabled in Share, it
 * launches LockActivity for a result with key_login set. Started with no intent, LockActivity sets
 * a new code instead. Results are fed back to MainActivity by hand through the shadow. type clicks
 * digit buttons, then idles one second so delayed work after the last digit runs.
 */
package com.landevex.stylephonex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.landevex.stylephonex.free.until.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private Share share;

    @Before
    public void setUp() {
        Phone.install();
        share = new Share(RuntimeEnvironment.getApplication());
        // Writes false to the Share sync flag before each test.
        share.putSync(false);
    }

    /** With a passcode on, the start asks for it; wrong digits shake, vibrate and clear, the right ones unlock. */
    @Test
    public void passcodeAtStart() {
        share.putPassword("1234");
        share.putEnablePass(true);
        MainActivity main = AppRun.start(new Intent());
        // The intent MainActivity launched; key_login true marks the unlock at start.
        Intent intent = AppRun.started(LockActivity.class);
        assertTrue(intent.getBooleanExtra("key_login", false));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();

        type(lock, "1243");
        Vibrator vibrator = (Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertFalse(lock.isFinishing());
        // A wrong code vibrates for 300 ms, keeps the lock open and resets the display to four
        // blanks.
        assertEquals(" _  _  _  _ ", ((TextView) lock.findViewById(R.id.tv_pass)).getText().toString());

        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Feeding RESULT_OK back leaves MainActivity running.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
    }

    /** Back on the start lock closes the app. */
    @Test
    public void backClosesApp() {
        share.putPassword("1234");
        share.putEnablePass(true);
        MainActivity main = AppRun.start(new Intent());
        Intent intent = AppRun.started(LockActivity.class);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        type(lock, "12");
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        // Back finishes the lock, and its result code, passed to MainActivity, finishes that too.
        shadowOf(main).receiveResult(intent, shadowOf(lock).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    /** Set mode: the code is asked twice; a mismatch asks for the second entry again and stores nothing. */
    @Test
    public void setModeEnterTwice() {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        TextView title = lock.findViewById(R.id.tv_pass_title);
        type(lock, "2468");
        assertEquals("Re-enter Passcode", title.getText().toString());
        type(lock, "2467");
        assertEquals("These passwords don't match.", ShadowToast.getTextOfLatestToast());
        // The mismatch stores no passcode.
        assertEquals("", share.getPassword());
        assertFalse(lock.isFinishing());
        type(lock, "2468");
        assertEquals("2468", share.getPassword());
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    static void type(LockActivity lock, String digits) {
        int[] ids = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        // c - '0' turns each digit character into an index into ids.
        for (char c : digits.toCharArray()) lock.findViewById(ids[c - '0']).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
