/*
 * Lists emoji packs as thumbnails in a RecyclerView. Glide loads each thumb, whether it is a file
 * path or a web link, and the pack whose isChoose flag is set gets a highlight background. Taps
 * are passed as positions to EmojiTitleOnlick. The adapter never changes the choose flags itself,
 * so the caller must update the items and notify for the highlight to move.
 */
package com.landevex.stylephonex.free.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemEmoji;

import java.util.ArrayList;

/**
 * Emoji pack thumbnails, local files or online links; the chosen pack is highlighted.
 */
public class EmojiTitleAdapter extends RecyclerView.Adapter<EmojiTitleAdapter.Holder> {
    private ArrayList<ItemEmoji> arrTitle;
    private EmojiTitleOnlick emojiTitleOnlick;

    public EmojiTitleAdapter(ArrayList<ItemEmoji> arrTitle, EmojiTitleOnlick emojiTitleOnlick) {
        this.arrTitle = arrTitle;
        this.emojiTitleOnlick = emojiTitleOnlick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(holder.im.getContext()).load(arrTitle.get(position).getThumb()).into(holder.im);
        // Both branches set the background, so a recycled view that showed the highlight loses it
        // when it is bound to another pack.
        if (arrTitle.get(position).isChoose()) {
            holder.im.setBackgroundResource(R.drawable.bg_choose_item_store);
        } else {
            holder.im.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return arrTitle.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;

        Holder(View itemView) {
            super(itemView);
            im = itemView.findViewById(R.id.im_store);
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            emojiTitleOnlick.onItemTitleEmoji(getLayoutPosition());
        }
    }

    public interface EmojiTitleOnlick {
        void onItemTitleEmoji(int pos);
    }
}
