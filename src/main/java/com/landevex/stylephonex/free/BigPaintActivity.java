/*
 * Lets the user draw on a PaintLayout with one of seven saved colour swatches, then returns the
 * drawing to the caller. Swatch colours and the selected swatch come from Share on create, and
 * every change is written back through Share. A tap selects a swatch. A long press opens a colour
 * picker for that swatch and locks the swatches and the canvas until the done button applies the
 * pick. The send button returns the drawing as bytes in the "data" extra with RESULT_OK, and both
 * send and close first show an interstitial ad if one has loaded.
 */
package com.landevex.stylephonex.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.landevex.stylephonex.free.custom.paint.PaintLayout;
import com.landevex.stylephonex.free.custom.paint.SqueColor;
import com.landevex.stylephonex.free.custom.paint.TvDonePickColor;
import com.landevex.stylephonex.free.item.ItemColor;
import com.landevex.stylephonex.free.until.Share;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.util.ArrayList;

public class BigPaintActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, PaintLayout.PaintLayoutResult{
    /**
     * Colour list read from Share whose indexes 0 to 6 line up with squeColors, so it must hold at
     * least seven entries.
     */
    private ArrayList<ItemColor> arrColor;
    private SqueColor[] squeColors;
    private ImageView imSent;
    private PaintLayout paintLayout;
    private ColorPickerView colorPickerView;
    private TvDonePickColor tvDone;
    /**
     * Index of the swatch last long-pressed; tv_done writes the picked colour into this slot. It
     * starts at 0.
     */
    private int posLongClick;
    private Share share;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_paint);
        share = new Share(this);
        arrColor = share.getArrColor();
        initView();
        // The ad is requested once here; showAds shows it only if loading has finished by the time
        // the user leaves.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fu));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void initView(){
        findViewById(R.id.rl_close).setOnClickListener(this);
        paintLayout = findViewById(R.id.paint_layout);
        paintLayout.setSeekBar(findViewById(R.id.sb));
        paintLayout.setPaintLayoutResult(this);
        // Array order sets the index shared with arrColor, so c1 is entry 0 and c7 is entry 6.
        int[] ids = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7};
        squeColors = new SqueColor[ids.length];
        for(int i=0 ; i<ids.length ; i++){
            squeColors[i] = findViewById(ids[i]);
            squeColors[i].setOnClickListener(this);
            squeColors[i].setOnLongClickListener(this);
            squeColors[i].setColor(arrColor.get(i).getColor());
            squeColors[i].setChoose(arrColor.get(i).isChoose());
            // The paint starts in the colour of the chosen entry; if no entry is chosen, the paint
            // keeps PaintLayout's own colour.
            if(arrColor.get(i).isChoose()) paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
        }
        imSent = findViewById(R.id.im_sent_big);
        imSent.setOnClickListener(this);
        colorPickerView = findViewById(R.id.colorPickerView);
        // The listener reads the tvDone field only when a colour is picked, so assigning tvDone a
        // few lines below works as long as no pick fires during setup. tvDone holds the live
        // colour until done is pressed.
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(ColorEnvelope colorEnvelope) {
                tvDone.setColor(colorEnvelope.getColor());
            }
        });
        tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_close:
                showAds();
                onBackPressed();
                break;
            case R.id.im_sent_big:
                showAds();
                Bitmap bitmap = paintLayout.getBitmap();
                Intent intent = new Intent();
                // The drawing goes back to the caller as a byte array under "data".
                intent.putExtra("data", UntilSoundAndImage.bitmapToByte(bitmap));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_done:
                paintLayout.setEnableTouch(true);
                tvDone.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);
                // Undoes the long-press lock: every swatch gets full opacity and is enabled again,
                // and any chosen entry is cleared before the edited slot becomes the only chosen
                // one.
                for(int i=0 ; i<squeColors.length ; i++){
                    squeColors[i].setAlpha(1);
                    squeColors[i].setEnabled(true);
                    if(arrColor.get(i).isChoose()){
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                }
                arrColor.get(posLongClick).setChoose(true);
                squeColors[posLongClick].setChoose(true);
                squeColors[posLongClick].setColor(tvDone.getColor());
                arrColor.get(posLongClick).setColor(tvDone.getColor());
                paintLayout.getMyPaint().setColor(tvDone.getColor());
                // Saves the new colour and selection so the next launch starts with them.
                share.putArrColor(arrColor);
                break;
            default:
                // Any other click is one of the seven swatches. In each pass, clearing runs before
                // the match, so tapping the swatch that is already chosen, say index 2, clears it
                // and then chooses it again, leaving it the only chosen entry.
                for(int i=0 ; i<squeColors.length ; i++){
                    if(arrColor.get(i).isChoose()){
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                    if(squeColors[i].getId() == view.getId()){
                        arrColor.get(i).setChoose(true);
                        squeColors[i].setChoose(true);
                        paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
                    }
                }
                share.putArrColor(arrColor);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Every swatch is disabled so no tap can change the selection while picking; only the
        // pressed one stays fully opaque, and the others fade to 30%.
        for(int i=0 ; i<squeColors.length ; i++){
            squeColors[i].setEnabled(false);
            if(view.getId() == squeColors[i].getId()){
                posLongClick = i;
                tvDone.setColor(arrColor.get(posLongClick).getColor());
                colorPickerView.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
            }
            else{
                squeColors[i].setAlpha(.3f);
            }
        }
        // Drawing stays blocked until tv_done turns it back on, and returning true consumes the
        // long press so no click follows it.
        paintLayout.setEnableTouch(false);
        return true;
    }

    @Override
    public void onShow() {
        imSent.setVisibility(View.VISIBLE);
        imSent.setEnabled(true);
    }

    @Override
    public void onHide() {
        imSent.setVisibility(View.INVISIBLE);
        imSent.setEnabled(false);
    }

    private void showAds() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
