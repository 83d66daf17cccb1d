/*
 * Shows a single-choice list of sounds and stores the id of the chosen sound through Share.
 * initView builds the list from OtherUntil.listRaw() plus a trailing "Default" entry with id 0,
 * marks the stored id as chosen and binds the list to a ListView. onItemClick saves each new pick
 * and moves the mark, and Done returns RESULT_OK.
 */
package com.landevex.stylephonex.free;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landevex.stylephonex.free.adapter.AdapterSound;
import com.landevex.stylephonex.free.item.ItemSound;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;

import java.util.ArrayList;

public class RingtoneActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private Share share;
    private ArrayList<ItemSound> arrSound;
    private AdapterSound adapterSound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        share = new Share(this);

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        arrSound = new ArrayList<>();
        arrSound.addAll(OtherUntil.listRaw());
        // "Default" is added last with id 0, so it is the first entry only when listRaw() returns
        // nothing.
        arrSound.add(new ItemSound("Default",0,false,false));

        int index = share.getIdSound();
        // -1 means no id is stored, and then the first row is marked; a stored id that matches no
        // entry leaves every row unmarked.
        if (index != -1) {
            for (ItemSound sound : arrSound) {
                if (sound.getId() == index) {
                    sound.setChoose(true);
                    break;
                }
            }
        } else arrSound.get(0).setChoose(true);

        ListView lv = findViewById(R.id.lv_ringtone);
        adapterSound = new AdapterSound(this, R.layout.item_list_sound, arrSound);
        lv.setAdapter(adapterSound);
        lv.setOnItemClickListener(this);
        lv.setDividerHeight(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is saved on every tap, before the list redraws, so the choice persists even if
        // Done is never pressed.
        share.putIdSound(arrSound.get(position).getId());

        // Only the first marked row is cleared, which is enough while at most one row is marked.
        for (ItemSound sound : arrSound) {
            if (sound.isChoose()) {
                sound.setChoose(false);
                break;
            }
        }
        arrSound.get(position).setChoose(true);
        adapterSound.notifyDataSetChanged();
    }
}
