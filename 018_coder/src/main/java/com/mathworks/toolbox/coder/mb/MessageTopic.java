/*
 * Abstract topic: id, the interface subscribers implement, optional policy and description, JSON
 * adapters per class, and a force-flush flag.
 */
package com.mathworks.toolbox.coder.mb;

import com.mathworks.toolbox.coder.web.comm.BidirectionalJsonTypeAdapter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MessageTopic<T>
{
    /**
     * Package-private, so only classes in this package can extend it.
     */
    MessageTopic()
    {
    }

    @NotNull
    public abstract Class<T> getSubscriberType();

    @Nullable
    public abstract MessagePropagationPolicy getPropagationPolicy();

    @NotNull
    public abstract String getId();

    @Nullable
    public abstract String getDescription();

    @Nullable
    public abstract Map<Class<?>, BidirectionalJsonTypeAdapter<?>> getJsonTypeAdapters();

    public abstract boolean isForceFlush();
}
