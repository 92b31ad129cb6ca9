package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sequence viewer's message service: a message published on a topic reaches every listener
 * subscribed to that topic.
 */
public class SVMessageService {

    /** Receives the messages of a topic. */
    public interface Listener {
        void messageReceived(String topic, String message, Object data, Object source, int flag);
    }

    private static SVMessageService sService;

    private static final Map<String, List<Listener>> sListeners = new ConcurrentHashMap<String, List<Listener>>();

    private SVMessageService() {
    }

    public static synchronized SVMessageService getService() {
        if (sService == null) {
            sService = new SVMessageService();
        }
        return sService;
    }

    public static void subscribe(String topic, Listener listener) {
        sListeners.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<Listener>()).add(listener);
    }

    public static void unsubscribe(String topic, Listener listener) {
        List<Listener> list = sListeners.get(topic);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static void publish(String topic, String message, Object data, Object source, int flag) {
        List<Listener> list = sListeners.get(topic);
        if (list == null) {
            return;
        }
        for (Listener l : new ArrayList<Listener>(list)) {
            l.messageReceived(topic, message, data, source, flag);
        }
    }
}
