/*
 * Drives a four-option bubble effect picker in which each option pairs a label with a send icon
 * and a sample MeView previews the chosen effect. A first tap on an icon selects that option,
 * moves the preview under its label and plays it. A second tap on the same icon passes the stored
 * effect code to the EffectResult callback. setMessage fills the preview with a message and an
 * empty id list.
 */
package com.landevex.stylephonex.free.media_tab.effect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.custom.list.MeView;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.media_tab.EffectClass;
import com.landevex.stylephonex.free.until.OtherUntil;

import java.util.ArrayList;

public class BubbleEffect implements View.OnClickListener{
    private MeView meView;
    private TextView tv[];
    private EffectClass.EffectResult effectResult;
    private ImageView im[];
    private String strEffect;
    public BubbleEffect(View view, EffectClass.EffectResult effectResult) {
        this.effectResult = effectResult;
        meView = view.findViewById(R.id.me_view);
        meView.setSample(true);
        // tvId and imId must keep the same length and order, because onClick pairs tv[i] with
        // im[i] by index; an alpha of 0.6 marks an unselected label.
        int tvId[] = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        tv = new TextView[tvId.length];
        for (int i = 0; i < tvId.length; i++) {
            tv[i] = view.findViewById(tvId[i]);
            tv[i].setAlpha(0.6f);
        }
        int imId[] = {R.id.im_sent_1, R.id.im_sent_2, R.id.im_sent_3, R.id.im_sent_4};
        im = new ImageView[imId.length];
        for (int i = 0; i < imId.length; i++) {
            im[i] = view.findViewById(imId[i]);
            im[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < im.length; i++) {
            if (im[i].getId() == v.getId()) {
                // An alpha below 1 means this option is not yet selected, so the tap selects and
                // previews it; at full alpha the tap sends. strEffect is set by then, since the
                // select branch is the only place that raises alpha.
                if (tv[i].getAlpha() < 1) {
                    tv[i].setAlpha(1);
                    im[i].setImageResource(R.drawable.ic_sent);
                    // The code is 1-based: tapping im[2] gives "@&3".
                    strEffect = "@&" + (i + 1);
                    // Casting to RelativeLayout.LayoutParams requires meView's parent to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)meView.getLayoutParams());
                    lp.addRule(RelativeLayout.BELOW, tv[i].getId());
                    meView.setLayoutParams(lp);
                    meView.startEffect(OtherUntil.getTypeMode(strEffect), -1, -1);
                }else{
                    effectResult.effectResult(strEffect);
                }
            } else {
                // Every other option is reset to unselected, so at most one option is active at a
                // time.
                tv[i].setAlpha(0.6f);
                im[i].setImageResource(R.drawable.ic_cycle);
            }
        }
    }

    public void setMessage(ItemMessage itemMessage) {
        meView.setItemMessage(itemMessage, new ArrayList<Long>());
    }
}
