/*
 * A confirmation dialog with cancel and delete rows that tells its caller only about a confirmed
 * delete. It follows the same flow as the copy dialog: enter animations in onCreate, and on any
 * click an exit animation whose end runs the action, followed by a cancel 100 ms later.
 */
package com.landevex.stylephonex.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.until.OtherUntil;

import java.util.Objects;

public class DelDialog extends Dialog implements View.OnClickListener {

    /**
     * Called only for the delete row, after the exit animation, and before the dialog is
     * cancelled.
     */
    public interface DialogResult {
        void onOk();
    }

    private DialogResult dialogResult;
    private LinearLayout ll;
    private View vBg;

    public DelDialog(@NonNull Context context, int themeResId, DialogResult dialogResult) {
        super(context, themeResId);
        // The title feature is requested before onCreate sets the content view. The transparent
        // background leaves only the layout's panel visible.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult = dialogResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del);
        // Cancel, delete and the background all share this listener; only the delete id triggers
        // the callback.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);
        ll = findViewById(R.id.ll_del);
        vBg = findViewById(R.id.v_bg_dialog);
        vBg.setOnClickListener(this);

        ll.startAnimation(OtherUntil.anim(ll,AnimationUtils.loadAnimation(getContext(),R.anim.enter_view_bottom),false));
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(), R.anim.fake_in),false));
    }

    @Override
    public void onClick(final View view) {
        // Each click starts the exit animation first. The result is decided in onAnimationEnd, so
        // the panel finishes sliding out before the caller reacts.
        Animation bottomDown = AnimationUtils.loadAnimation(getContext(),R.anim.exit_view_bottom);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the panel once its slide-out completes so it does not reappear.
                ll.setVisibility(View.GONE);
                if  (view.getId() == R.id.tv_del){
                    dialogResult.onOk();
                }

                // The dialog is cancelled 100 ms after the callback, whichever view was clicked.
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
        // The background fades out at the same time as the panel slides down.
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(), R.anim.fake_out),true));

    }
}
