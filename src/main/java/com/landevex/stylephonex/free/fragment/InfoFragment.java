/*
 * Shows one conversation's contact header, a silent switch and a three-column grid of its media
 * messages read from Realm. A photos/files toggle chooses typeMMS 1 or 2. The thread must be
 * supplied through setThreadMessage before the view is built, because onViewCreated reads it
 * straight away. The Realm instance is borrowed from the hosting MainActivity in onCreate. Clicks
 * switch tabs, toggle silent, dial, edit the contact or go back. A grid tap opens ImageActivity
 * for that message.
 */
package com.landevex.stylephonex.free.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevex.stylephonex.free.ImageActivity;
import com.landevex.stylephonex.free.MainActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.InfoMmsAdapter;
import com.landevex.stylephonex.free.custom.ImageName;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.ThreadHelper;
import com.landevex.stylephonex.free.until.OtherUntil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

public class InfoFragment extends Fragment implements View.OnClickListener {

    private ImageView imSilent;
    /**
     * Must be set before onViewCreated runs; every view setup step reads its fields.
     */
    private ItemThreadMessage threadMessage;
    /**
     * true selects the photos tab and is reset to true on every onCreate.
     */
    private boolean isPhoto;
    private TextView tvPhoto, tvFile;
    private Realm realm;
    private RecyclerView rv;
    private InfoMmsAdapter infoMmsAdapter;
    /**
     * Live query results behind the grid. They are held as a field so the item-click callback
     * indexes the same list the adapter shows.
     */
    private RealmResults<ItemMessage> arr;

    public void setThreadMessage(ItemThreadMessage threadMessage) {
        this.threadMessage = threadMessage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            // Realm is the activity's instance and is neither opened nor closed here.
            realm = mainActivity.getRealm();
        }
        isPhoto = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tv_done).setOnClickListener(this);

        ImageName imageView = view.findViewById(R.id.im_info);
        imageView.setImage(threadMessage.uriPhoto, threadMessage.name);

        TextView tvName = view.findViewById(R.id.tv_name_info);
        // Falls back to the phone number when the name is null or empty.
        if (threadMessage.name != null && !threadMessage.name.isEmpty()) {
            tvName.setText(threadMessage.name);
        } else {
            tvName.setText(threadMessage.number);
        }

        view.findViewById(R.id.im_call).setOnClickListener(this);
        view.findViewById(R.id.ll_contact).setOnClickListener(this);

        tvPhoto = view.findViewById(R.id.tv_photo);
        tvPhoto.setOnClickListener(this);

        tvFile = view.findViewById(R.id.tv_file);
        tvFile.setOnClickListener(this);

        imSilent = view.findViewById(R.id.im_silent);
        imSilent.setOnClickListener(this);
        // false only draws the switch from the stored hide flag, without toggling it.
        setSilent(false);

        rv = view.findViewById(R.id.rv);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(gridLayoutManager);
        setRV();
    }

    /**
     * Restyles both tabs for the current isPhoto value, requeries messages of this thread with
     * typeMMS 1 (photos) or 2 (files), and attaches a fresh adapter.
     */
    private void setRV() {
        if (isPhoto) {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_not_sel);
            tvPhoto.setTextColor(Color.WHITE);
            tvFile.setTextColor(getResources().getColor(R.color.color_edit));
            arr = realm.where(ItemMessage.class).equalTo("threadId", threadMessage.threadId).equalTo("typeMMS", 1).findAll();
        } else {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_not_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_sel);
            tvFile.setTextColor(Color.WHITE);
            tvPhoto.setTextColor(getResources().getColor(R.color.color_edit));
            arr = realm.where(ItemMessage.class).equalTo("threadId", threadMessage.threadId).equalTo("typeMMS", 2).findAll();
        }
        // The previous adapter is detached before the new one for the other query is created.
        if (infoMmsAdapter != null) {
            rv.setAdapter(null);
            infoMmsAdapter = null;
        }
        infoMmsAdapter = new InfoMmsAdapter(arr, true, new InfoMmsAdapter.ItemInfoResult() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter built on this same arr, so it indexes the
                // item that was tapped.
                ItemMessage itemMessage = arr.get(position);
                if (itemMessage != null) {
                    Intent intent = new Intent(getContext(), ImageActivity.class);
                    // Passes only the message id and thread id, under "data" and "data1", rather
                    // than the object itself.
                    intent.putExtra("data", itemMessage.id);
                    intent.putExtra("data1",itemMessage.threadId);
                    startActivity(intent);
                }
            }
        });
        rv.setAdapter(infoMmsAdapter);
    }

    private void setSilent(boolean onclick) {
        if (onclick) {
            // When clicked, the hide flag is toggled through ThreadHelper first. The icon is then
            // chosen from threadMessage.hide, on meaning hidden.
            ThreadHelper.hideAndShow(realm, threadMessage);
        }
        boolean silent = threadMessage.hide;
        if (silent) {
            imSilent.setImageResource(R.drawable.switch_on);
        } else {
            imSilent.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * On every stop the host is told onBack(2); requireNonNull throws if the fragment is already
     * detached.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) Objects.requireNonNull(getActivity())).onBack(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_done:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.tv_photo:
                // Tapping the tab already selected does nothing, so the query and adapter are not
                // rebuilt needlessly.
                if (!isPhoto) {
                    isPhoto = true;
                    setRV();
                }
                break;
            case R.id.tv_file:
                if (isPhoto) {
                    isPhoto = false;
                    setRV();
                }
                break;
            case R.id.im_silent:
                setSilent(true);
                break;
            case R.id.im_call:
                // Dials the thread's number through OtherUntil. The contact row below passes both
                // the name and the number.
                OtherUntil.callNumber(getActivity(), threadMessage.number);
                break;
            case R.id.ll_contact:
                OtherUntil.contactEdit(getActivity(), threadMessage.name, threadMessage.number);
                break;
        }
    }
}
