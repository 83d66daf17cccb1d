/*
 * Refreshes contact details for all threads stored in Realm whenever the observed content changes,
 * with its own Realm instance per change.
 */
package com.landevex.stylephonex.free.broadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.landevex.stylephonex.free.item.ThreadHelper;

import io.realm.Realm;

public class MyContentObserver extends ContentObserver {
    private Context mContext;

    public MyContentObserver(Context context) {
        // No Handler is given, so onChange runs on the thread that delivers the notification
        // rather than on a Looper.
        super(null);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        Realm realm = Realm.getDefaultInstance();
        ThreadHelper.updateAllContact(realm, mContext);
        realm.close();
    }

}
