// Stand-in for the OmegaRecyclerView library (not served from a registry): a RecyclerView row whose right menu a sideways drag reveals.
package com.omega_r.libs.omegarecyclerview.swipe_menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

public class SwipeViewHolder extends RecyclerView.ViewHolder {
    private final SwipeMenuLayout layout;

    /** The left menu is not supported: the app passes 0 for it. */
    public SwipeViewHolder(ViewGroup parent, int contentRes, int leftMenuRes, int rightMenuRes) {
        super(new SwipeMenuLayout(parent.getContext()));
        layout = (SwipeMenuLayout) itemView;
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        layout.setViews(inflater.inflate(contentRes, layout, false), inflater.inflate(rightMenuRes, layout, false));
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void setSwipeListener(SwipeSwitchListener listener) {
        layout.listener = listener;
    }

    public void setSwipeEnable(boolean enable) {
        layout.swipeEnable = enable;
    }

    public void smoothCloseMenu() {
        layout.slide(false);
    }
}
