/*
 * A fragment base class holding two views that subclasses animate when the fragment is covered or
 * uncovered. onExit slides the thread layout out and, 50 ms later, fades in the overlay view.
 * onEnter reverses both.
 */
package com.landevex.stylephonex.free.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.until.OtherUntil;

public class BaseFragment extends Fragment {

    /**
     * Both fields are null until a subclass assigns them, so onExit and onEnter throw if called
     * before that.
     */
    View vAnim;
    RelativeLayout rlThread;

    public void onExit(){
        rlThread.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.exit_1));
        // The overlay appears 50 ms after the exit animation starts rather than together with it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vAnim.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.view_anim_in));
                vAnim.setVisibility(View.VISIBLE);
            }
        },50);
    }
    public  void  onEnter(){
        rlThread.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.enter_1_popup));
        vAnim.startAnimation(OtherUntil.anim(vAnim,AnimationUtils.loadAnimation(getContext(), R.anim.view_anim_out),true));
    }

}
