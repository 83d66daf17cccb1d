/*
 * Runs a paged effect picker made of a ViewPager of effect pages, a circle indicator, a caption, a
 * sample MeView and a PageView that plays the effect. Each page change maps the page position to
 * an effect number and code, updates the caption and triggers the PageView. Tapping the send icon
 * hands the current code to the EffectResult callback. onAction returns to the first page and
 * replays its effect.
 */
package com.landevex.stylephonex.free.media_tab.effect;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.PageEffectAdapter;
import com.landevex.stylephonex.free.custom.effect.PageView;
import com.landevex.stylephonex.free.custom.list.MeView;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.media_tab.EffectClass;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class PageEffect implements View.OnClickListener {
    private PageView pageView;
    private ViewPager vp;
    /**
     * Indexed by page position in onPageSelected, so its length bounds the pages that can get a
     * caption.
     */
    private String name[] = {"CONFETTI", "HEADLIGHT", "BALLOON", "CONFETTI", "LOVE", "FIREWORK", "LASER", "FIREBALL", "FLARES"};
    private TextView tvName;
    private MeView meView;
    private EffectClass.EffectResult effectResult;
    private String strEffect;

    public PageEffect(Fragment fragment, View view, EffectClass.EffectResult effectResult) {
        this.effectResult = effectResult;
        pageView = view.findViewById(R.id.page_view);
        vp = view.findViewById(R.id.vp_effect);
        tvName = view.findViewById(R.id.tv_name_page);
        tvName.setText("SENT WITH " + name[0]);
        // Matches page 0, whose effect number is 5, so a send before any page change still has a
        // code.
        strEffect = "@&5";

        meView = view.findViewById(R.id.me_view_page);
        meView.setSample(true);

        view.findViewById(R.id.im_sent_page).setOnClickListener(this);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Effect numbers start at 5 for page 0. Numbers 10 to 13 become one letter, so the
                // code stays one character after "@&"; for example, position 6 gives 11 and then
                // "@&b".
                int value = position + 5;
                if (value < 10) {
                    strEffect = "@&" + value;
                } else if (value == 10) {
                    strEffect = "@&" + "a";
                } else if (value == 11) {
                    strEffect = "@&" + "b";
                } else if (value == 12) {
                    strEffect = "@&" + "c";
                } else if (value == 13) {
                    strEffect = "@&" + "d";
                }

                tvName.setText("SENT WITH " + name[position]);

                // Only effect 6 (page 1) gets an anchor: meView's centre within its parent. For
                // example, x 100 and width 200 give 200. Every other page passes 0, 0.
                if (value == 6) {
                    int x = (int) (meView.getX() + meView.getWidth() / 2);
                    int y = (int) (meView.getY() + meView.getHeight() / 2);
                    pageView.setXY(x, y);
                    pageView.action(value, -1, -1);
                } else {
                    pageView.action(value, 0, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp.setAdapter(new PageEffectAdapter(fragment.getChildFragmentManager()));
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(vp);
    }

    public void setMessage(ItemMessage itemMessage) {
        meView.setItemMessage(itemMessage, new ArrayList<Long>());
    }

    public void onAction() {
        vp.setCurrentItem(0);
        // 5 is page 0's effect number, matching the code set in the constructor.
        pageView.action(5, -1, -1);
    }

    public PageView getPageView() {
        return pageView;
    }

    @Override
    public void onClick(View v) {
        effectResult.effectResult(strEffect);
    }
}
