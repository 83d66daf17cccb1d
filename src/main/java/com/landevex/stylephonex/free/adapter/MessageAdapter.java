/*
 * Binds a live Realm list of one thread's messages into a RecyclerView, choosing a YouView or
 * MeView for each row from the message type. Each bind asks getListDate for the positions that
 * start a day, and that list is rebuilt only when the item count changes. A row that starts a day
 * receives its own id, so the view can add a date header. Views are added to arrView when attached
 * and removed when detached, so the screen's swipe progress and swipe end reach each row on
 * screen. Child clicks and effect taps return through the Holder to MessageClickResult.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.landevex.stylephonex.free.custom.list.MeView;
import com.landevex.stylephonex.free.custom.list.MessageView;
import com.landevex.stylephonex.free.custom.list.YouView;
import com.landevex.stylephonex.free.item.ItemMessage;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * Messages of one thread, oldest first: received ones (type 1) in YouView, the rest in MeView.
 * */

public class MessageAdapter extends RealmRecyclerViewAdapter<ItemMessage, MessageAdapter.Holder> {
    /**
     * Extra top margin for row 0, so the first message is not hidden under the bar above the list.
     */
    private int heightTop;
    private MessageClickResult messageClickResult;
    /**
     * Positions of the first message of each day, which show a date header. Counted again when
     * the size changes.
     */
    private ArrayList<Long> listDate = new ArrayList<>();
    /**
     * -1 never equals a count, so the first getListDate call always builds the list.
     */
    private int sizeDate = -1;
    // Rows on screen, which swipes reach.
    private ArrayList<MessageView> arrView = new ArrayList<>();

    public MessageAdapter(@Nullable OrderedRealmCollection<ItemMessage> data, boolean autoUpdate, int heightTop, MessageClickResult messageClickResult) {
        super(data, autoUpdate);
        this.heightTop = heightTop;
        this.messageClickResult = messageClickResult;
    }

    @Override
    public int getItemViewType(int position) {
        ItemMessage itemMessage = getItem(position);
        // View type 1 for received messages and 0 for the rest; a null item falls to 0.
        return itemMessage != null && itemMessage.type == 1 ? 1 : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code instead of inflated, so they need explicit params: full width,
        // height set by content.
        MessageView view = viewType == 1 ? new YouView(parent.getContext()) : new MeView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemMessage itemMessage = getItem(position);
        if (itemMessage != null) {
            // The row gets its own id when it heads a day.
            ArrayList<Long> date = new ArrayList<>();
            // The list holds Long, so position is widened first; an int would box to Integer and
            // never match.
            if (getListDate().contains((long) position)) date.add(itemMessage.id);
            holder.view.setItemMessage(itemMessage, date);
            // The first row starts below the top bar. A margin, since effects reset the padding.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.view.getLayoutParams();
            params.topMargin = position == 0 ? heightTop : 0;
            holder.view.setLayoutParams(params);
        }
    }

    private ArrayList<Long> getListDate() {
        // The cache is keyed only on size, so an update that keeps the count keeps the old day
        // starts.
        if (getItemCount() != sizeDate) {
            sizeDate = getItemCount();
            listDate.clear();
            Calendar calendar = Calendar.getInstance();
            int lastDay = -1;
            for (int i = 0; i < sizeDate; i++) {
                ItemMessage itemMessage = getItem(i);
                calendar.setTimeInMillis(itemMessage.date);
                // Year times 1000 plus day of year gives one key per calendar day, since a day of
                // year is at most 366; for example 1 February 2024 gives 2024032.
                int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                if (day != lastDay) {
                    listDate.add((long) i);
                    lastDay = day;
                }
            }
        }
        return listDate;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        // The tracked views are the only ones setSwipe and onEnd reach; rows scrolled off screen
        // are skipped until they are attached again.
        arrView.add(holder.view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        arrView.remove(holder.view);
    }

    public void setSwipe(float value) {
        for (MessageView view : arrView) {
            view.onChangeSwipe(value);
        }
    }

    public void onEnd() {
        for (MessageView view : arrView) {
            view.onEnd();
        }
    }

    class Holder extends RecyclerView.ViewHolder implements MessageView.ViewChildClick {
        MessageView view;

        Holder(MessageView view) {
            super(view);
            this.view = view;
            // The holder becomes the view's click listener only when a callback was given.
            if (messageClickResult != null) view.setViewChildClick(this);
        }

        @Override
        public void onClickEffect(int position, int x, int y) {
            // The view's first value goes on unchanged as the callback's type argument, together
            // with the tap point.
            messageClickResult.onEffectAction(position, x, y);
        }

        @Override
        public void onChildClick(int id) {
            // id 1 is the image, 2 the text.
            messageClickResult.onItemMessageClick(getLayoutPosition(), id);
        }
    }

    public interface MessageClickResult {
        void onItemMessageClick(int pos, int id);

        void onEffectAction(int type, int x, int y);
    }
}
