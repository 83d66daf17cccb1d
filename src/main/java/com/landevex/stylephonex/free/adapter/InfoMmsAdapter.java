/*
 * Shows a live Realm list of one thread's MMS as a grid. RealmRecyclerViewAdapter supplies the
 * items and the count, and redraws on Realm changes when autoUpdate is set. Images load from
 * dataMMS through Glide, any typeMMS other than 1 shows the sound tile, and a tap passes the
 * position to ItemInfoResult.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemMessage;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/*
 * Grid of a thread's MMS: image thumbnails (typeMMS 1) or sound tiles (typeMMS 2)
 * */

public class InfoMmsAdapter extends RealmRecyclerViewAdapter<ItemMessage, InfoMmsAdapter.Holder> {
    private ItemInfoResult itemInfoResult;

    public InfoMmsAdapter(@Nullable OrderedRealmCollection<ItemMessage> data, boolean autoUpdate, ItemInfoResult itemInfoResult) {
        super(data, autoUpdate);
        this.itemInfoResult = itemInfoResult;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_mms, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemMessage itemMessage = getItem(position);
        // getItem can return null, for instance when the Realm data is no longer valid; the tile
        // then keeps whatever it showed before.
        if (itemMessage != null) {
            if (itemMessage.typeMMS == 1) {
                Glide.with(holder.im.getContext()).load(itemMessage.dataMMS).centerCrop().into(holder.im);
            } else {
                // Stops a pending image load from landing on the recycled tile.
                Glide.clear(holder.im);
                holder.im.setImageResource(R.drawable.im_sound);
            }
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;

        Holder(View itemView) {
            super(itemView);
            // The row layout's root is the ImageView itself, so the holder casts it directly.
            im = (ImageView) itemView;
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes the same Realm collection the caller passed in, so the
            // caller can read the tapped message from it.
            itemInfoResult.onItemClick(getLayoutPosition());
        }
    }

    public interface ItemInfoResult {
        void onItemClick(int position);
    }
}
