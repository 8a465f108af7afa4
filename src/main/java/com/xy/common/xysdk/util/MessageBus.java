/*
 * A process-wide singleton that delivers a Message to registered listeners on the main thread.
 * Listeners are held through WeakReference, so registering does not keep a screen alive. Cleared
 * references and destroyed Activities are removed during each dispatch. register, unregister and
 * that pruning share the instance lock, but onMessage is called outside it, so a listener may
 * register or unregister from inside its own callback.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面之间传递消息的简单总线：列表项发出消息，注册的界面在主线程收到。
 * 只弱引用监听者，已销毁的界面不再收到消息并自动移除。
 */
public class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<WeakReference<MessageListener>> listeners = new ArrayList<>();

    public interface MessageListener {
        void onMessage(Message msg);
    }

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(MessageListener listener) {
        for (WeakReference<MessageListener> ref : listeners) {
            // Registering the same object twice is ignored; the check is by identity, not equals.
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized void unregister(MessageListener listener) {
        for (Iterator<WeakReference<MessageListener>> it = listeners.iterator(); it.hasNext(); ) {
            // Removes every matching entry; an unknown listener is a no-op.
            if (it.next().get() == listener) {
                it.remove();
            }
        }
    }

    /** 在主线程把消息交给每个仍然有效的监听者 */
    public void sendMessage(final Message msg) {
        // A call from any other thread posts itself to the main looper and returns at once, so
        // delivery is always asynchronous for background senders.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(msg);
                }
            });
            return;
        }
        // Listeners are copied to a local list so callbacks can change listeners without a
        // ConcurrentModificationException and without holding the lock.
        List<MessageListener> targets = new ArrayList<>();
        synchronized (this) {
            Iterator<WeakReference<MessageListener>> it = listeners.iterator();
            while (it.hasNext()) {
                MessageListener l = it.next().get();
                // A destroyed Activity is dropped even if it is still strongly reachable, so it
                // never receives messages after onDestroy.
                if (l == null || (l instanceof Activity && ((Activity) l).isDestroyed())) {
                    it.remove();
                } else {
                    targets.add(l);
                }
            }
        }
        for (MessageListener l : targets) {
            // Every listener receives the same Message object, so one that changes it affects the
            // ones after it.
            l.onMessage(msg);
        }
    }
}
