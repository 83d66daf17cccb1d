/*
 * Holds the one attachment the composer will send and shows its preview. setImage stores a bitmap
 * and clears the bytes, and setSound reads a whole file into bytes and clears the bitmap. Either
 * one then shows the row and reports true to ImageSentCallback. onHide, also run by the close
 * button, clears both and reports false. The callback must be set before any of these calls,
 * because show and onHide call it directly.
 */
package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landevex.stylephonex.free.R;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Preview of the attachment waiting to be sent, with a close button. Holds either a bitmap or a
 * sound file's bytes, never both.
 */
public class ImageSend extends LinearLayout implements View.OnClickListener {
    private final ImageView im;
    private Bitmap bitmap;
    private byte[] bytes;
    private ImageSentCallback imageSentCallback;

    public ImageSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        im = new ImageView(context);
        im.setAdjustViewBounds(true);
        // The preview is 120 dp tall, and adjustViewBounds lets its width follow the image's
        // aspect ratio.
        addView(im, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (120 * getResources().getDisplayMetrics().density)));
        ImageView imClose = new ImageView(context);
        imClose.setImageResource(android.R.drawable.ic_delete);
        imClose.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        addView(imClose, params);
    }

    public void setImageSentCallback(ImageSentCallback imageSentCallback) {
        this.imageSentCallback = imageSentCallback;
    }

    /**
     * A gallery file, decoded at a power-of-two fraction so its longer side is at most 1024 px.
     */
    public void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the scaled long side fits: 4000x3000 gives 4000, then
        // 2000, then 1000, so the sample size is 4 and the bitmap 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        setImage(BitmapFactory.decodeFile(path, options));
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        bytes = null;
        im.setImageBitmap(bitmap);
        show();
    }

    public void setSound(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Sized to the file length, so readFully fills it in one call, or throws if the file
            // ends early.
            bytes = new byte[(int) file.length()];
            file.readFully(bytes);
        } catch (IOException e) {
            // After a failed read the previous bitmap stays, and nothing is shown or reported.
            bytes = null;
            return;
        }
        bitmap = null;
        im.setImageResource(R.drawable.im_sound);
        show();
    }

    private void show() {
        setVisibility(VISIBLE);
        imageSentCallback.imageSentCallback(true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Drops the attachment and hides the preview.
     */
    public void onHide() {
        bitmap = null;
        bytes = null;
        im.setImageDrawable(null);
        setVisibility(GONE);
        imageSentCallback.imageSentCallback(false);
    }

    @Override
    public void onClick(View v) {
        onHide();
    }

    public interface ImageSentCallback {
        void imageSentCallback(boolean hasImage);
    }
}
