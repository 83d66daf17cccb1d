/*
 * Shows the settings screen, storing sound, vibration, passcode lock and text size through Share,
 * and opening the ringtone and text size screens or a web page. An interstitial ad is loaded in
 * onCreate and shown, if ready, on done, on reset and after a passcode is set. The lock switch
 * turns on only after LockActivity returns RESULT_OK for request 1; turning it off clears the
 * stored password.
 */
package com.landevex.stylephonex.free.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.landevex.stylephonex.free.LockActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.RingtoneActivity;
import com.landevex.stylephonex.free.TextSizeActivity;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private Share share;
    private InterstitialAd mInterstitialAd;
    private ImageView imRingtone, imVibrate, imLock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            share = new Share(getContext());
        }
        // A single ad request is made per fragment creation; showAds skips display until it has
        // loaded.
        if (getContext() != null) {
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.setAdUnitId(getString(R.string.fu));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Giving the root view a listener makes it clickable, so background taps are handled here
        // instead of falling through.
        view.setOnClickListener(this);
        view.findViewById(R.id.tv_done).setOnClickListener(this);
        view.findViewById(R.id.ll_text_size).setOnClickListener(this);
        view.findViewById(R.id.ll_ringtone).setOnClickListener(this);
        view.findViewById(R.id.ll_reset).setOnClickListener(this);
        view.findViewById(R.id.ll_pro).setOnClickListener(this);
        imRingtone = view.findViewById(R.id.im_ringtone);
        imRingtone.setOnClickListener(this);
        imVibrate = view.findViewById(R.id.im_vibrate);
        imVibrate.setOnClickListener(this);
        imLock = view.findViewById(R.id.im_lock);
        imLock.setOnClickListener(this);
        // The switch images mirror the stored values when the view is built.
        imRingtone.setImageResource(OtherUntil.setImage(share.getEnableSound()));
        imVibrate.setImageResource(OtherUntil.setImage(share.getEnableVibrate()));
        imLock.setImageResource(OtherUntil.setImage(share.isEnablePass()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pro:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);
                break;
            case R.id.ll_reset:
                showAds();
                // Reset restores defaults: sound and vibration on, lock off, text size 15.
                share.putEnableSound(true);
                share.putEnableVibrate(true);
                share.putEnablePass(false);
                share.putTextSize(15);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.tv_done:
                showAds();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.ll_ringtone:
                startActivity(new Intent(getContext(), RingtoneActivity.class));
                break;
            case R.id.im_ringtone:
                // The value is inverted, stored, then read back for the image, so the switch
                // always shows what was stored.
                share.putEnableSound(!share.getEnableSound());
                imRingtone.setImageResource(OtherUntil.setImage(share.getEnableSound()));
                break;
            case R.id.im_vibrate:
                share.putEnableVibrate(!share.getEnableVibrate());
                imVibrate.setImageResource(OtherUntil.setImage(share.getEnableVibrate()));
                break;
            case R.id.im_lock:
                // Turning the lock on defers to LockActivity; if it is cancelled, onActivityResult
                // sees no RESULT_OK and the switch stays off.
                if (share.isEnablePass()) {
                    share.putEnablePass(false);
                    share.putPassword("");
                    imLock.setImageResource(R.drawable.switch_off);
                } else {
                    startActivityForResult(new Intent(getContext(), LockActivity.class), 1);
                }
                break;
            case R.id.ll_text_size:
                startActivity(new Intent(getContext(), TextSizeActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 is the LockActivity launch from the lock switch.
            if (requestCode == 1) {
                showAds();
                share.putEnablePass(true);
                imLock.setImageResource(R.drawable.switch_on);
            }
        }
    }

    private void showAds() {
        // If the ad has not finished loading, the action goes on with no ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
