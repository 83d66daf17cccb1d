/*
 * Shows the device's contacts in a vertical list and reports a tapped contact to a listener as
 * "(name:number)" text. onCreate sets up an empty list and a main-thread Handler. onViewCreated
 * binds the views, clears the list and starts a worker thread that fills it from
 * OtherUntil.getAllContact and then sends one message. The handler, running on the main thread,
 * either shows the empty-state text or builds a fresh ContactAdapter over the shared list. The
 * click path calls the listener directly, so setContactResult must be called before any tap.
 */
package com.landevex.stylephonex.free.fragment.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.ContactAdapter;
import com.landevex.stylephonex.free.item.ItemContact;
import com.landevex.stylephonex.free.until.OtherUntil;

import java.util.ArrayList;

public class ContactFragment extends Fragment {

    private RecyclerView rv;
    private TextView tvEmpty;

    /**
     * The one list shared by the worker, which fills it, and the handler, which reads it on the
     * main thread. It lives as long as the fragment, across view rebuilds.
     */
    private ArrayList<ItemContact> arrContact;

    private Handler handler;

    private ContactResult contactResult;
    public void setContactResult(ContactResult contactResult) {
        this.contactResult = contactResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrContact = new ArrayList<>();
        // Handler(Callback) binds to the looper of the thread running onCreate, the main thread,
        // so handleMessage may touch views. The message's what value is ignored.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // An empty result only reveals the empty-state text. No adapter is set, so the
                // list stays blank.
                if (arrContact.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    ContactAdapter adapter = new ContactAdapter(arrContact, new ContactAdapter.ContactResult() {
                        @Override
                        public void onItemContactClick(int pos) {
                            // The position comes from the adapter, which wraps this same list.
                            // Example: a contact named Ann with number 555 gives "(Ann:555)".
                            String name = "(" + arrContact.get(pos).getName() + ":" + arrContact.get(pos).getNumber() + ")";
                            contactResult.contactResult(name);
                        }
                    });
                    rv.setAdapter(adapter);
                }
                // Returning true marks the message as handled.
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvEmpty = view.findViewById(R.id.tv_empty);

        rv = view.findViewById(R.id.rv_fragment);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The contact query runs off the main thread. The list is filled completely before the
        // message is sent, so the handler never sees a partial list. A view made again (the pager
        // builds it anew) starts from an empty list.
        arrContact.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrContact.addAll(OtherUntil.getAllContact(getContext()));
                handler.sendEmptyMessage(1);
            }
        }).start();
    }


                /*******************INTERFACE********************/

    public  interface ContactResult{
        /**
         * Receives the "(name:number)" text of the tapped contact.
         */
        void  contactResult(String s);
    }

}
