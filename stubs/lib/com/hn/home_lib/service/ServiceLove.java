// Stand-in for the maker's own home_lib service (not served from any registry): a service that does nothing.
package com.hn.home_lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceLove extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
