/*
 * Binds the gallery's path list into a RecyclerView. The first two positions draw built-in camera
 * and gallery icons, and every later position loads its file through Glide with a centre crop. A
 * tap reports only the position, so the ImageClick caller tells tiles 0 and 1 apart from images.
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
 * Gallery list. Positions 0 and 1 (null paths) are the camera and gallery tiles, the rest image
 * files.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    private ArrayList<String> arrImage;
    private ImageClick imageClick;

    public ImageAdapter(ArrayList<String> arrImage, ImageClick imageClick) {
        this.arrImage = arrImage;
        this.imageClick = imageClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position < 2) {
            // Cancels any Glide load still aimed at this recycled view, so a photo cannot land on
            // the tile after the icon is set.
            Glide.clear(holder.im);
            // CENTER keeps the small system icon at its own size instead of stretching it across
            // the tile.
            holder.im.setScaleType(ImageView.ScaleType.CENTER);
            holder.im.setImageResource(position == 0 ? android.R.drawable.ic_menu_camera : android.R.drawable.ic_menu_gallery);
        } else {
            // Set back on every image bind, because the same view may have been an icon tile with
            // CENTER before.
            holder.im.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(holder.im.getContext()).load(arrImage.get(position)).centerCrop().into(holder.im);
        }
    }

    @Override
    public int getItemCount() {
        return arrImage.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView im;

        Holder(View itemView) {
            super(itemView);
            im = (ImageView) itemView;
            im.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            imageClick.onItemClick(getLayoutPosition());
        }
    }

    public interface ImageClick {
        void onItemClick(int position);
    }
}
