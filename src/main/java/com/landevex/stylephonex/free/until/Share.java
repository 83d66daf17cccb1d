package com.landevex.stylephonex.free.until;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevex.stylephonex.free.item.ItemColor;

import java.util.ArrayList;

/**
 * The app's own preferences: first-sync flag, screen state, passcode, alerts, text size, the
 * paint swatches and the address of the online emoji list.
 */
public class Share {
    private SharedPreferences pref;

    public Share(Context context) {
        pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    // True until the first copy of the phone's messages is done.
    public boolean getSync() {
        return pref.getBoolean("sync", true);
    }

    public void putSync(boolean sync) {
        pref.edit().putBoolean("sync", sync).apply();
    }

    public boolean isActivityRun() {
        return pref.getBoolean("activity_run", false);
    }

    public void putFlagActivityRun(boolean run) {
        pref.edit().putBoolean("activity_run", run).apply();
    }

    public boolean isEnablePass() {
        return pref.getBoolean("enable_pass", false);
    }

    public void putEnablePass(boolean enable) {
        pref.edit().putBoolean("enable_pass", enable).apply();
    }

    public String getPassword() {
        return pref.getString("password", "");
    }

    public void putPassword(String password) {
        pref.edit().putString("password", password).apply();
    }

    public boolean getEnableSound() {
        return pref.getBoolean("enable_sound", true);
    }

    public void putEnableSound(boolean enable) {
        pref.edit().putBoolean("enable_sound", enable).apply();
    }

    public boolean getEnableVibrate() {
        return pref.getBoolean("enable_vibrate", true);
    }

    public void putEnableVibrate(boolean enable) {
        pref.edit().putBoolean("enable_vibrate", enable).apply();
    }

    // -1 while no sound has been chosen.
    public int getIdSound() {
        return pref.getInt("id_sound", -1);
    }

    public void putIdSound(int id) {
        pref.edit().putInt("id_sound", id).apply();
    }

    public int getTextSize() {
        return pref.getInt("text_size", 15);
    }

    public void putTextSize(int size) {
        pref.edit().putInt("text_size", size).apply();
    }

    // Seven swatches stored as JSON; by default black is the chosen one.
    public ArrayList<ItemColor> getArrColor() {
        String json = pref.getString("arr_color", null);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<ArrayList<ItemColor>>() {
            }.getType());
        }
        int[] colors = {0xFF000000, 0xFFFFFFFF, 0xFFF44336, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0};
        ArrayList<ItemColor> arr = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            arr.add(new ItemColor(colors[i], i == 0));
        }
        return arr;
    }

    public void putArrColor(ArrayList<ItemColor> arr) {
        pref.edit().putString("arr_color", new Gson().toJson(arr)).apply();
    }

    // Where EmojiFragment reads the list of online emoji packs; "emoji_list" overrides the default.
    public String getEmojiList() {
        return pref.getString("emoji_list", "https://docs.example/document/emoji/export?format=txt");
    }
}
