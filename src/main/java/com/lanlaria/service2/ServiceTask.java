/*
 * Unit of work that computes a value and passes it to an optional callback. run calls produce,
 * which subclasses supply, and then deliver, which does nothing when no callback was given. Both
 * happen on the thread that calls run.
 */
package com.lanlaria.service2;

public abstract class ServiceTask<T> {

    public interface ResultCallback2<T> {
        void onResult(T result);
    }

    protected ResultCallback2<T> callback = null;

    public ServiceTask() {
        this.callback = null;
    }

    public ServiceTask(ResultCallback2<T> callback) {
        this.callback = callback;
    }

    public void run() {
        this.deliver(this.produce());
    }

    protected void deliver(T result) {
        if (this.callback != null)
            this.callback.onResult(result);
    }

    protected abstract T produce();
}
