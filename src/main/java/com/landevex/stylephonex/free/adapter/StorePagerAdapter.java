/*
 * Supplies the three pages of a ViewPager: position 0 is a paint page, 1 an emoji page, and any
 * other position a contact page. Each result callback must be set before the pager first asks for
 * that page. getItem copies the callback's current value into the fragment it creates, so a later
 * setter call does not reach a page already made.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landevex.stylephonex.free.fragment.media.ContactFragment;
import com.landevex.stylephonex.free.fragment.media.EmojiFragment;
import com.landevex.stylephonex.free.fragment.media.PaintFragment;

public class StorePagerAdapter extends FragmentPagerAdapter {
    private EmojiFragment.EmojiResult emojiResult;
    private ContactFragment.ContactResult contactResult;
    private PaintFragment.PaintResult paintResult;

    public void setEmojiResult(EmojiFragment.EmojiResult emojiResult) {
        this.emojiResult = emojiResult;
    }

    public void setContactResult(ContactFragment.ContactResult contactResult) {
        this.contactResult = contactResult;
    }

    public void setPaintResult(PaintFragment.PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    public StorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                PaintFragment paintFragment = new PaintFragment();
                paintFragment.setPaintResult(paintResult);
                return paintFragment;
            }
            case 1: {
                EmojiFragment emojiFragment = new EmojiFragment();
                emojiFragment.setEmojiResult(emojiResult);
                return emojiFragment;
            }
            // The default case covers position 2, the last of the three pages counted by getCount.
            default: {
                ContactFragment contactFragment = new ContactFragment();
                contactFragment.setContactResult(contactResult);
                return contactFragment;
            }
        }
    }

    @Override
    public int getCount() {
        // Must agree with the cases in getItem; any position above 2 would also map to the contact
        // page.
        return 3;
    }

}
