/*
 * Binder that hands out the bound service object itself, for services in the same process.
 */
package com.lanlaria.service2;

import android.app.Service;
import android.os.IBinder;

public interface ServiceBinder<T extends Service> extends IBinder {
    T getService();
}
