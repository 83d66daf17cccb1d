// Stand-in for the phone's providers and SMS service, used only by tests and the start class.
package phone;

import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The phone's SMS/MMS, contacts and media providers over one in-memory SQLite database, with
 * the standard tables and column names, and its SMS service.
 */
public class Phone {
    static SQLiteDatabase db;

    /**
     * Registers the providers over a new, empty database (the previous one is closed) and the SMS
     * service.
     */
    public static void install() {
        if (db != null) db.close();
        db = SQLiteDatabase.create(null);
        String id = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        db.execSQL("CREATE TABLE sms (" + id + "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
                + " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                + " creator TEXT, seen INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE pdu (" + id + "thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                + " msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT,"
                + " ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER,"
                + " rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER,"
                + " retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT,"
                + " d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                + " seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE part (" + id + "mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT,"
                + " chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT,"
                + " text TEXT)");
        db.execSQL("CREATE TABLE addr (" + id + "msg_id INTEGER, contact_id INTEGER, address TEXT,"
                + " type INTEGER, charset INTEGER)");
        db.execSQL("CREATE TRIGGER pdu_delete AFTER DELETE ON pdu BEGIN DELETE FROM part WHERE mid = old._id;"
                + " DELETE FROM addr WHERE msg_id = old._id; END");
        db.execSQL("CREATE TABLE canonical_addresses (" + id + "address TEXT)");
        db.execSQL("CREATE TABLE threads (" + id + "recipient_ids TEXT)");
        db.execSQL("CREATE TABLE phones (" + id + "display_name TEXT, data1 TEXT, photo_uri TEXT)");
        db.execSQL("CREATE TABLE images (" + id + "_data TEXT, date_added INTEGER)");
        Robolectric.setupContentProvider(SmsMmsProvider.class, "sms;mms;mms-sms");
        Robolectric.setupContentProvider(ContactsMediaProvider.class, "com.android.contacts;media");
        // The SMS service that SmsManager asks which SIM to send on: SIM 1, no IMS. Robolectric's
        // SmsManager then keeps what is sent.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : method.getName().equals("asBinder") ? new Binder() : null));
    }
}
