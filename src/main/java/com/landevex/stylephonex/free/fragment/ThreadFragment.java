/*
 * Lists the stored threads from Realm by date, newest first, through ThreadAdapter and acts on its
 * callbacks: a tap opens a thread, picks a row in choose mode or closes an open swipe menu, and
 * swipe buttons hide or delete one thread. The edit button toggles choose mode, and delete asks
 * DelDialog before ThreadHelper removes every chosen thread. A number or thread id from
 * setNumberIntent waits in fields until realm is set, then openIntent acts on it once and clears
 * it.
 */
package com.landevex.stylephonex.free.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevex.stylephonex.free.MainActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.ThreadAdapter;
import com.landevex.stylephonex.free.dialog.DelDialog;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.ThreadHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The thread list, newest first. Opens threads, new messages and settings, and hides or deletes
 * threads.
 */
public class ThreadFragment extends BaseFragment implements View.OnClickListener, ThreadAdapter.ThreadCallBack {
    private MainActivity mainActivity;
    private Realm realm;
    /**
     * Kept as a field because the bulk delete passes it to ThreadHelper.delThread along with the
     * chosen rows.
     */
    private RealmResults<ItemThreadMessage> arrThread;
    private ThreadAdapter adapter;
    private TextView tvEdit;
    private View vDelete;
    /**
     * Mirrors swipeListen: true while the adapter reports a row's swipe menu open.
     */
    private boolean swipeOpen;
    // A number or thread id from an intent, kept until the view exists.
    private String number;
    /**
     * -1 means no pending thread id.
     */
    private long threadId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thread, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlThread = view.findViewById(R.id.rl_thread);
        vAnim = view.findViewById(R.id.view_anim);
        tvEdit = view.findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this);
        vDelete = view.findViewById(R.id.tv_delete);
        vDelete.setOnClickListener(this);
        view.findViewById(R.id.im_new).setOnClickListener(this);
        view.findViewById(R.id.im_setting).setOnClickListener(this);

        mainActivity = (MainActivity) getActivity();
        realm = mainActivity.getRealm();
        arrThread = realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING).findAll();
        adapter = new ThreadAdapter(arrThread, true, this);
        RecyclerView rv = view.findViewById(R.id.rv_thread);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        // Handles a request that arrived before the view existed; realm is set just above, so
        // later setNumberIntent calls open at once.
        openIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                adapter.setCloseSwipe();
                setChoose(!adapter.isChoose());
                break;
            case R.id.tv_delete:
                // With nothing chosen the button does nothing and no dialog shows.
                if (adapter.getArrChoose().size() > 0) {
                    new DelDialog(getContext(), R.style.Theme_Dialog, new DelDialog.DialogResult() {
                        @Override
                        public void onOk() {
                            ThreadHelper.delThread(realm, arrThread, adapter.getArrChoose());
                            // Ending choose mode also restores the edit label and hides the delete
                            // button.
                            setChoose(false);
                        }
                    }).show();
                }
                break;
            case R.id.im_new:
                mainActivity.showFragment(new NewFragment(), true, 2);
                break;
            case R.id.im_setting:
                mainActivity.showFragment(new SettingFragment(), true, 3);
                break;
        }
    }

    private void setChoose(boolean choose) {
        adapter.setChoose(choose);
        tvEdit.setText(choose ? R.string.thread_done : R.string.thread_edit);
        vDelete.setVisibility(choose ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(boolean choose, int pos) {
        if (choose) {
            adapter.setPosChoose(pos);
        } else if (swipeOpen) {
            // A tap while a row's menu is open only closes that menu.
            adapter.setCloseSwipe();
        } else {
            openThread(adapter.getItem(pos));
        }
    }

    @Override
    public void onSwipeClick(boolean hide, int pos) {
        // The item is read before the dialog opens and captured, so onOk deletes that item even if
        // positions change meanwhile.
        final ItemThreadMessage item = adapter.getItem(pos);
        if (hide) {
            ThreadHelper.hideAndShow(realm, item);
        } else {
            new DelDialog(getContext(), R.style.Theme_Dialog, new DelDialog.DialogResult() {
                @Override
                public void onOk() {
                    ThreadHelper.delThread(realm, item);
                }
            }).show();
        }
    }

    @Override
    public void swipeListen(boolean isChange) {
        swipeOpen = isChange;
    }

    private void openThread(ItemThreadMessage item) {
        // A null item, such as for an unknown thread id, leaves the list shown and skips onExit.
        if (item != null) {
            mainActivity.showContentMessage(item);
            onExit();
        }
    }

    /**
     * MainActivity calls these from onCreate, before this fragment has a view; the request then
     * waits for onViewCreated.
     */
    public void setNumberIntent(String number) {
        this.number = number;
        // realm stays null until onViewCreated, so this only stores the value then, and
        // onViewCreated opens it.
        if (realm != null) openIntent();
    }

    public void setNumberIntent(long threadId) {
        this.threadId = threadId;
        if (realm != null) openIntent();
    }

    private void openIntent() {
        // A pending number wins over a thread id and opens NewFragment with that number instead of
        // an existing thread.
        if (number != null) {
            NewFragment newFragment = new NewFragment();
            newFragment.setNumber(number);
            mainActivity.showFragment(newFragment, true, 2);
        } else if (threadId != -1) {
            openThread(ThreadHelper.getThreadMessage(realm, threadId));
        }
        // Both are cleared in every case, so each request is acted on only once.
        number = null;
        threadId = -1;
    }
}
