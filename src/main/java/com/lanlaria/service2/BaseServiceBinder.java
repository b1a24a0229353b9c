/*
 * Base for a service's Binder, combining the platform Binder with the typed getService lookup.
 */
package com.lanlaria.service2;

import android.app.Service;
import android.os.Binder;

public abstract class BaseServiceBinder<T extends Service>
        extends Binder
        implements ServiceBinder<T> {}
