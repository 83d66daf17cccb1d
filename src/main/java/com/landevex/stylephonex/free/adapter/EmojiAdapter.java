/*
 * Shows one emoji pack's images in a RecyclerView grid, each loaded by Glide from its path string,
 * and passes the tapped position to the EmojiClick callback. The list is held by reference, so the
 * caller's changes appear once it notifies the adapter.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.landevex.stylephonex.free.R;

import java.util.ArrayList;

/**
 * Grid of the image files of one emoji pack.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.Holder> {
    private ArrayList<String> arrEmoji;
    private EmojiClick emojiClick;

    public EmojiAdapter(ArrayList<String> arrEmoji, EmojiClick emojiClick) {
        this.arrEmoji = arrEmoji;
        this.emojiClick = emojiClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(holder.im.getContext()).load(arrEmoji.get(position)).into(holder.im);
    }

    @Override
    public int getItemCount() {
        return arrEmoji.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;

        Holder(View itemView) {
            super(itemView);
            // The row layout's root is itself the ImageView, so this cast depends on that layout.
            im = (ImageView) itemView;
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position as currently laid out, which indexes arrEmoji as the caller holds it.
            emojiClick.onEmojItemClick(getLayoutPosition());
        }
    }

    public interface EmojiClick {
        void onEmojItemClick(int pos);
    }
}
