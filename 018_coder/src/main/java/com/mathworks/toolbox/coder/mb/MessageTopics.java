/*
 * Keeps a process-wide registry of topics keyed by id. Every newTopic overload funnels into the
 * six-argument form, which rejects a subscriber type that is not an interface or an id already
 * registered, and otherwise builds an immutable TopicImpl and stores it. Lookups and listing lock
 * the same map, so registration and reads from different threads see a consistent registry. Topics
 * are never removed, so an id stays taken for the life of the class.
 */
package com.mathworks.toolbox.coder.mb;

import com.mathworks.toolbox.coder.mb.impl.MessagingUtils;
import com.mathworks.toolbox.coder.web.comm.BidirectionalJsonTypeAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageTopics
{
    /**
     * Shared by every caller; each access below holds its monitor, since a plain HashMap is not
     * thread-safe on its own.
     */
    private static final Map<String, MessageTopic<?>> TOPICS = new HashMap();

    private MessageTopics()
    {
    }

    @NotNull
    public static <T> MessageTopic<T> newTopic(@NotNull String id, @NotNull Class<T> subscriberType)
    {
        return newTopic(id, subscriberType, (MessagePropagationPolicy)null);
    }

    @NotNull
    public static <T> MessageTopic<T> newTopic(@NotNull String id, @NotNull Class<T> subscriberType, @Nullable MessagePropagationPolicy propagationPolicy)
    {
        // Fills defaults: no description, no JSON adapters and no forced flush.
        return newTopic(id, (String)null, subscriberType, propagationPolicy, (Map)null, false);
    }

    @NotNull
    public static <T> MessageTopic<T> newTopic(@NotNull String id, @NotNull Class<T> subscriberType, @Nullable MessagePropagationPolicy propagationPolicy, boolean forceFlush)
    {
        return newTopic(id, (String)null, subscriberType, propagationPolicy, (Map)null, forceFlush);
    }

    @NotNull
    public static <T> MessageTopic<T> newTopic(@NotNull String id, @NotNull Class<T> subscriberType, @Nullable Map<Class<?>, BidirectionalJsonTypeAdapter<?>> jsonTypeAdapters, boolean forceFlush)
    {
        return newTopic(id, (String)null, subscriberType, (MessagePropagationPolicy)null, jsonTypeAdapters, forceFlush);
    }

    @NotNull
    public static <T> MessageTopic<T> newTopic(@NotNull String id, @Nullable String description, @NotNull Class<T> subscriberType, @Nullable MessagePropagationPolicy propagationPolicy, @Nullable Map<Class<?>, BidirectionalJsonTypeAdapter<?>> jsonTypeAdapters, boolean forceFlush)
    {
        // Checked before taking the lock; a class such as String fails here even if its id is
        // free.
        if(!subscriberType.isInterface()) {
            throw new IllegalArgumentException(String.format("Subscriber type \'%s\' is not an interface.", new Object[]{subscriberType}));
        } else {
            // The duplicate check and the put must stay under one lock: if two threads register
            // "a" at once, exactly one stores its topic and the other gets the exception.
            synchronized(TOPICS) {
                if(TOPICS.containsKey(id)) {
                    throw new IllegalArgumentException(String.format("Topic with id \'%s\' already exists.", new Object[]{id}));
                } else {
                    // Runs only after the duplicate check, so a duplicate id fails before this
                    // validation.
                    MessagingUtils.assertValidSubscriberType(subscriberType);
                    TopicImpl topic = new TopicImpl(id, description, subscriberType, propagationPolicy, jsonTypeAdapters, forceFlush);
                    TOPICS.put(id, topic);
                    return topic;
                }
            }
        }
    }

    @NotNull
    public static MessageTopic<?> getTopic(String key)
    {
        return getTopic(key, true);
    }

    @Nullable
    public static MessageTopic<?> getTopic(String key, boolean mustExist)
    {
        synchronized(TOPICS) {
            // With mustExist true a missing id throws, which is why the one-argument form can
            // promise a non-null result; with false a missing id yields null.
            if(mustExist && !TOPICS.containsKey(key)) {
                throw new IllegalStateException(String.format("Topic with id \'%s\' does not exist.", new Object[]{key}));
            } else {
                return (MessageTopic)TOPICS.get(key);
            }
        }
    }

    @NotNull
    public static Collection<MessageTopic<?>> getTopics()
    {
        synchronized(TOPICS) {
            // Copies the values while locked, so callers get a snapshot that later registrations
            // cannot change and can iterate without the lock; order follows the HashMap and is
            // unspecified.
            return new LinkedList(TOPICS.values());
        }
    }

    /**
     * Every field is final and set once in the constructor.
     */
    private static class TopicImpl<T> extends MessageTopic<T>
    {
        private final String fId;
        private final String fDescription;
        private final Class<T> fSubscriberType;
        private final MessagePropagationPolicy fPropagationPolicy;
        private final Map<Class<?>, BidirectionalJsonTypeAdapter<?>> fJsonTypeAdapters;
        private final boolean fFlush;

        TopicImpl(@NotNull String id, @Nullable String description, @NotNull Class<T> subscriberType, @Nullable MessagePropagationPolicy propagationPolicy, @Nullable Map<Class<?>, BidirectionalJsonTypeAdapter<?>> jsonTypeAdapters, boolean forceFlush)
        {
            this.fId = id;
            this.fDescription = description;
            this.fSubscriberType = subscriberType;
            this.fPropagationPolicy = propagationPolicy;
            // A null map becomes an empty map, so this implementation never returns null from
            // getJsonTypeAdapters. A non-null map is wrapped as a read-only view, so later changes
            // the caller makes to its own map still show through.
            this.fJsonTypeAdapters = jsonTypeAdapters != null?Collections.unmodifiableMap(jsonTypeAdapters):Collections.emptyMap();
            this.fFlush = forceFlush;
        }

        @NotNull
        public Class<T> getSubscriberType()
        {
            return this.fSubscriberType;
        }

        @Nullable
        public MessagePropagationPolicy getPropagationPolicy()
        {
            return this.fPropagationPolicy;
        }

        @NotNull
        public String getId()
        {
            return this.fId;
        }

        @Nullable
        public String getDescription()
        {
            return this.fDescription;
        }

        @Nullable
        public Map<Class<?>, BidirectionalJsonTypeAdapter<?>> getJsonTypeAdapters()
        {
            return this.fJsonTypeAdapters;
        }

        public String toString()
        {
            // A null description prints as empty, e.g. id "a" gives Topic [key='a'][desc=''].
            return String.format("Topic [key=\'%s\'][desc=\'%s\']", new Object[]{this.getId(), this.getDescription() != null?this.getDescription():""});
        }

        public boolean isForceFlush()
        {
            return this.fFlush;
        }
    }
}
