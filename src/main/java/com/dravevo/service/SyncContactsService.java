/*
 * Declares a contacts-sync service with an empty constructor. Binding throws
 * UnsupportedOperationException, and no start handling is overridden.
 */
package com.dravevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 用于同步通讯录的服务
 */

public class SyncContactsService extends Service {


    public SyncContactsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
