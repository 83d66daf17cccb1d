/*
 * Drawing panel with a colour bar of seven saved swatches and a send action; it reports drawings
 * and picker touches to a PaintResult listener. onCreate loads the swatch colours and the chosen
 * swatch from Share, and each change writes them back; index i of arrColor matches squeColors[i].
 * A tap picks a swatch. A long press opens the colour picker for that swatch, and Done saves the
 * picked colour into it. Tapping the chosen-colour square shows the bar, and a delayed runnable
 * hides it three seconds after the last action. setPaintResult must be called before
 * onViewCreated, because the listener is handed to PaintLayout there.
 */
package com.landevex.stylephonex.free.fragment.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.landevex.stylephonex.free.BigPaintActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.custom.paint.PaintLayout;
import com.landevex.stylephonex.free.custom.paint.SqueColor;
import com.landevex.stylephonex.free.custom.paint.TvDonePickColor;
import com.landevex.stylephonex.free.item.ItemColor;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.util.ArrayList;
import java.util.Objects;

public class PaintFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private PaintLayout paintLayout;
    private SqueColor sqChoose;
    /**
     * Swatch views for c1 to c7, in the same order as arrColor.
     */
    private SqueColor[] squeColors;
    private ColorPickerView colorPickerView;
    private TvDonePickColor tvDone;
    private LinearLayout llColor;

    private ArrayList<ItemColor> arrColor;
    /**
     * Index of the swatch being edited in the picker. onLongClick sets it and the Done click reads
     * it.
     */
    private int posLongClick;
    private Share share;
    /**
     * Main-thread handler, used only to schedule and cancel the bar-hide runnable.
     */
    private Handler handler;

    private PaintResult paintResult;

    public void setPaintResult(PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws at once if there is no context, rather than failing later inside
        // Share.
        share = new Share(Objects.requireNonNull(getContext()));
        arrColor = share.getArrColor();

        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        paintLayout = view.findViewById(R.id.paint_layout);
        paintLayout.setPaintResult(paintResult);
        paintLayout.setSeekBar(view.findViewById(R.id.sb_size));

        llColor = view.findViewById(R.id.ll_color);
        sqChoose = view.findViewById(R.id.choose_color);
        sqChoose.setChoose(true);
        sqChoose.setOnClickListener(this);

        // arrColor must hold at least seven items, one per swatch, or get(i) throws.
        int[] idCol = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7};
        squeColors = new SqueColor[idCol.length];
        for (int i = 0; i < idCol.length; i++) {
            squeColors[i] = view.findViewById(idCol[i]);
            squeColors[i].setOnClickListener(this);
            squeColors[i].setOnLongClickListener(this);
            squeColors[i].setColor(arrColor.get(i).getColor());
            squeColors[i].setChoose(arrColor.get(i).isChoose());

            // The saved chosen swatch sets both the preview square and the brush colour. If none
            // is chosen, the brush keeps PaintLayout's own colour.
            if (arrColor.get(i).isChoose()) {
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }

        view.findViewById(R.id.rl_open).setOnClickListener(this);
        view.findViewById(R.id.im_paint_sent).setOnClickListener(this);


        // Color picker
        colorPickerView = view.findViewById(R.id.colorPickerView);
        // Moving the picker only tints the Done label and notifies the listener; nothing is saved
        // until Done.
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(ColorEnvelope colorEnvelope) {
                paintResult.onPaintTouch();
                int colorInt = colorEnvelope.getColor();
                // The alpha is dropped, so the colour is opaque. Example: 0x80FF0000 gives red
                // 255, green 0 and blue 0, and Color.rgb returns 0xFFFF0000.
                int red = Color.red(colorInt);
                int blue = Color.blue(colorInt);
                int green = Color.green(colorInt);

                tvDone.setColor(Color.rgb(red, green, blue));
            }
        });

        tvDone = view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_done:
                // Done hides the picker, re-enables and unfades every swatch, and moves the
                // selection to the edited swatch. It stores the new colour in both the view and
                // arrColor before saving the list.
                tvDone.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);

                for (int i = 0; i < squeColors.length; i++) {
                    squeColors[i].setAlpha(1.0f);
                    squeColors[i].setEnabled(true);

                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }

                }

                arrColor.get(posLongClick).setChoose(true);
                squeColors[posLongClick].setChoose(true);
                squeColors[posLongClick].setColor(tvDone.getColor());

                arrColor.get(posLongClick).setColor(tvDone.getColor());

                sqChoose.setColor(tvDone.getColor());
                paintLayout.getMyPaint().setColor(tvDone.getColor());
                share.putArrColor(arrColor);

                // Removing first leaves a single pending hide, so the bar hides three seconds
                // after the last action rather than the first.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
            case R.id.rl_open:
                // Request code 1; any returned image is handled in onActivityResult.
                startActivityForResult(new Intent(getContext(), BigPaintActivity.class), 1);
                break;
            case R.id.im_paint_sent:
                paintResult.onPaintImage(paintLayout.getBitmap());
                break;
            case R.id.choose_color:
                // Shows the bar: the chosen square fades out, the swatch row slides in, and the
                // hide is scheduled three seconds later.
                handler.postDelayed(runnable, 3000);
                OtherUntil.startAnim(getContext(), sqChoose, R.anim.fake_out, true);
                OtherUntil.startAnim(getContext(), llColor, R.anim.v_color_in, false);
                break;
            default:
                // A plain swatch tap. In one pass the old choice is cleared and the swatch whose
                // id matches the tapped view is marked. Its colour then goes to the preview square
                // and the brush.
                for (int i = 0; i < squeColors.length; i++) {
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }

                    if (squeColors[i].getId() == view.getId()) {
                        arrColor.get(i).setChoose(true);
                        squeColors[i].setChoose(true);

                        sqChoose.setColor(arrColor.get(i).getColor());
                        paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
                    }
                }
                share.putArrColor(arrColor);

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
        }
    }

    /**
     * Hides the bar again by reversing the choose_color animations.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            OtherUntil.startAnim(getContext(), sqChoose, R.anim.fake_in, false);
            OtherUntil.startAnim(getContext(), llColor, R.anim.v_color_out, true);
        }
    };

    @Override
    public void onDestroyView() {
        // A pending hide would animate views that are gone, with no context.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    @Override
    public boolean onLongClick(View view) {
        // Cancels the pending hide so the bar stays up while the picker is open; Done schedules it
        // again.
        handler.removeCallbacks(runnable);

        // Every swatch is disabled, so no other tap or long press applies until Done. All but the
        // pressed swatch are faded to 0.3 alpha.
        for (int i = 0; i < squeColors.length; i++) {
            squeColors[i].setEnabled(false);
            if (view.getId() == squeColors[i].getId()) {
                posLongClick = i;
                tvDone.setColor(arrColor.get(i).getColor());
                colorPickerView.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
            } else {
                squeColors[i].setAlpha(0.3f);
            }

        }
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request and result codes are not checked. Any returned intent with a "data" byte
        // array is decoded into a Bitmap and sent like a drawing.
        if (data != null) {
            byte[] dataByte = data.getByteArrayExtra("data");
            if (dataByte != null) {
                Bitmap bitmap = UntilSoundAndImage.byteToBitmap(dataByte);
                paintResult.onPaintImage(bitmap);
            }
        }
    }

              /*******************INTERFACE********************/

    public interface PaintResult {
        /**
         * Called each time the colour picker reports a colour.
         */
        void onPaintTouch();

        /**
         * Receives the drawing from the send button or the image returned by BigPaintActivity.
         */
        void onPaintImage(Bitmap bitmap);

    }


}
