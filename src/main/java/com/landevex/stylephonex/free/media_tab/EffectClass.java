/*
 * Runs the send-effect panel inside the rl_action container, with a bubble tab and a page tab.
 * Each tab is backed by its own effect object, and both share one EffectResult callback.
 * setMessage shows the panel, passes the draft message to both effects and puts the page view into
 * sample mode. hideView and the two close buttons hide the panel again, animating it out while the
 * fragment still has a context. Tapping a tab label switches which sub-layout is visible and
 * restyles both labels.
 */
package com.landevex.stylephonex.free.media_tab;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.media_tab.effect.BubbleEffect;
import com.landevex.stylephonex.free.media_tab.effect.PageEffect;
import com.landevex.stylephonex.free.until.OtherUntil;

public class EffectClass implements View.OnClickListener{
    private Fragment fragment;
    private EffectResult effectResult;

    private RelativeLayout rlAction;
    private RelativeLayout rlBubble;
    private RelativeLayout rlPage;
    private TextView tvBubble;
    private TextView tvPage;
    private BubbleEffect bubbleEffect;
    private PageEffect pageEffect;


    /**
     * Must run after the layout is inflated, because every view field is looked up in view. The
     * same result object is handed to both effects, so either one can report a chosen effect code
     * back to the owner.
     */
    EffectClass(Fragment fragment, View view, EffectResult result){
        this.fragment = fragment;
        this.effectResult = result;

        bubbleEffect = new BubbleEffect(view, result);
        pageEffect = new PageEffect(fragment, view, result);

        rlAction = view.findViewById(R.id.rl_action);
        rlAction.setOnClickListener(this);
        rlBubble = view.findViewById(R.id.rl_bubble);
        rlPage = view.findViewById(R.id.rl_page);

        tvBubble = view.findViewById(R.id.tv_bubble_action);
        tvBubble.setOnClickListener(this);
        tvPage = view.findViewById(R.id.tv_page_action);
        tvPage.setOnClickListener(this);

        view.findViewById(R.id.im_close).setOnClickListener(this);
        view.findViewById(R.id.im_close_page).setOnClickListener(this);
    }

    public void setMessage(ItemMessage message){
        rlAction.setVisibility(View.VISIBLE);
        bubbleEffect.setMessage(message);
        pageEffect.setMessage(message);
        pageEffect.getPageView().setSample(true);
    }

    /**
     * When the fragment is detached, getContext() is null and the animation helper cannot run, so
     * rlAction is hidden at once instead. Sample mode on the page view is switched off in both
     * cases, which undoes setMessage.
     */
    public void hideView(){
        if (fragment.getContext()!=null){
            OtherUntil.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
        }else{
            rlAction.setVisibility(View.GONE);
        }
        pageEffect.getPageView().setSample(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bubble_action:
            case R.id.tv_page_action:{
                setBubbleAndPage(v);
                break;
            }
            case R.id.im_close:
            case R.id.im_close_page:{
                if (fragment.getContext()!=null){
                    OtherUntil.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
                }else{
                    rlAction.setVisibility(View.GONE);
                }
                // Unlike hideView, the close buttons leave the page view's sample flag as it is.
                // They tell the owner about the dismissal through closeEffect.
                effectResult.closeEffect();
                break;
            }
        }
    }

    /**
     * Any view other than the bubble label is treated as the page label. Only the switch to the
     * page tab calls pageEffect.onAction, so going back to the bubble tab triggers nothing on
     * either effect.
     */
    private void setBubbleAndPage(View view) {
        if (view.getId() == R.id.tv_bubble_action){
            rlBubble.setVisibility(View.VISIBLE);
            rlPage.setVisibility(View.GONE);
            tvBubble.setBackgroundResource(R.drawable.bg_bubble_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_not_press);
            tvBubble.setTextColor(Color.WHITE);
            tvPage.setTextColor(Color.parseColor("#8f8f8f"));
        }else{
            rlBubble.setVisibility(View.GONE);
            rlPage.setVisibility(View.VISIBLE);
            tvBubble.setBackgroundResource(R.drawable.bg_bubble_not_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_press);
            tvPage.setTextColor(Color.WHITE);
            tvBubble.setTextColor(Color.parseColor("#8f8f8f"));
            pageEffect.onAction();
        }
    }

    public PageEffect getPageEffect(){
        return pageEffect;
    }

    /**
     * closeEffect means the panel was dismissed without sending. effectResult carries the effect
     * code to append to the outgoing text.
     */
    public interface EffectResult{
        void closeEffect();
        void effectResult(String effectCode);
    }
}
