/*
 * Starts a service, binds to it in-process, then runs queued work against the bound instance.
 * Subclasses pass their service class to the constructor, which starts binding at once. Code that
 * needs the service goes through enqueue. enqueue runs a task immediately when the service is
 * bound, or holds it until onServiceConnected has stored the service and marked the connection
 * bound. Connection changes are forwarded to the listener list when one is set.
 */
package com.lanlaria.service2;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.lanlaria.base.collections.SafeList;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceConnector<T extends Service> implements ServiceListener {

    private class ServiceConnectionImpl<B extends ServiceBinder<T>> implements ServiceConnection {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the binder comes from a service in this process that implements
            // ServiceBinder.
            ServiceBinder<T> b = (ServiceBinder<T>) binder;
            ServiceConnector.this.service = b.getService();
            ServiceConnector.this.bound = true;
            // Pending tasks run before onConnected, so listeners are told only after queued work
            // has seen the service.
            ServiceConnector.this.runPendingTasks();
            ServiceConnector.this.onConnected();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service reference is kept, but isReady turns false, so new tasks queue until the
            // next connect.
            ServiceConnector.this.bound = false;
            ServiceConnector.this.onDisconnected();
        }
    }

    private final List<ServiceTask> pendingTasks = new ArrayList<>();
    protected ServiceConnection connection = new ServiceConnectionImpl<>();
    protected T service = null;
    /**
     * Null until a subclass sets it. The callbacks below cast it to ServiceListener, so the
     * assigned list must also implement that interface.
     */
    protected SafeList<ServiceListener> listeners = null;
    private boolean bound = false;
    protected final Context context;

    protected ServiceConnector(Context context, Class<T> service) {
        this.context = context.getApplicationContext();
        this.start(service);
    }

    protected void startAndBind(Class<T> serviceClass, boolean bind) {
        Intent serviceIntent = new Intent(this.context, serviceClass);

        // Below Android O the service is also started, so it keeps running after unbinding. From O
        // on it is only bound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            this.context.startService(serviceIntent);

        if (bind)
            this.bindService(serviceIntent);
    }

    protected void start(Class<T> serviceClass) {
        this.startAndBind(serviceClass, true);
    }

    protected void bind(Class<T> serviceClass) {
        Intent serviceIntent = new Intent(this.context, serviceClass);
        this.bindService(serviceIntent);
    }

    private void bindService(Intent service) {
        // BIND_AUTO_CREATE creates the service if it is not running.
        this.context.bindService(service, this.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns false when nothing is bound, so repeated calls are harmless.
     */
    synchronized public boolean unbind() {
        if (this.bound) {
            this.context.unbindService(this.connection);
            this.bound = false;
            return true;
        }
        return false;
    }

    @Override
    public void onConnected() {
        if (this.listeners != null) ((ServiceListener) this.listeners).onConnected();
    }

    @Override
    public void onDisconnected() {
        if (this.listeners != null) ((ServiceListener) this.listeners).onDisconnected();
    }

    /**
     * Runs the task now if the service is ready and nothing is pending,
     * otherwise defers it until the service is bound
     */
    protected void enqueue(ServiceTask task) {
        synchronized (this.pendingTasks) {
            // Requiring an empty queue keeps tasks in enqueue order: a new task cannot overtake
            // ones still waiting for the bind.
            if (this.isReady() && this.pendingTasks.isEmpty()) {
                task.run();
            } else {
                this.pendingTasks.add(task);
            }
        }
    }

    private void runPendingTasks() {
        synchronized (this.pendingTasks) {
            // A task may enqueue another while it runs: that one joins the end of the queue
            while (!this.pendingTasks.isEmpty()) {
                // Tasks run on the caller's thread while the queue lock is held, so enqueue calls
                // from other threads wait until the queue drains.
                this.pendingTasks.remove(0).run();
            }
        }
    }

    protected boolean isReady() {
        return (this.bound && this.service != null);
    }

    public void onBound() { ; }
}
