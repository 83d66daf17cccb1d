/*
 * Draws a contact avatar in one of two modes. setImage tries to decode the photo URI; on success
 * it sets a circular drawable, and onDraw leaves drawing to ImageView. Otherwise it clears the
 * drawable, and onDraw paints a coloured disc with initials or a grey disc with a silhouette.
 * setImage stores the initials and the disc colour in fields, and onDraw reads only that state.
 */
package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Contact avatar: the photo in a circle, else the name's initials on a coloured circle (a
 * silhouette when there is no name).
 */
public class ImageName extends ImageView {
    /**
     * Disc colours; the same name always maps to the same entry through its hash.
     */
    private static final int[] COLORS = {0xFF5C6BC0, 0xFF26A69A, 0xFFEF5350, 0xFFFFA726, 0xFF8D6E63, 0xFF42A5F5};
    /**
     * Shared by both draw modes; it carries the disc colour between setImage and onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public ImageName(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImage(String uriPhoto, String name) {
        Bitmap photo = null;
        if (uriPhoto != null && !uriPhoto.isEmpty()) {
            try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uriPhoto))) {
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // An unreadable photo falls back to the initials.
            }
        }
        RoundedBitmapDrawable drawable = null;
        if (photo != null) {
            drawable = RoundedBitmapDrawableFactory.create(getResources(), photo);
            // Circular clips the photo to the view's round outline, matching the drawn initials
            // disc.
            drawable.setCircular(true);
        }
        setImageDrawable(drawable);
        // First letters of the first and last words, e.g. "Anna Maria Lee" gives "AL".
        String[] words = name == null ? new String[]{""} : name.trim().split("\\s+");
        initials = words[0].isEmpty() ? "" : (words[0].substring(0, 1)
                + (words.length > 1 ? words[words.length - 1].substring(0, 1) : "")).toUpperCase();
        // Name is non-null here, since null gives empty initials; masking the sign bit keeps the
        // hash non-negative, so the index is always 0 to 5.
        paint.setColor(initials.isEmpty() ? Color.GRAY : COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        // Saved because the same Paint turns white for the foreground and must be set back to the
        // disc colour for the next draw.
        int color = paint.getColor();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        // The clip trims the shoulders disc, which reaches past the bottom of the circle, to the
        // round outline.
        canvas.clipPath(circle);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        if (initials.isEmpty()) {
            // Head and shoulders.
            canvas.drawCircle(cx, cy - r * 0.2f, r * 0.35f, paint);
            canvas.drawCircle(cx, cy + r * 0.95f, r * 0.65f, paint);
        } else {
            paint.setTextSize(r * 0.8f);
            // Shifting by half of descent plus ascent centres the glyphs on cy; ascent is
            // negative, so ascent -30 and descent 8 lower the baseline 11 px.
            canvas.drawText(initials, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(color);
    }
}
