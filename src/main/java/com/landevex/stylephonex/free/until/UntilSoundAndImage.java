package com.landevex.stylephonex.free.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Static helpers for bitmaps, audio bytes, the alert sound and vibration.
 */
public class UntilSoundAndImage {

    // PNG keeps a drawing's transparent background.
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap byteToBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // Scales the bitmap so that its larger side is size.
    public static Bitmap getResizedBitmap(Bitmap bitmap, int size) {
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    // The bytes in a temporary file for a MediaPlayer, or null when it cannot be written.
    public static File playAudioFromByte(byte[] bytes) {
        try {
            File file = File.createTempFile("audio", ".mp3");
            OtherUntil.copy(bytes, file);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The chosen raw sound (the first one, which RingtoneActivity marks, while none is chosen, or
     * the default notification sound for "Default", 0) and a vibration, each only when the
     * settings allow it.
     */
    public static void playSoundAndVirate(Context context) {
        Share share = new Share(context);
        if (share.getEnableSound()) {
            int id = share.getIdSound();
            if (id == -1) id = OtherUntil.listRaw().get(0).getId();
            Uri uri = id == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    : Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
            MediaPlayer player = MediaPlayer.create(context, uri);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
        if (share.getEnableVibrate()) startVibrate(context);
    }

    public static void startVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(300);
    }
}
