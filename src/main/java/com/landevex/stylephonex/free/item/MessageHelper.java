/*
 * Static Realm queries and writes for ItemMessage rows. Reads filter by threadId or id and return
 * live results, or null from findFirst when nothing matches; each write opens and commits its own
 * transaction on the given Realm.
 */
package com.landevex.stylephonex.free.item;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class MessageHelper {
    /**
     * Excludes drafts (type 3) and orders oldest first.
     */
    public static RealmResults<ItemMessage> getAllMessageWithThreadId(Realm realm, long threadId) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadId)
                .notEqualTo("type", 3)
                .sort("date", Sort.ASCENDING).findAll();
    }

    /**
     * between is inclusive on both ends, so with dayNow 1000 a message dated 1000 is included, as
     * is everything later up to Long.MAX_VALUE.
     */
    public static RealmResults<ItemMessage> getAllMessageToDay(Realm realm, long threadId, long dayNow) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadId)
                .between("date", dayNow, Long.MAX_VALUE)
                .notEqualTo("type", 3)
                .sort("date", Sort.ASCENDING).findAll();
    }

    /**
     * Returns the first draft for the thread, or null when none exists.
     */
    public static ItemMessage getMessageDraft(Realm realm, long threadId) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadId)
                .equalTo("type", 3)
                .findFirst();
    }

    public static ItemMessage getMessage(Realm realm, long id) {
        return realm.where(ItemMessage.class)
                .equalTo("id", id)
                .findFirst();
    }

    public static ItemMessage getMessage(Realm realm, long threadId, long id) {
        return realm.where(ItemMessage.class)
                .equalTo("threadId", threadId)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * itemMessage must be a managed object from this Realm; once deleted it can no longer be read.
     */
    public static void delMessage(Realm realm, ItemMessage itemMessage){
        realm.beginTransaction();
        itemMessage.deleteFromRealm();
        realm.commitTransaction();
    }

    public static void putMessage(Realm realm, ItemMessage itemMessage){
        realm.beginTransaction();
        // Stores a copy; the passed object itself stays unmanaged.
        realm.copyToRealm(itemMessage);
        realm.commitTransaction();
    }

    public static void updateContentMessage(Realm realm, long id, int mType) {
        // Only the first message with this id is updated; a missing id leaves the Realm untouched
        // and opens no transaction.
        ItemMessage itemMessage = realm.where(ItemMessage.class)
                .equalTo("id", id)
                .findFirst();
        if (itemMessage != null) {
            realm.beginTransaction();
            itemMessage.type = mType;
            realm.commitTransaction();
        }
    }
}
