/*
 * Drives a full first start of the app under Robolectric with native graphics, so the views draw
 * real pixels into a bitmap. Phone.install runs before the messages are inserted and before the
 * app starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landevex.stylephonex.free.AppRun;
import com.landevex.stylephonex.free.MainActivity;
import com.landevex.stylephonex.free.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

/**
 * Starts the app on the phone stand-ins (not a test: run it by name, see the README). It puts a
 * few messages into the phone, lets the first-start sync run, prints the threads that the thread
 * list shows and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.install();
        long now = System.currentTimeMillis();
        // Dates are counted back from now: 3600000 ms is one hour, 3000000 ms fifty minutes,
        // 600000 ms ten minutes, and 86400000 × 2 two days. The number ending 0101 gets two
        // messages, one in inbox and one sent.
        AppRun.putSms("inbox", "+15550101", "Are we still on for lunch?", now - 3600_000);
        AppRun.putSms("sent", "+15550101", "Yes, at noon.", now - 3000_000);
        AppRun.putSms("inbox", "+15550199", "Your parcel has shipped.", now - 600_000);
        AppRun.putSms("inbox", "+15550123", "Happy birthday!", now - 86_400_000L * 2);

        // The MainActivity returned here is the one reopened after the sync, not the first one.
        MainActivity activity = AppRun.firstStart();
        View screen = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at 720 × 1280 so that it has a size to draw, the
        // same size as the bitmap below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView rv = activity.findViewById(R.id.rv_thread);
        System.out.println("Threads shown:");
        // getChildCount counts only the rows laid out, so a thread below the 1280-pixel height
        // would not be printed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_name) + " | " + text(row, R.id.tv_content) + " | " + text(row, R.id.tv_date_thread));
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder has to exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    /**
     * A missing view or a view that is not a TextView makes this throw.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
