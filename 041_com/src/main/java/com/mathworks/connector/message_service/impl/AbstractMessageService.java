/*
 * Keeps a table from native subscription ids to channel and subscriber pairs, and routes incoming
 * publish requests to the matching subscriber. subscribe normalizes and validates the channel,
 * gets an id from the native adaptor and records it. unsubscribe finds the entry by channel and
 * subscriber identity, removes it and tells the adaptor. handlePublishRequest(int, ...) looks up
 * the id and hands the request to the subclass's delivery method. A read-write lock guards the
 * map, and loggingLevel, read from an environment variable, selects console tracing.
 */
package com.mathworks.connector.message_service.impl;

import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.bayeux.PublishRequest;
import com.mathworks.messageservice.MessageUtils;
import com.mathworks.messageservice.Subscriber;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractMessageService {

    /**
     * Filled in only by subscribe; both fields stay package-private.
     */
    public static class Subscription {
        String channel;
        Subscriber subscriber;

        public String toString() {
            return "{channel=" + channel + ",subscriber=" + subscriber + "}";
        }
    }
    /**
     * Keys are ids returned by doSubscribe, and only non-negative ids are stored.
     */
    protected final Map<Integer, Subscription> subscriptions = new HashMap<Integer, Subscription>();
    protected final ReadWriteLock subscriptionLock = new ReentrantReadWriteLock();

    public AbstractMessageService() {
        // Can be set to 1 (channel only), 2 (all message content), 3 and above (also flush output)
        String value = System.getenv("MW_JAVA_MESSAGE_SERVICE_LOG_LEVEL");
        if (value != null) {
            try {
                // A non-numeric value is ignored and the level stays 0.
                loggingLevel = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
    }

    // ONLY for debugging
    public void printSubscriptions() {
        Lock lock = subscriptionLock.writeLock();
        lock.lock();
        for (Map.Entry<Integer, Subscription> entry : subscriptions.entrySet()) {
            Subscription sub = entry.getValue();
            System.out.println(entry.getKey() + " = " + sub);
        }
        lock.unlock();
    }
    /**
     * Field initializers run before the constructor body whatever their position, so this 0 does
     * not overwrite the environment value.
     */
    protected int loggingLevel = 0;

    // FOR DEBUGGING ONLY 0 = off, 1 = id, 2 = messages, 3+ = flush
    public void setDebugLogging(int level) {
        loggingLevel = level;
    }

    public void handlePublishRequest(int subscriptionId, PublishRequest request) {
        Subscription subscription = null;

        // Level 1 prints only id and channel; level 2 and above also decode the payload as UTF-8.
        if (loggingLevel == 1) {
            System.out.println("PublishRequest: " + subscriptionId + ", " + request.channel);
        } else if (loggingLevel >= 2) {
            try {
                System.out.println("PublishRequest: " + subscriptionId + ", " + request.channel + ", " + new String(request.data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (loggingLevel >= 3) {
            System.out.flush();
        }

        // The read lock lets concurrent deliveries look up ids together. It is released before the
        // subscriber runs, so a handler that calls subscribe or unsubscribe can take the write
        // lock without blocking on its own read lock.
        Lock lock = subscriptionLock.readLock();
        lock.lock();
        if (subscriptions.containsKey(subscriptionId)) {
            subscription = subscriptions.get(subscriptionId);
        }
        lock.unlock();

        // An unknown id, for example one already unsubscribed, is dropped and traced only when
        // logging is on.
        if (subscription != null) {
            handlePublishRequest(request, subscription.subscriber);
        } else {
            if (loggingLevel > 0) {
                System.out.println("No subscription found: " + subscriptionId + ", " + request.channel);
            }
        }
    }

    /**
     * Subclasses decide how the payload is wrapped before the subscriber sees it.
     */
    public abstract void handlePublishRequest(PublishRequest request, Subscriber subscriber);

    // up to caller to make sure subscriber's handle gets called in right EDT!
    public void subscribe(String channel, Subscriber subscriber) {
        int subscriptionId;

        // Collapse double slashes in the channel
        channel = channel.replace("//", "/");

        if (!MessageUtils.isChannelValid(channel)) {
            throw new IllegalArgumentException("Invalid channel");
        }
        // -2 marks "not subscribed"; any negative id from doSubscribe is also treated as failure
        // below.
        subscriptionId = -2;
        if (JniMessageServiceAdaptor.isRunning()) {
            subscriptionId = JniMessageServiceAdaptor.doSubscribe(channel);
        } else {
            if (loggingLevel > 0) {
                System.out.println("Received subscription when Connector isn't running: " + channel);
                Thread.dumpStack();
            }
        }
        if (loggingLevel >= 3) {
            System.out.flush();
        }
        if (subscriptionId >= 0) {
            Lock lock = subscriptionLock.writeLock();
            lock.lock();
            Subscription subscription = new Subscription();
            subscription.channel = channel;
            subscription.subscriber = subscriber;
            if (loggingLevel > 0) {
                System.out.println("subscribe: " + subscriptionId + " = " + subscription);
            }
            if (loggingLevel >= 3) {
                System.out.flush();
            }
            // A repeated id replaces the earlier entry.
            subscriptions.put(subscriptionId, subscription);
            lock.unlock();
        } else {
            if (loggingLevel > 0) {
                System.out.println("Failed to subscribe: " + subscriptionId + " = {channel=" + channel + ",subscriber=" + subscriber + "}");
            }
        }
    }

    // up to caller to make sure subscriber's handle gets called in right EDT!
    public void unsubscribe(String channel, Subscriber subscriber) {
        int subscriptionId;

        // Collapse double slashes in the channel
        channel = channel.replace("//", "/");

        subscriptionId = -2;
        Lock lock = subscriptionLock.writeLock();
        lock.lock();
        for (Map.Entry<Integer, Subscription> entry : subscriptions.entrySet()) {
            Subscription sub = entry.getValue();
            // Channel is matched by equals after the same normalization as in subscribe, and the
            // subscriber by identity. The loop stops right after remove, so the iterator is never
            // advanced over the modified map.
            if (sub.channel.equals(channel) && sub.subscriber == subscriber) {
                subscriptionId = entry.getKey();
                subscriptions.remove(subscriptionId);
                break;
            }
        }
        lock.unlock();
        // If the connector has stopped, the entry is still removed locally but the native side is
        // not told.
        if (subscriptionId >= 0 && JniMessageServiceAdaptor.isRunning()) {
            JniMessageServiceAdaptor.doUnsubscribe(subscriptionId);
        } else {
            if (loggingLevel > 0) {
                System.out.println("Unknown subscription: " + subscriptionId + " = {channel=" + channel + ",subscriber=" + subscriber + "}");
                Thread.dumpStack();
            }
        }
        if (loggingLevel >= 3) {
            System.out.flush();
        }
    }
}
