/*
 * Queries the external image store in doInBackground for the DATA column, sorted by DATE_ADDED
 * newest first, and hands the list of path strings to the callback on the main thread in
 * onPostExecute.
 */
package com.landevex.stylephonex.free.until;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Lists the paths of the phone's images, newest first, off the main thread.
 */
public class AsyncTackReadGallery extends AsyncTask<Void, Void, ArrayList<String>> {
    private Context context;
    private ReadGalleryComplete readGalleryComplete;

    public interface ReadGalleryComplete {
        void loadComplete(ArrayList<String> arrList);
    }

    public AsyncTackReadGallery(Context context, ReadGalleryComplete readGalleryComplete) {
        // The application context is kept so the task holds no Activity that may finish before the
        // query ends.
        this.context = context.getApplicationContext();
        this.readGalleryComplete = readGalleryComplete;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> arr = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, so the callback never receives null.
        if (cursor != null) {
            while (cursor.moveToNext()) arr.add(cursor.getString(0));
            cursor.close();
        }
        return arr;
    }

    @Override
    protected void onPostExecute(ArrayList<String> arr) {
        readGalleryComplete.loadComplete(arr);
    }
}
