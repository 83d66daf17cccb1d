// Stand-in for the phone's contacts and media providers, used only by tests and the start class.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import static phone.Phone.db;

/**
 * com.android.contacts: one row per phone number (CommonDataKinds.Phone columns display_name,
 * data1, photo_uri) on any path, and phone_lookup/number (PhoneLookup columns); a change tells
 * the observers of Contacts.CONTENT_URI. media: the images (_data, date_added) on any path.
 */
public class ContactsMediaProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (!uri.getPathSegments().get(0).equals("phone_lookup")) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }
        // Numbers match as the phone matches them, whatever their formatting.
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = db.query("phones", new String[]{"_id", "data1"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (PhoneNumberUtils.compare(c.getString(1), uri.getLastPathSegment())) {
                ids.add(c.getString(0));
            }
        }
        c.close();
        return db.query("(SELECT _id, display_name, photo_uri, data1 AS number FROM phones)", projection,
                "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
                ids.toArray(new String[0]), null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update(table(uri), values, selection, args);
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), selection, args);
        changed(uri);
        return count;
    }

    private static String table(Uri uri) {
        return uri.getAuthority().equals("media") ? "images" : "phones";
    }

    private void changed(Uri uri) {
        if (table(uri).equals("phones")) {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
    }
}
