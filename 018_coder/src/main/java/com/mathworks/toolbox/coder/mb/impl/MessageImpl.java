/*
 * Immutable message handed out by a message bus: it records an id, a publishing time, a topic, the
 * current and original bus, a method name, and positional contents that can also be looked up by
 * key. The constructor copies the contents array. When keys are supplied, it pairs each key with
 * the content at the same position in a map. All getters only read this fixed state, and
 * getContents returns a fresh copy on each call, so instances can be passed between subscribers
 * without one changing what another sees.
 */
package com.mathworks.toolbox.coder.mb.impl;

import com.mathworks.toolbox.coder.mb.Message;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.MessageTopic;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Implementation of {@link Message} for {@link MessageBus} operation. */
public final class MessageImpl<T> implements Message<T>
{
    private final long fPublishingTime;
    private final MessageTopic<T> fTopic;
    private final MessageBus fSource;
    private final MessageBus fOriginalSource;
    private final String fMessageMethod;
    private final Map<String, Object> fContentMap;
    private final Object[] fContents;
    private final String fMessageId;

    public MessageImpl(@NotNull String messageId,
                       long publishingTime,
                       MessageTopic<T> topic,
                       MessageBus source,
                       MessageBus originalSource,
                       String messageMethod,
                       @Nullable String[] contentKeys,
                       @Nullable Object[] contents)
    {
        fMessageId = messageId;
        fPublishingTime = publishingTime;
        fTopic = topic;
        fSource = source;
        fOriginalSource = originalSource;
        fMessageMethod = messageMethod;
        // The caller's array is copied, so later changes to it do not reach the message; the copy
        // is shallow, so the elements themselves are shared.
        fContents = contents != null ? Arrays.copyOf(contents, contents.length) : null;
        // Keys and contents must have the same length, because each key is paired with the content
        // at the same index.
        if(contentKeys != null && fContents != null) {
            assert contentKeys.length == fContents.length;
            // The capacity is sized for the default load factor of 0.75, so all entries fit
            // without a rehash; for example, 3 keys give ceil(4.0) = 4. If a key appears twice,
            // the later content replaces the earlier one.
            fContentMap = new HashMap<String, Object>((int)Math.ceil(contentKeys.length / 0.75));
            for(int idx = 0; idx < contentKeys.length; ++idx)
                fContentMap.put(contentKeys[idx], fContents[idx]);
        }
        else if(contentKeys != null)
            fContentMap = Collections.emptyMap();
        else
            fContentMap = null;
    }

    public long getPublishingTime()
    {
        return fPublishingTime;
    }

    @NotNull
    public MessageTopic<T> getTopic()
    {
        return fTopic;
    }

    @Nullable
    public Object[] getContents()
    {
        // A new copy is made on every call, so callers cannot alter the stored contents array.
        return fContents != null ? Arrays.copyOf(fContents, fContents.length) : null;
    }

    @Nullable
    public Object getContents(int index)
    {
        // Returns null when there are no contents or when the index is at or past the end; for
        // example, index 2 of a two-element array gives null.
        return fContents != null && index < fContents.length ? fContents[index] : null;
    }

    @Nullable
    public Object getContentByKey(String key)
    {
        return fContentMap != null ? fContentMap.get(key) : null;
    }

    public boolean hasContentKey(String contentKey)
    {
        return fContentMap != null && fContentMap.containsKey(contentKey);
    }

    @Nullable
    public String[] getContentKeys()
    {
        // The keys are passed through a TreeSet, so they come back sorted in natural String order
        // and not in map iteration order.
        return fContentMap != null ? new TreeSet<String>(fContentMap.keySet()).toArray(new String[fContentMap.size()]) : null;
    }

    @NotNull
    public MessageBus getSource()
    {
        return fSource;
    }

    @NotNull
    public MessageBus getOriginalSource()
    {
        return fOriginalSource;
    }

    @NotNull
    public String getMessageMethod()
    {
        return fMessageMethod;
    }

    @NotNull
    public String getMessageId()
    {
        return fMessageId;
    }
}
