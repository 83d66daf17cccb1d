/*
 * Shows contacts in a RecyclerView and narrows them by typed text. filter rebuilds arrFilter from
 * arr and redraws, while setArrFilter swaps in a list the caller built and does not redraw. Rows
 * bind from arrFilter. A click maps the tapped row back to its index in arr, so the caller can
 * look the contact up in its own list.
 */
package com.landevex.stylephonex.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemContact;

import java.util.ArrayList;

/**
 * Contact rows. arr is the caller's full list, arrFilter the rows shown; a click reports the
 * index in arr.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {
    private ArrayList<ItemContact> arr;
    private ArrayList<ItemContact> arrFilter;
    private ContactResult contactResult;

    public ContactAdapter(ArrayList<ItemContact> arr, ContactResult contactResult) {
        this.arr = arr;
        this.contactResult = contactResult;
        // A copy, so that replacing or refilling the shown rows never alters the caller's arr.
        arrFilter = new ArrayList<>(arr);
    }

    public void setArrFilter(ArrayList<ItemContact> arrFilter) {
        this.arrFilter = arrFilter;
    }

    /**
     * Keeps the contacts whose name (any case) or number holds text; an empty text keeps all.
     */
    public void filter(String text) {
        text = text.toLowerCase();
        arrFilter = new ArrayList<>();
        for (ItemContact item : arr) {
            // String.valueOf turns a null name or number into "null" rather than throwing; only
            // the name is lowercased, as text already was, so "an" matches "Anna" while numbers
            // are compared as they stand.
            if (String.valueOf(item.getName()).toLowerCase().contains(text) || String.valueOf(item.getNumber()).contains(text)) {
                arrFilter.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tvName.setText(arrFilter.get(position).getName());
        holder.tvNumber.setText(arrFilter.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return arrFilter.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName, tvNumber;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_contact_name);
            tvNumber = itemView.findViewById(R.id.tv_contact_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // indexOf compares with equals and returns the first match in arr, or -1 if the shown
            // item is no longer in arr.
            contactResult.onItemContactClick(arr.indexOf(arrFilter.get(getLayoutPosition())));
        }
    }

    public interface ContactResult {
        void onItemContactClick(int pos);
    }
}
