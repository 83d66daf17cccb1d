/*
 * Static Realm writes and lookups for ItemThreadMessage rows. updateThreadMessage keeps one row
 * per threadId by updating a match or inserting a copy. Each public write opens and commits its
 * own transaction. updateAllContact refreshes display names and photos from GetSMSInPhone for
 * every stored thread.
 */
package com.landevex.stylephonex.free.item;

import android.content.Context;

import com.landevex.stylephonex.free.until.GetSMSInPhone;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ThreadHelper {
    public static void hideAndShow(Realm realm, ItemThreadMessage item){
        // The transaction is opened even for a null item, which then commits with no change.
        realm.beginTransaction();
        if (item!= null) {
            // Flips visibility on each call, so two calls restore the original state.
            item.hide = !item.hide;
        }
        realm.commitTransaction();
    }

    public static void delThread(Realm realm, ItemThreadMessage item) {
        realm.beginTransaction();
        if (item!= null) {
            item.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public static void delThread(Realm realm, RealmResults<ItemThreadMessage> items, ArrayList<Long> lstDelete) {
        realm.beginTransaction();

        // For each id only the first thread in items with that threadId is deleted; ids with no
        // match are skipped.
        for (Long idDel : lstDelete) {
            for (ItemThreadMessage item : items) {
                if (item.threadId == idDel) {
                    item.deleteFromRealm();
                    break;
                }
            }
        }

        realm.commitTransaction();
    }

    public static void readThread(Realm realm, ItemThreadMessage item){
        realm.beginTransaction();
        if (item != null) {
            item.read = 1;
        }
        realm.commitTransaction();
    }

    public static void updateThreadMessage(Realm realm, ItemThreadMessage itemThread) {
        ItemThreadMessage myItem = realm.where(ItemThreadMessage.class)
                .equalTo("threadId", itemThread.threadId)
                .findFirst();
        if (myItem != null) {
            realm.beginTransaction();
            // Only body, date, read and hasAttach are copied; name, number, uriPhoto and hide keep
            // their stored values.
            myItem.body = itemThread.body;
            myItem.date = itemThread.date;
            myItem.read = itemThread.read;
            myItem.hasAttach = itemThread.hasAttach;
            realm.commitTransaction();
        } else {
            putThreadMessage(realm, itemThread);
        }
    }

    private static void putThreadMessage(Realm realm, ItemThreadMessage itemThreadMessage){
        realm.beginTransaction();
        realm.copyToRealm(itemThreadMessage);
        realm.commitTransaction();
    }

    public static void updateAllContact(Realm realm, Context context) {
        RealmResults<ItemThreadMessage> items = realm.where(ItemThreadMessage.class).findAll();
        realm.beginTransaction();
        for(ItemThreadMessage item : items) {
            // Index 0 holds the name and index 1 the photo URI; this lookup runs for each thread
            // while the transaction is open.
            String[] nameAndPhoto = GetSMSInPhone.getNamePhoto(context, item.number);
            item.name = nameAndPhoto[0];
            item.uriPhoto = nameAndPhoto[1];
        }
        realm.commitTransaction();
    }

    /**
     * Returns null when no thread has this threadId.
     */
    public static ItemThreadMessage getThreadMessage(Realm realm, long threadId){
        return realm.where(ItemThreadMessage.class)
                .equalTo("threadId", threadId)
                .findFirst();
    }


}
