/*
 * Realm-persisted message row whose public fields are matched by name in MessageHelper queries,
 * such as threadId, date, id and type.
 */
package com.landevex.stylephonex.free.item;

import io.realm.RealmObject;

public class ItemMessage extends RealmObject {
    public long id;
    public long date;
    public long threadId;
    public String sender;
    public String reciever;
    public String body;
    public byte[] dataMMS;
    public String linkMMS;
    public int typeMMS;
    public int type;  // 3: is draft
    public int typeMode;
    public boolean isImage;

    /**
     * Realm needs this public no-argument constructor to create managed instances.
     */
    public ItemMessage() {
    }

}
