/*
 * A bottom-panel dialog for one message: it copies the message text to the clipboard, saves its
 * media to external storage, or hands the message back to the caller for deletion. The constructor
 * stores the message, its kind and the callback. onCreate binds the rows and plays the enter
 * animations. Any click, on either row or on the dimmed background, starts the exit animation, and
 * the chosen action runs only when that animation ends. The dialog is then cancelled 100 ms later.
 */
package com.landevex.stylephonex.free.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class CopyDialog extends Dialog implements View.OnClickListener {

    /**
     * Implemented by the owner. It is called only when the delete row is tapped, after the panel
     * has slid out, and receives the same message given to the constructor.
     */
    public interface CopyResult {
        void delMessage(ItemMessage itemMessage);
    }

    private LinearLayout ll;
    private View vBg;
    /**
     * Selects the behaviour: 0 copies the body as text, 2 saves the media as audio, and any other
     * nonzero value saves it as an image.
     */
    private int typeMMS;
    private ItemMessage itemMessage;
    private CopyResult copyResult;

    public CopyDialog(@NonNull Context context, int themeResId, int typeMMS, ItemMessage itemMessage, CopyResult copyResult) {
        super(context, themeResId);
        // A window feature must be requested before content is set, which happens later in
        // onCreate, so it is done here in the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the window background transparent so only the layout's own panel and background
        // view show; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.typeMMS = typeMMS;
        this.itemMessage = itemMessage;
        this.copyResult = copyResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_copy);
        TextView tv =  findViewById(R.id.tv_copy);
        tv.setOnClickListener(this);
        // For media messages the same tv_copy row is relabelled "save"; onClick still matches it
        // by tv_copy and sends it to save().
        if (typeMMS != 0){
            tv.setText(getContext().getResources().getString(R.string.save));
        }
        findViewById(R.id.tv_del).setOnClickListener(this);
        ll = findViewById(R.id.ll_del);
        vBg = findViewById(R.id.v_bg_dialog);
        vBg.setOnClickListener(this);

        // Slides the panel in from the bottom while the background fades in at the same time.
        ll.startAnimation(OtherUntil.anim(ll,AnimationUtils.loadAnimation(getContext(),R.anim.enter_view_bottom),false));
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(), R.anim.fake_in),false));
    }

    @Override
    public void onClick(final View view) {
        // Every click goes through this exit path, so the panel always leaves before anything
        // happens.
        Animation bottomDown = AnimationUtils.loadAnimation(getContext(),R.anim.exit_view_bottom);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the panel hidden once the exit animation has finished.
                ll.setVisibility(View.GONE);
                // A tap on the background matches neither id, so it only closes the dialog.
                if (view.getId() == R.id.tv_del){
                    copyResult.delMessage(itemMessage);
                }else if (view.getId() == R.id.tv_copy){
                    if (typeMMS == 0){
                        // "copied" is only the clip's label; the clipboard content is the message
                        // body as plain text.
                        ClipData myClip = ClipData.newPlainText("copied", itemMessage.body);
                        ClipboardManager clipboard = (ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        Objects.requireNonNull(clipboard).setPrimaryClip(myClip);

                    }else {
                        save();
                    }
                }

                // The cancel is posted 100 ms after the action, on a Handler tied to the thread
                // that delivers the animation callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                },100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll.startAnimation(bottomDown);
        // Fades the background out in parallel with the panel's slide-down.
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(), R.anim.fake_out),true));

    }

    /**
     * Builds the target path from the external storage root, the app_name string and an audio or
     * image subfolder. The file name carries the current millisecond count, so two saves a moment
     * apart get different names, for example "audio" + millis + ".mp3".
     */
    private void save(){
        if (typeMMS == 2){
            String data = Environment.getExternalStorageDirectory()+"/"
                    +getContext().getResources().getString(R.string.app_name)+"/audio";
            File file = new File(data,"audio"+System.currentTimeMillis()+".mp3");
            try {
                // A completed copy shows "Complete" and an IOException shows "Error". The audio
                // branch gives no other feedback.
                OtherUntil.copy(itemMessage.dataMMS,file);
                Toast.makeText(getContext(),"Complete",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getContext(),"Error",Toast.LENGTH_SHORT).show();
            }
        }else {
            String savePath = Environment.getExternalStorageDirectory()+"/"
                    +getContext().getResources().getString(R.string.app_name)+"/image";
            String fName = "img"+System.currentTimeMillis() + ".png";
            // Image branch: the stored bytes are decoded to a Bitmap and passed with the folder
            // and the "img…png" name to saveImage. This branch shows no toast of its own.
            Bitmap bitmap = UntilSoundAndImage.byteToBitmap(itemMessage.dataMMS);
            OtherUntil.saveImage(getContext(),savePath,fName,bitmap);
        }
    }
}
