/*
 * Base row for one chat message, built in code rather than from a layout file. init creates the
 * date header, image row, text row, time labels, error icons and retry label, but adds only the
 * date header; a subclass overriding init adds the rest with its own alignment. setItemMessage
 * binds one message: it shows or hides each row, sizes the image, sets the times and error icons,
 * and shows the date header only for ids found in the given list. Touches on the image or text
 * report the view's id to a ViewChildClick listener. startEffect plays the effect for a mode
 * number, either locally or through that listener.
 */
package com.landevex.stylephonex.free.custom.list;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.joooonho.SelectableRoundedImageView;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.custom.DateLayout;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import java.util.ArrayList;

public abstract class MessageView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * These are the image row and the text row. Once a subclass adds them, each holds its content,
     * an error icon and a time label.
     */
    LinearLayout llIm, llTv;
    SelectableRoundedImageView im;
    ImageView imErrorIm, imErrorTv;
    TextContent tvContent;
    TextView tvTime, tvTimeIm, tvTry;
    /**
     * Width of the time column, read from a dimension. Subclasses use it for the rows' resting
     * offset and the swipe clamp.
     */
    int sizeTime;
    /**
     * Current swipe offset, shared with subclasses' spring-back loops.
     */
    float swipeValue;
    ViewChildClick viewChildClick;
    Handler handler;
    DateLayout dateLayout;
    boolean isSample;
    /**
     * Effect mode of the bound message. It stays 0 until setItemMessage runs, and onClick replays
     * it.
     */
    private int typeMode;

    public MessageView(Context context) {
        super(context);
        init();
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    public void init() {
        typeMode = 0;
        isSample = false;
        Share share = new Share(getContext());
        setOrientation(VERTICAL);
        handler = new Handler();
        sizeTime = (int) getResources().getDimension(R.dimen.size_tv_time_message);
        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));

        dateLayout = new DateLayout(getContext());
        addView(dateLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llIm = new LinearLayout(getContext());
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setPadding(0, 0, 0, 5);
        im = new SelectableRoundedImageView(getContext());
        // Fixed ids 1, 2 and 3 let onChildClick tell the image, the text and the retry label
        // apart.
        im.setId(1);
        im.setOnTouchListener(MessageView.this);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setCornerRadiiDP(15, 15, 15, 15);
        im.setOval(false);
        imErrorIm = new ImageView(getContext());
        imErrorIm.setImageResource(R.drawable.ic_error);
        tvTimeIm = new TextView(getContext());
        tvTimeIm.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTimeIm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTimeIm.setGravity(Gravity.CENTER_HORIZONTAL);

        llTv = new LinearLayout(getContext());
        llTv.setPadding(0, 0, 0, 5);
        tvContent = new TextContent(getContext());
        tvContent.setId(2);
        // Caps the text bubble width at 5/9 of the screen width.
        tvContent.getTvContent().setMaxWidth(getResources().getDisplayMetrics().widthPixels * 5 / 9);
        tvContent.setOnTouchListener(MessageView.this);
        tvContent.getTvContent().setTextColor(Color.WHITE);
        // The text size comes from the saved setting in Share and is read only when the row is
        // built.
        tvContent.getTvContent().setTextSize(TypedValue.COMPLEX_UNIT_SP, share.getTextSize());
        imErrorTv = new ImageView(getContext());
        imErrorTv.setImageResource(R.drawable.ic_error);
        tvTime = new TextView(getContext());
        tvTime.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTime.setGravity(Gravity.CENTER_HORIZONTAL);

        tvTry = new TextView(getContext());
        tvTry.setId(3);
        tvTry.setOnClickListener(MessageView.this);
        tvTry.setText(getResources().getString(R.string.tv_try));
        tvTry.setTextColor(getResources().getColor(R.color.color_edit));
        tvTry.setTypeface(tvTry.getTypeface(), Typeface.BOLD);
        tvTry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    public void setItemMessage(ItemMessage itemMessage, ArrayList<Long> listDate) {
        typeMode = itemMessage.typeMode;
        // The text row shows only for a non-null, non-empty body.
        if (itemMessage.body != null && !itemMessage.body.isEmpty()) {
            llTv.setVisibility(VISIBLE);
            tvContent.setText(itemMessage.body, itemMessage.typeMode);
        } else llTv.setVisibility(GONE);

        // typeMMS 0 means no attachment. 1 decodes dataMMS as an image, and any other value shows
        // the sound picture.
        if (itemMessage.typeMMS == 0) {
            llIm.setVisibility(GONE);
        } else {
            llIm.setVisibility(VISIBLE);
            Bitmap bitmap;
            if (itemMessage.typeMMS == 1) {
                bitmap = UntilSoundAndImage.byteToBitmap(itemMessage.dataMMS);
            } else bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_sound);
            int hei = bitmap.getHeight();
            int wid = bitmap.getWidth();
            int needWid = (int) getResources().getDimension(R.dimen.width_mms);
            // Relies on a subclass's init having already added im to a LinearLayout with
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) im.getLayoutParams();
            params.width = needWid;
            // The height keeps the picture's aspect ratio; for example, width_mms 200 and a
            // 400×300 bitmap give 150. Sample rows use a square instead.
            if (!isSample) params.height = needWid * hei / wid;
            else params.height = needWid;
            im.setLayoutParams(params);
            im.setImageBitmap(bitmap);
        }

        // Type 5 shows both error icons; any other type hides them.
        if (itemMessage.type == 5) {
            imErrorTv.setVisibility(VISIBLE);
            imErrorIm.setVisibility(VISIBLE);
        } else {
            imErrorTv.setVisibility(GONE);
            imErrorIm.setVisibility(GONE);
        }

        String time = OtherUntil.longToHour(itemMessage.date);
        tvTime.setText(time);
        tvTimeIm.setText(time);

        // The retry label is hidden for modes 0 and 4 and in sample rows.
        if (itemMessage.typeMode == 0 || isSample || itemMessage.typeMode == 4)
            tvTry.setVisibility(GONE);
        else tvTry.setVisibility(VISIBLE);

        // Only mode 4 keeps the blur; any other mode clears blur left from an earlier binding.
        if (itemMessage.typeMode != 4) {
            tvContent.clearBlur();
        }

        // The date header appears only if this message's id is in listDate. The return skips the
        // hide below.
        for (Long aLong : listDate) {
            if (itemMessage.id == aLong) {
                dateLayout.setDate(itemMessage.date);
                dateLayout.setVisibility(VISIBLE);
                return;
            }
        }
        dateLayout.setVisibility(GONE);
    }

    public void setViewChildClick(ViewChildClick viewChildClick) {
        this.viewChildClick = viewChildClick;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fires for every MotionEvent on the image or text, not just taps. Returning false lets
        // the event continue to the view's normal handling.
        if (viewChildClick != null) viewChildClick.onChildClick(v.getId());
        if (v == tvContent) {
            tvContent.touchMe();
        }

        return false;
    }

    public abstract void onChangeSwipe(float value);

    public abstract void onEnd();

    /**
     * Modes 1 to 3 animate the whole row with YoYo and hide the retry label until the animation
     * ends. Mode 4 blurs the text. Any other value forwards the stored typeMode, not position,
     * along with x and y, to the listener.
     */
    public void startEffect(int position, int x, int y) {
        clearAnimation();
        int size = (int) getResources().getDimension(R.dimen.padding_start_anim_message);

        switch (position) {
            case 1:
                if (!isSample) tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                YoYo.with(Techniques.BounceIn).duration(700).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!isSample) {
                            tvTry.setVisibility(VISIBLE);
                        }
                    }
                }).playOn(MessageView.this);
                break;
            case 2:
                if (!isSample) tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                // The extra padding on start, top and end lasts only while the animation runs. The
                // end callback restores the default bottom-only padding.
                setPadding(size, size, size, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                YoYo.with(Techniques.Tada).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!isSample) {
                            tvTry.setVisibility(VISIBLE);
                        }
                        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                    }
                }).playOn(MessageView.this);
                break;
            case 3:
                if (!isSample) tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                setPadding(size, size, size, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                YoYo.with(Techniques.Pulse).duration(2000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!isSample) {
                            tvTry.setVisibility(VISIBLE);
                        }
                        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                    }
                }).playOn(MessageView.this);
                break;
            case 4:
                tvContent.setBlur();
                break;
            default:
                if (viewChildClick != null) {
                    viewChildClick.onClickEffect(typeMode, x, y);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The retry label is the only view with this click listener. It replays the row's mode
        // with -1 coordinates, meaning no touch point.
        startEffect(typeMode, -1, -1);
    }

    /**
     * Implemented by the row's owner. onClickEffect receives the effects this row does not play
     * itself, and onChildClick receives the id of a touched child.
     */
    public interface ViewChildClick {
        void onClickEffect(int position, int x, int y);

        void onChildClick(int id);
    }
}
