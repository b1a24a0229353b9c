/*
 * A Handler that can be paused. While paused, messages accepted by shouldQueue are copied into a
 * queue and the rest are dropped. resume resends the queued ones in arrival order, and messages
 * that arrive while unpaused go straight to handleMessageNow.
 */
package com.lanlaria.helper;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public abstract class PausableHandler extends Handler {

    private boolean paused;
    final Vector queue = new Vector();

    public final void resume() {
        paused = false;
        while (queue.size() > 0) {
            Message m = (Message) queue.elementAt(0);
            queue.removeElementAt(0);
            // paused is already false, so resent messages reach handleMessageNow.
            sendMessage(m);
        }
    }

    public final void pause() {
        paused = true;
    }


    public final void handleMessage(Message m) {
        if (paused) {
            if (shouldQueue(m)) {
                // make a copy, as the original will be recycled
                Message m2 = new Message();
                m2.copyFrom(m);
                queue.add(m2);
            }
        } else {
            handleMessageNow(m);
        }
    }

    protected abstract boolean shouldQueue(Message m);

    protected abstract void handleMessageNow(Message m);
}
