/*
 * Realm-persisted summary of one conversation, looked up by threadId: ThreadHelper updates the row
 * with a matching threadId or inserts a new one, toggles hide, and sets read to 1.
 */
package com.landevex.stylephonex.free.item;

import io.realm.RealmObject;

public class ItemThreadMessage extends RealmObject {
    public long id;
    public long threadId;
    public int read;
    public int hasAttach;
    public boolean hide;
    public long date;
    public String name;
    public String number;
    public String uriPhoto;
    public String body;

    /**
     * Realm requires this no-argument constructor.
     */
    public ItemThreadMessage() {
    }

    /**
     * Arguments run number, body, uriPhoto, name, date, threadId, id, read, hasAttach, hide,
     * unlike the field order.
     */
    public ItemThreadMessage(String number, String body,
                             String uriPhoto, String name, long date, long threadId,
                             long id, int read, int hasAttach,
                             boolean hide) {
        this.number = number;
        this.body = body;
        this.uriPhoto = uriPhoto;
        this.name = name;
        this.date = date;
        this.threadId = threadId;
        this.id = id;
        this.read = read;
        this.hasAttach = hasAttach;
        this.hide = hide;

    }
}
