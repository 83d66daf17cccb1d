/*
 * Shows store items as images in a RecyclerView, framing the chosen ones and reporting taps by
 * position. The adapter keeps the caller's list and click callback. Each Holder made in
 * onCreateViewHolder gets that same callback and passes image clicks on with its layout position.
 * The adapter never changes the list or refreshes itself on a click, so the callback owner must do
 * both.
 */
package com.landevex.stylephonex.free.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemStore;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.Holder> {
    private StoreOnClick storeOnClick;
    private ArrayList<ItemStore> arrStore;

    public StoreAdapter(ArrayList<ItemStore> arrStore, StoreOnClick storeOnClick) {
        this.arrStore = arrStore;
        this.storeOnClick = storeOnClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        return new Holder(view, storeOnClick);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each bind sets both the image and the background, so a recycled holder never keeps the
        // frame of the item it showed before.
        holder.im.setImageResource(arrStore.get(position).getImage());
        if (arrStore.get(position).isChoose()) {
            holder.im.setBackgroundResource(R.drawable.bg_choose_item_store);
        } else {
            holder.im.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return arrStore.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;
        StoreOnClick storeOnClick;

        Holder(View itemView, StoreOnClick storeOnClick) {
            super(itemView);
            this.storeOnClick = storeOnClick;
            im = itemView.findViewById(R.id.im_store);
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the position as currently drawn, which can differ from the
            // adapter position while updates are pending.
            storeOnClick.onItemStoreClick(getLayoutPosition());
        }
    }

    public interface StoreOnClick {
        void onItemStoreClick(int pos);
    }
}
