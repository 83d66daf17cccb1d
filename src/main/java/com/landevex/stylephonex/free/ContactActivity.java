/*
 * Shows the device contacts in a searchable list and returns the tapped one to the caller as JSON
 * in the "data" extra with RESULT_OK. The list starts empty. A background thread fills arr from
 * OtherUntil.getAllContact and then signals the handler, which hands the list to the adapter on
 * the main thread and redraws. Search text goes from EdtSearch to the adapter's filter, and the
 * cancel button goes back.
 */
package com.landevex.stylephonex.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.landevex.stylephonex.free.adapter.ContactAdapter;
import com.landevex.stylephonex.free.custom.EdtSearch;
import com.landevex.stylephonex.free.item.ItemContact;
import com.landevex.stylephonex.free.until.OtherUntil;

import java.util.ArrayList;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener, EdtSearch.EDTSearch{
    private ArrayList<ItemContact> arr;
    private ContactAdapter contactAdapter;
    private Handler handler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The loader thread started in initView posts to this handler, so it must exist first
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Runs on the main thread, where the handler was created, so the adapter is
                // touched only there; the message code 1 is not checked.
                contactAdapter.setArrFilter(arr);
                contactAdapter.notifyDataSetChanged();
                return true;
            }
        });
        initView();
    }

    private void initView(){
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        EdtSearch edtSearch = findViewById(R.id.edt_search);
        edtSearch.setDelay(200);
        edtSearch.setEdtSearch(this);
        arr = new ArrayList<>();
        contactAdapter = new ContactAdapter(arr, new ContactAdapter.ContactResult() {
            @Override
            public void onItemContactClick(int pos) {
                Intent intent = new Intent();
                // Serialises the contact at pos in arr with Gson so the caller can rebuild it from
                // the "data" string.
                intent.putExtra("data", new Gson().toJson(arr.get(pos)));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(contactAdapter);
        // Contacts are read off the main thread, and the adapter sees them only once the handler
        // message arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                arr.addAll(OtherUntil.getAllContact(ContactActivity.this));
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // The cancel text is the only view with this listener, so any click leaves the screen.
        onBackPressed();
    }

    @Override
    public void searchResult(String s) {
        contactAdapter.filter(s);
    }
}
