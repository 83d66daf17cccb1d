/*
 * Holds the MMS center address, proxy and port in one static instance that every caller of get
 * shares, so each value is read from the default preferences only when that instance is built.
 */
package com.landevex.stylephonex.free.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The MMS settings that klinker's ApnUtils.initDefaultApns writes into the default preferences.
 * Read once and kept; get(context, true) reads them again.
 */
public class Settings {
    private static Settings settings;
    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    private Settings(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A key not yet written gives an empty string rather than null.
        mmsc = pref.getString("mmsc_url", "");
        mmsProxy = pref.getString("mms_proxy", "");
        mmsPort = pref.getString("mms_port", "");
    }

    public static Settings get(Context context) {
        return get(context, false);
    }

    public static Settings get(Context context, boolean reload) {
        // With reload the shared instance is replaced, so later calls to get without reload return
        // the new values too.
        if (settings == null || reload) {
            settings = new Settings(context);
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
