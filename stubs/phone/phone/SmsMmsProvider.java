// Stand-in for the phone's SMS, MMS and mms-sms providers, used only by tests and the start class.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static phone.Phone.db;

/**
 * content://sms[/box][/id]; content://mms[/box][/id], /id/part, /id/addr, /part[/id] (part bytes
 * through openFile); content://mms-sms/threadID?recipient=.., /canonical-address/id and
 * /conversations (one row per thread, newest message first: the threads columns).
 */
public class SmsMmsProvider extends ContentProvider {
    // Latest message of each thread; MMS dates are seconds, thread dates ms.
    private static final String CONVERSATIONS = "(SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
            + " MAX(m.date) AS date, COUNT(*) AS message_count, m.snippet AS snippet,"
            + " SUM(m.read = 0) = 0 AS read, SUM(m.att) > 0 AS has_attachment FROM threads t JOIN"
            + " (SELECT thread_id, date, body AS snippet, read, 0 AS att FROM sms UNION ALL"
            + " SELECT thread_id, date * 1000, sub, read, EXISTS (SELECT 1 FROM part WHERE mid = pdu._id"
            + " AND ct NOT IN ('text/plain', 'application/smil')) FROM pdu) m"
            + " ON m.thread_id = t._id GROUP BY t._id)";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gives null here, whereas the phone's SMS and MMS providers give a MIME type
        // for the uris they serve.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> s = uri.getPathSegments();
        String[] target;
        if (!uri.getAuthority().equals("mms-sms")) {
            target = target(uri);
        } else if (s.get(0).equals("threadID")) {
            target = new String[]{"threads", "_id", String.valueOf(threadId(uri.getQueryParameters("recipient")))};
        } else if (s.get(0).equals("canonical-address")) {
            target = new String[]{"canonical_addresses", "_id", s.get(1)};
        } else {
            target = new String[]{CONVERSATIONS, null, null};
        }
        return db.query(target[0], projection, and(selection, target), args(args, target), null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Observers are never told of changes in this stub, unlike the phone's providers, which
        // notify content observers after an insert, update or delete.
        List<String> s = uri.getPathSegments();
        String first = s.isEmpty() ? "" : s.get(0);
        values = new ContentValues(values);
        if (uri.getAuthority().equals("sms")) {
            if (!values.containsKey("type")) values.put("type", Math.max(box(first), 1));
            if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
            Long thread = values.getAsLong("thread_id");
            if (thread == null || thread == 0) {
                values.put("thread_id", threadId(Collections.singletonList(values.getAsString("address"))));
            }
            // As on the phone, every message not received is marked read.
            if (values.getAsInteger("type") != 1) values.put("read", 1);
            return Uri.parse("content://sms/" + db.insert("sms", null, values));
        }
        if (s.size() == 2 && s.get(1).equals("part")) {
            values.put("mid", s.get(0));
            return Uri.parse("content://mms/part/" + db.insert("part", null, values));
        }
        if (s.size() == 2 && s.get(1).equals("addr")) {
            values.put("msg_id", s.get(0));
            return Uri.parse("content://mms/addr/" + db.insert("addr", null, values));
        }
        if (!values.containsKey("msg_box")) values.put("msg_box", Math.max(box(first), 1));
        if (!values.containsKey("date")) values.put("date", System.currentTimeMillis() / 1000);
        if (values.getAsInteger("msg_box") != 1) values.put("read", 1);
        return Uri.parse("content://mms/" + db.insert("pdu", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] target = target(uri);
        return db.update(target[0], values, and(selection, target), args(args, target));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] target = target(uri);
        return db.delete(target[0], and(selection, target), args(args, target));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), "part" + ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * {table, column, value} of a content://sms or content://mms uri: its rows are those whose
     * column holds the value (all rows when column is null).
     */
    private static String[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        boolean sms = uri.getAuthority().equals("sms");
        if (s.isEmpty()) return new String[]{sms ? "sms" : "pdu", null, null};
        String last = s.get(s.size() - 1);
        if (s.get(0).equals("part")) return new String[]{"part", s.size() == 2 ? "_id" : null, last};
        if (last.equals("part")) return new String[]{"part", "mid", s.get(0)};
        if (last.equals("addr")) return new String[]{"addr", "msg_id", s.get(0)};
        if (TextUtils.isDigitsOnly(last)) return new String[]{sms ? "sms" : "pdu", "_id", last};
        return new String[]{sms ? "sms" : "pdu", sms ? "type" : "msg_box", String.valueOf(box(s.get(0)))};
    }

    // 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed; -1 for any other name.
    private static int box(String name) {
        String box = name.equals("drafts") ? "draft" : name;
        return Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed").indexOf(box);
    }

    // The caller's selection, and the target's column as one more parameter.
    private static String and(String selection, String[] target) {
        if (target[1] == null) return selection;
        return TextUtils.isEmpty(selection) ? target[1] + "=?" : "(" + selection + ") AND " + target[1] + "=?";
    }

    private static String[] args(String[] args, String[] target) {
        if (target[1] == null) return args;
        ArrayList<String> all = new ArrayList<>(args == null ? Collections.<String>emptyList() : Arrays.asList(args));
        all.add(target[2]);
        return all.toArray(new String[0]);
    }

    /**
     * The thread of these recipients, made on first use, as Telephony's threads are: one
     * canonical address id per address, the thread keyed by the sorted ids.
     */
    private static long threadId(List<String> recipients) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String address : recipients) ids.add(rowId("canonical_addresses", "address", address));
        Collections.sort(ids);
        return rowId("threads", "recipient_ids", TextUtils.join(" ", ids));
    }

    private static long rowId(String table, String column, String value) {
        Cursor c = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null, null, null);
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        if (id == -1) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            id = db.insert(table, null, values);
        }
        return id;
    }
}
