/*
 * Binds the conversation list, read from a Realm collection, to swipeable rows, and runs a
 * selection mode for picking several conversations. In normal mode a row can be swiped open to a
 * two-button menu, and the adapter keeps the holder whose menu last opened so that setCloseSwipe
 * can shut it. Unread and hidden conversations get a marker. setChoose turns selection mode on
 * with an empty list of thread ids, and setPosChoose toggles one row's id in that list; each
 * change rebinds every row. Taps, menu buttons and menu open or close events all go to the
 * ThreadCallBack.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.custom.ImageName;
import com.landevex.stylephonex.free.custom.TextDate;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout;
import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeViewHolder;
import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;

/*
 * Adapter list message main
 * with item swipe
 * */

public class ThreadAdapter extends RealmRecyclerViewAdapter<ItemThreadMessage, ThreadAdapter.ContentHolder> {

    /**
     * True while selection mode is on; read by onBindViewHolder to pick the marker and passed to
     * the callback on each row tap.
     */
    private boolean choose;
    /**
     * The holder whose swipe menu last finished opening, set back to null when any menu finishes
     * closing; used by setCloseSwipe.
     */
    private ContentHolder holder;
    private ThreadCallBack threadcallback;
    /**
     * Thread ids picked in selection mode; null until setChoose(true) is first called, so
     * setPosChoose and the bind loop need that call first.
     */
    private ArrayList<Long> arrChoose;

    /**
     * autoUpdate is handed to RealmRecyclerViewAdapter, which then refreshes rows when the Realm
     * data changes; selection mode starts off.
     */
    public ThreadAdapter(@Nullable OrderedRealmCollection<ItemThreadMessage> data, boolean autoUpdate, ThreadCallBack threadcallback) {
        super(data, autoUpdate);
        this.threadcallback = threadcallback;
        choose = false;
    }

    @NonNull
    @Override
    public ContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContentHolder(parent, threadcallback);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentHolder holder, int position) {
        final ItemThreadMessage itemThreadMessage = getItem(position);
        // A null item leaves the row showing whatever it was last bound to.
        if (itemThreadMessage != null) {
            // Falls back to the phone number when there is no contact name.
            if (itemThreadMessage.name != null && !itemThreadMessage.name.isEmpty()) {
                holder.tvName.setText(itemThreadMessage.name);
            } else {
                holder.tvName.setText(itemThreadMessage.number);
            }
            // An empty body with attachments shows the attachment label; otherwise the text is
            // cleared so a recycled row does not keep old text.
            if (itemThreadMessage.body != null && !itemThreadMessage.body.isEmpty()) {
                holder.tvContent.setText(itemThreadMessage.body);
            } else if (itemThreadMessage.hasAttach != 0) {
                holder.tvContent.setText(holder.tvContent.getContext().getResources().getString(R.string.attach));
            } else {
                holder.tvContent.setText("");
            }
            holder.textDate.longToTime(itemThreadMessage.date);
            holder.imageName.setImage(itemThreadMessage.uriPhoto, itemThreadMessage.name);
            // The first menu button toggles hiding, so its label reads show for a hidden thread
            // and hide otherwise.
            if (itemThreadMessage.hide) {
                holder.tvHide.setText(holder.tvHide.getContext().getResources().getString(R.string.show));
            } else {
                holder.tvHide.setText(holder.tvHide.getContext().getResources().getString(R.string.hide));
            }

            // Selection mode turns swipe off and always shows the marker, as a picked or
            // not-picked box.
            if (choose) {
                holder.setSwipeEnable(false);
                if (holder.vNew.getVisibility() != View.VISIBLE) {
                    holder.vNew.setVisibility(View.VISIBLE);
                }
                // The not-picked background is set first, and a match replaces it.
                holder.vNew.setBackgroundResource(R.drawable.view_no_choose);
                // Linear scan of the picked ids, so the cost grows with the number picked.
                for (Long aLong : arrChoose) {
                    if (aLong == itemThreadMessage.threadId) {
                        holder.vNew.setBackgroundResource(R.drawable.ic_choose);
                        break;
                    }
                }
            } else {
                // In normal mode unread wins over hidden: an unread hidden thread shows the
                // new-message marker, not the hide icon.
                holder.setSwipeEnable(true);
                if (itemThreadMessage.read == 0) {
                    holder.vNew.setVisibility(View.VISIBLE);
                    holder.vNew.setBackgroundResource(R.drawable.view_new_message);
                } else if (itemThreadMessage.hide) {
                    holder.vNew.setVisibility(View.VISIBLE);
                    holder.vNew.setBackgroundResource(R.drawable.ic_hide);
                } else {
                    holder.vNew.setVisibility(View.INVISIBLE);
                }
            }
            // Only the last row shows the v_bottom view.
            if (position >= getItemCount() - 1) {
                holder.vBot.setVisibility(View.VISIBLE);
            } else {
                holder.vBot.setVisibility(View.GONE);
            }
        }
    }

    class ContentHolder extends SwipeViewHolder implements View.OnClickListener, SwipeSwitchListener {
        ThreadCallBack threadcallback;
        TextView tvName, tvContent, tvHide;
        ImageName imageName;
        TextDate textDate;
        View vNew, vBot;

        ContentHolder(ViewGroup viewGroup, ThreadCallBack threadcallback) {
            // Builds the row from item_thread, with item_right_swipe_menu as the right-side menu
            // and 0 in the left menu slot.
            super(viewGroup, R.layout.item_thread, 0, R.layout.item_right_swipe_menu);
            this.threadcallback = threadcallback;
            vNew = findViewById(R.id.v_choose);
            imageName = findViewById(R.id.im_contact);
            tvName = findViewById(R.id.tv_name);
            tvContent = findViewById(R.id.tv_content);
            textDate = findViewById(R.id.tv_date_thread);
            findViewById(R.id.item_thread).setOnClickListener(this);
            tvHide = findViewById(R.id.tv_swipe_1);
            tvHide.setOnClickListener(this);
            findViewById(R.id.tv_swipe_2).setOnClickListener(this);
            // Registers this holder for menu open and close events, which keep the adapter's
            // open-holder field current.
            setSwipeListener(this);
            vBot = findViewById(R.id.v_bottom);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_thread:
                    // Passes the current mode so the callback can tell a pick in selection mode
                    // from a normal tap.
                    threadcallback.onItemClick(choose, getLayoutPosition());
                    break;
                case R.id.tv_swipe_1:
                    // true marks the first button (hide or show) and false the second; both
                    // buttons close the menu after the callback.
                    threadcallback.onSwipeClick(true, getLayoutPosition());
                    smoothCloseMenu();
                    break;
                case R.id.tv_swipe_2:
                    threadcallback.onSwipeClick(false, getLayoutPosition());
                    smoothCloseMenu();
            }
        }

        @Override
        public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {
            threadcallback.swipeListen(false);
            holder = null;
        }

        @Override
        public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
            threadcallback.swipeListen(true);
            // Stores this row so that setCloseSwipe can close its menu later.
            holder = ContentHolder.this;
        }

        @Override
        public void beginMenuClosed(SwipeMenuLayout swipeMenuLayout) {

        }

        @Override
        public void beginMenuOpened(SwipeMenuLayout swipeMenuLayout) {

        }
    }

    /**
     * Closes the menu that last finished opening; does nothing when none is tracked.
     */
    public void setCloseSwipe() {
        if (holder != null) {
            holder.smoothCloseMenu();
        }
    }

    /**
     * Turning the mode on creates or empties the picked list. Turning it off keeps the list, so
     * getArrChoose still returns the last picks. Every row is rebound to swap markers and swipe
     * state.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
        if (choose) {
            if (arrChoose == null) {
                arrChoose = new ArrayList<>();
            } else {
                arrChoose.clear();
            }
        }
        notifyDataSetChanged();
    }

    public boolean isChoose() {
        return choose;
    }

    // Click item when thread select
    public void setPosChoose(int pos) {
        // Toggle: an id already in the list is removed, otherwise it is added, and all rows are
        // rebound either way.
        ItemThreadMessage itemThreadMessage = getItem(pos);
        if (itemThreadMessage != null) {
            for (int i = 0; i < arrChoose.size(); i++) {
                if (arrChoose.get(i) == itemThreadMessage.threadId) {
                    // remove is given an int here, so it removes by index and not by value.
                    arrChoose.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
            arrChoose.add(itemThreadMessage.threadId);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, and null before selection mode was first turned on.
     */
    public ArrayList<Long> getArrChoose() {
        return arrChoose;
    }

    public interface ThreadCallBack {
        void onItemClick(boolean choose, int pos);

        void onSwipeClick(boolean hide, int pos);

        void swipeListen(boolean isChange);
    }
}
