/*
 * Robolectric tests of the settings screen opened from the thread list. Its switches and rows
 * write to Share, the passcode goes through LockActivity for a result, and the ringtone, text-size
 * and reset rows are checked against what the rest of the app then does. setUp stores one inbox
 * SMS, starts MainActivity through AppRun and opens SettingFragment. Tests read values back
 * through the same Share and check each switch by the drawable resource it was built from.
 */
package com.landevex.stylephonex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landevex.stylephonex.free.custom.list.TextContent;
import com.landevex.stylephonex.free.fragment.SettingFragment;
import com.landevex.stylephonex.free.item.ItemSound;
import com.landevex.stylephonex.free.until.Share;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads and writes the stored settings the app uses, so asserts see each click's effect at
     * once.
     */
    private Share share;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        share = new Share(RuntimeEnvironment.getApplication());
        AppRun.putSms("inbox", "5550001", "hello", 1000L);
        main = AppRun.firstStart();
        openSettings();
    }

    private void openSettings() {
        main.findViewById(R.id.im_setting).performClick();
        // Runs the fragment transaction the click posted, so setting() can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View setting() {
        // Null once SettingFragment is gone, which reset checks after the screen closes.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof SettingFragment) return f.getView();
        return null;
    }

    private void click(int id) {
        setting().findViewById(id).performClick();
    }

    private static int drawn(View view, int id) {
        // The resource id the ImageView's current drawable was created from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Sound and vibration switch off; the passcode goes on through LockActivity's set mode and off again; the privacy link opens. */
    @Test
    public void settingsFromThreadList() {
        // Both switches start on, and one click turns each off.
        click(R.id.im_ringtone);
        click(R.id.im_vibrate);
        assertFalse(share.getEnableSound());
        assertFalse(share.getEnableVibrate());
        assertEquals(R.drawable.switch_off, drawn(setting(), R.id.im_vibrate));

        click(R.id.im_lock);
        ShadowActivity.IntentForResult started;
        // Other activities may have been started for a result first; the loop skips them until it
        // reaches the LockActivity intent.
        do started = shadowOf(main).getNextStartedActivityForResult(); while (!LockActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started.intent).setup().get();
        // The same four digits entered twice turn the passcode on.
        LockTest.type(lock, "2468");
        LockTest.type(lock, "2468");
        // The result is not passed between these activities by itself, so LockActivity's result
        // code is handed to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(lock).getResultCode(), null);
        assertTrue(share.isEnablePass());
        assertEquals(R.drawable.switch_on, drawn(setting(), R.id.im_lock));
        // Turning the passcode off needs no LockActivity and empties the stored password.
        click(R.id.im_lock);
        assertFalse(share.isEnablePass());
        assertEquals("", share.getPassword());

        click(R.id.ll_pro);
        Intent view;
        // Skips earlier started activities until the ACTION_VIEW one; only its https scheme is
        // checked.
        do view = shadowOf(main).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals("https", view.getData().getScheme());
    }

    /** Ringtone: raw sounds then Default; the marked row is the one an alert plays; a tap stores and marks at once; play previews. */
    @Test
    public void ringtone() {
        ArrayList<DataSource> played = new ArrayList<>();
        // Records each data source a player is given and lets it prepare and play for 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        click(R.id.ll_ringtone);
        RingtoneActivity ring = Robolectric.buildActivity(RingtoneActivity.class, AppRun.started(RingtoneActivity.class)).setup().get();
        ListView lv = ring.findViewById(R.id.lv_ringtone);
        shadowOf(Looper.getMainLooper()).idle();
        // Three raw sounds, then Default at position 3.
        assertEquals(4, lv.getCount());
        assertEquals("Default", ((ItemSound) lv.getItemAtPosition(3)).getName());
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.im_choose).getVisibility());
        // Plays the alert as a message would. The first source it plays must be row 0's raw
        // resource URI, so row 0 is the stored choice that is marked.
        UntilSoundAndImage.playSoundAndVirate(ring);
        Uri first = Uri.parse("android.resource://" + ring.getPackageName() + "/" + ((ItemSound) lv.getItemAtPosition(0)).getId());
        assertEquals(DataSource.toDataSource(ring, first), played.get(0));

        // The item click stores row 1's id at once; the idle after it lets the list redraw its
        // marks.
        shadowOf(lv).performItemClick(1);
        assertEquals(((ItemSound) lv.getItemAtPosition(1)).getId(), share.getIdSound());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.im_choose).getVisibility());
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.im_choose).getVisibility());
        // Play on row 1 adds a second played source and switches its icon to ic_pause.
        lv.getChildAt(1).findViewById(R.id.im_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, played.size());
        assertEquals(R.drawable.ic_pause, drawn(lv.getChildAt(1), R.id.im_play));
    }

    /** Text size: the bar shows the stored step, the end of a drag stores its size, and message text then uses it. */
    @Test
    public void textSize() {
        click(R.id.ll_text_size);
        TextSizeActivity act = Robolectric.buildActivity(TextSizeActivity.class, AppRun.started(TextSizeActivity.class)).setup().get();
        // The bar first shows step 1, and stopping at step 0 stores 13.
        assertEquals(1, drag(act, 0));
        assertEquals(13, share.getTextSize());
        // A fresh activity without an intent shows the stored 13 as step 0; stopping at step 3
        // then stores 19.
        act = Robolectric.buildActivity(TextSizeActivity.class).setup().get();
        assertEquals(0, drag(act, 0));
        assertEquals(13, share.getTextSize());
        assertEquals(0, drag(act, 3));
        assertEquals(19, share.getTextSize());

        // Done leaves settings, and the first thread is then opened and given a second to load its
        // messages.
        click(R.id.tv_done);
        RecyclerView rv = main.findViewById(R.id.rv_thread);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_thread).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv = main.findViewById(R.id.rv_message);
        TextView text = ((TextContent) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(2)).getTvContent();
        assertEquals("hello", text.getText().toString());
        // 19 is in sp, so the TextView's size in px is 19 times scaledDensity.
        assertEquals(19 * main.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
    }

    /** Drags the size bar to a step; returns the step it showed first. The size is stored only at the end. */
    private int drag(TextSizeActivity act, int step) {
        SeekBar bar = act.findViewById(R.id.seekSize);
        int shown = bar.getProgress(), before = share.getTextSize();
        // Calls the bar's own listener in the order a drag would: start, move, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(step);
        // Moving the bar alone must not store anything.
        assertEquals(before, share.getTextSize());
        drag.onStopTrackingTouch(bar);
        return shown;
    }

    /** Reset: sound and vibration on, passcode off, size 15, the screen closes; reopened, the switches show the stored values. */
    @Test
    public void reset() {
        // Values away from the defaults, so reset has something to restore.
        share.putEnableSound(false);
        share.putEnableVibrate(false);
        share.putEnablePass(true);
        share.putTextSize(19);
        click(R.id.ll_reset);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.getEnableSound());
        assertTrue(share.getEnableVibrate());
        assertFalse(share.isEnablePass());
        assertEquals(15, share.getTextSize());
        // The settings screen has closed.
        assertNull(setting());

        // Changed after reset, so the reopened screen must show the stored value rather than a
        // default.
        share.putEnableVibrate(false);
        openSettings();
        assertEquals(R.drawable.switch_on, drawn(setting(), R.id.im_ringtone));
        assertEquals(R.drawable.switch_off, drawn(setting(), R.id.im_vibrate));
        assertEquals(R.drawable.switch_off, drawn(setting(), R.id.im_lock));
    }
}
