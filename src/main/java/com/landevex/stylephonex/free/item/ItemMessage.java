package com.landevex.stylephonex.free.item;

import io.realm.RealmObject;

/**
 * Stored in Realm; MessageHelper queries these fields by name as strings, so renaming one breaks
 * those queries.
 */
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

    public ItemMessage() {
    }

    // Accessors in the form the callers use; the models keep their public fields.
    public String realmGet$body() { return body; }
    public byte[] realmGet$dataMMS() { return dataMMS; }
    public long realmGet$date() { return date; }
    public long realmGet$id() { return id; }
    public long realmGet$threadId() { return threadId; }
    public int realmGet$type() { return type; }
    public int realmGet$typeMMS() { return typeMMS; }
    public int realmGet$typeMode() { return typeMode; }
    public void realmSet$body(String body) { this.body = body; }
    public void realmSet$dataMMS(byte[] dataMMS) { this.dataMMS = dataMMS; }
    public void realmSet$threadId(long threadId) { this.threadId = threadId; }
    public void realmSet$type(int type) { this.type = type; }
    public void realmSet$typeMMS(int typeMMS) { this.typeMMS = typeMMS; }
}
