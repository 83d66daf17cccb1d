package com.landevex.stylephonex.free.until;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the phone's threads, SMS, MMS and contacts through the standard Telephony and
 * ContactsContract URIs. SMS dates are in ms and MMS dates in seconds; the items always hold ms.
 */
public class GetSMSInPhone {

    /**
     * Threads newest first; onlyNewest gives just the first one.
     */
    public static ArrayList<ItemThreadMessage> threadMessage(Context context, boolean onlyNewest) {
        ArrayList<ItemThreadMessage> arr = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null,
                Telephony.Threads.DATE + " DESC");
        if (c != null) {
            while ((arr.isEmpty() || !onlyNewest) && c.moveToNext()) {
                long threadId = c.getLong(c.getColumnIndex(Telephony.Threads._ID));
                // A group thread is shown under its first recipient.
                String ids = c.getString(c.getColumnIndex(Telephony.Threads.RECIPIENT_IDS));
                String number = "";
                Cursor a = cr.query(Uri.parse("content://mms-sms/canonical-address/" + ids.split(" ")[0]),
                        new String[]{Telephony.CanonicalAddressesColumns.ADDRESS}, null, null, null);
                if (a != null) {
                    if (a.moveToFirst()) number = a.getString(0);
                    a.close();
                }
                String[] namePhoto = getNamePhoto(context, number);
                // The snippet drops a message's effect code, as the bubbles do.
                String snippet = c.getString(c.getColumnIndex(Telephony.Threads.SNIPPET));
                if (OtherUntil.getTypeMode(snippet) != 0) snippet = snippet.substring(0, snippet.length() - 3);
                arr.add(new ItemThreadMessage(number, snippet,
                        namePhoto[1], namePhoto[0], c.getLong(c.getColumnIndex(Telephony.Threads.DATE)),
                        threadId, threadId, c.getInt(c.getColumnIndex(Telephony.Threads.READ)),
                        c.getInt(c.getColumnIndex(Telephony.Threads.HAS_ATTACHMENT)), false));
            }
            c.close();
        }
        return arr;
    }

    /**
     * Every SMS and MMS in the phone.
     */
    public static ArrayList<ItemMessage> contentMessage(Context context) {
        ArrayList<ItemMessage> arr = messages(context, Telephony.Sms.CONTENT_URI, false);
        arr.addAll(messages(context, Telephony.Mms.CONTENT_URI, false));
        return arr;
    }

    /**
     * The newest SMS of the box ("inbox", "outbox", or "" for any), or null.
     */
    public static ItemMessage getNewSms(Context context, String box) {
        ArrayList<ItemMessage> arr = messages(context, Uri.parse("content://sms/" + box), true);
        return arr.isEmpty() ? null : arr.get(0);
    }

    /**
     * The newest MMS of the box ("inbox", "outbox", or "" for any), or null.
     */
    public static ItemMessage getNewMms(Context context, String box) {
        ArrayList<ItemMessage> arr = messages(context, Uri.parse("content://mms/" + box), true);
        return arr.isEmpty() ? null : arr.get(0);
    }

    public static void readAllThreadMessage(Context context, long threadId) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, 1);
        String where = Telephony.Sms.THREAD_ID + "=? AND " + Telephony.Sms.READ + "=0";
        String[] args = {String.valueOf(threadId)};
        context.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, where, args);
        context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, where, args);
    }

    /**
     * Deletes the phone row that a stored id names: an SMS below 0 (see messages), else an MMS.
     */
    public static void delContentMessage(Context context, long id) {
        context.getContentResolver().delete(id < 0 ? ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, -1 - id)
                : ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id), null, null);
    }

    /**
     * {name, photo uri} of the contact with this number; name is "" and photo null when unknown.
     */
    public static String[] getNamePhoto(Context context, String number) {
        String[] namePhoto = {"", null};
        Cursor c = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                namePhoto[0] = c.getString(0);
                namePhoto[1] = c.getString(1);
            }
            c.close();
        }
        return namePhoto;
    }

    private static ArrayList<ItemMessage> messages(Context context, Uri uri, boolean onlyNewest) {
        ArrayList<ItemMessage> arr = new ArrayList<>();
        Cursor c = context.getContentResolver().query(uri, null, null, null, "date DESC, _id DESC");
        if (c != null) {
            boolean mms = uri.getAuthority().equals("mms");
            while ((arr.isEmpty() || !onlyNewest) && c.moveToNext()) {
                ItemMessage item = new ItemMessage();
                item.id = c.getLong(c.getColumnIndex(Telephony.Sms._ID));
                item.threadId = c.getLong(c.getColumnIndex(Telephony.Sms.THREAD_ID));
                if (mms) {
                    item.date = c.getLong(c.getColumnIndex(Telephony.Mms.DATE)) * 1000;
                    item.type = c.getInt(c.getColumnIndex(Telephony.Mms.MESSAGE_BOX));
                    readParts(context.getContentResolver(), item);
                } else {
                    // The phone counts SMS and MMS ids apart: an SMS is stored as -1 - its id
                    // (-2, -3, ...), so no MMS id, -1 ("none") or a draft's 0 is taken.
                    item.id = -1 - item.id;
                    item.date = c.getLong(c.getColumnIndex(Telephony.Sms.DATE));
                    item.type = c.getInt(c.getColumnIndex(Telephony.Sms.TYPE));
                    item.body = c.getString(c.getColumnIndex(Telephony.Sms.BODY));
                }
                item.typeMode = OtherUntil.getTypeMode(item.body);
                arr.add(item);
            }
            c.close();
        }
        return arr;
    }

    /**
     * The text parts make the body; the first image (typeMMS 1) or audio (typeMMS 2) part gives
     * dataMMS.
     */
    private static void readParts(ContentResolver cr, ItemMessage item) {
        Cursor c = cr.query(Uri.parse("content://mms/" + item.id + "/part"), null, null, null, null);
        if (c == null) return;
        while (c.moveToNext()) {
            String type = c.getString(c.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
            if (type.equals("text/plain")) {
                String text = c.getString(c.getColumnIndex(Telephony.Mms.Part.TEXT));
                item.body = item.body == null ? text : item.body + text;
            } else if (item.typeMMS == 0 && (type.startsWith("image/") || type.startsWith("audio/"))) {
                long partId = c.getLong(c.getColumnIndex(Telephony.Mms.Part._ID));
                try (InputStream in = cr.openInputStream(Uri.parse("content://mms/part/" + partId))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    item.dataMMS = out.toByteArray();
                    item.typeMMS = type.startsWith("image/") ? 1 : 2;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        c.close();
    }
}
