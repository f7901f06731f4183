package com.brarotro.qwnw.core;

import de.greenrobot.event.EventBus;

import java.util.Vector;

/**
 * Enum singleton over the default greenrobot EventBus. While paused, posts are buffered and then
 * replayed in order on unpause. Register and unregister ignore the pause.
 */
public enum SingletonBus {

    INSTANCE;
    private final Vector<Object> eventQueueBuffer;
    private static String TAG = SingletonBus.class.getSimpleName();
    private boolean paused;

    SingletonBus() {
        eventQueueBuffer = new Vector<>();
    }

    public <T> void post(T poster) {
        if (paused) {
            // Vector makes each add synchronized, but posting is not atomic with setPaused.
            eventQueueBuffer.add(poster);
        } else {
            EventBus.getDefault().post(poster);
        }
    }

    public <T> void register(T type) {
        EventBus.getDefault().register(type);
    }

    public <T> void unregister(T type) {
        EventBus.getDefault().unregister(type);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        //If unpausing - the publish all messages in the eventQueueBuffer
        if (!paused) {
            for (Object obj : eventQueueBuffer.toArray()) {
                // Removed before delivery and read from a copy, so a subscriber that pauses the bus
                // again has post re-buffer this and the later events, in order.
                eventQueueBuffer.remove(obj);
                post(obj);
            }
        }
    }
}
