/*
 * A process-wide registry that fans push messages out to listeners: screens register and
 * unregister callbacks, and whoever receives a message calls dispatchOnNewMessage, which calls
 * each callback in registration order.
 */
package com.gardazo.ksherpospay.utils;

import com.gardazo.ksherpospay.network.entity.PushMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each push message to every registered callback, on the caller's thread.
 */
public class MessageManager {

    public interface MessageCallback {
        void onNewMessage(PushMsg msg);
    }

    private static final MessageManager sInstance = new MessageManager();
    private final List<MessageCallback> mCallbacks = new ArrayList<>();

    public static MessageManager getInstance() {
        return sInstance;
    }

    public synchronized void registerMessageCallback(MessageCallback callback) {
        // Registering the same callback twice is ignored, so it is never called twice for one
        // message.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void unregisterMessageCallback(MessageCallback callback) {
        mCallbacks.remove(callback);
    }

    public void dispatchOnNewMessage(PushMsg msg) {
        List<MessageCallback> callbacks;
        synchronized (this) {
            // Copying under the lock lets a callback unregister itself during dispatch without a
            // ConcurrentModificationException, and the callbacks then run without the lock held.
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (MessageCallback callback : callbacks) {
            callback.onNewMessage(msg);
        }
    }
}
