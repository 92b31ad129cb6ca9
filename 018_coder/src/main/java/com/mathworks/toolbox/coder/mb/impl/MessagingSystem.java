/*
 * Holds the process-wide root message bus and a registry of buses by id. The root bus is created
 * lazily under a lock on first use. Every new bus is made by calling addMessageBus on that root.
 * Buses are entered into and removed from the concurrent registry through register and unregister,
 * and getMessageBusById reads from it.
 */
package com.mathworks.toolbox.coder.mb.impl;

import com.mathworks.toolbox.coder.mb.MessageBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access point to a global messaging system allowing to create new {@link MessageBus message buses} and
 * to obtain the root message bus.
 */
public final class MessagingSystem
{
    /**
     * Guards the lazy creation of sGlobalBus, so concurrent first callers all get the same root
     * instance.
     */
    private static final Object MUTEX = new Object();
    /**
     * The map is concurrent, so lookups by id need no lock while buses register or unregister on
     * other threads.
     */
    private static final Map<Integer, MessageBusImpl> sAllBuses = new ConcurrentHashMap<Integer, MessageBusImpl>();
    private static MessageBusImpl sGlobalBus;

    @NotNull
    public static MessageBus getGlobalMessageBus()
    {
        return internalGetGlobalMessageBus();
    }

    @NotNull
    public static MessageBusImpl newMessageBus(String name)
    {
        return newMessageBus(name, false);
    }

    @NotNull
    public static MessageBusImpl newMessageBus(String name, boolean isGlobal)
    {
        // Both newMessageBus overloads go through the root bus, so asking for a new bus also
        // creates the root if it does not exist yet.
        return internalGetGlobalMessageBus().addMessageBus(name, isGlobal);
    }

    @NotNull
    private static MessageBusImpl internalGetGlobalMessageBus()
    {
        synchronized(MUTEX) {
            if(sGlobalBus == null)
                sGlobalBus = new MessageBusImpl("Root Coder Message Bus");
            return sGlobalBus;
        }
    }

    @Nullable
    public static MessageBus getMessageBusById(int busId)
    {
        // Returns null for an id that was never registered or has since been unregistered.
        return sAllBuses.get(busId);
    }

    static void register(@NotNull MessageBusImpl busImpl)
    {
        // Registering a bus whose id is already present replaces the earlier entry under that id.
        sAllBuses.put(busImpl.getId(), busImpl);
    }

    static void unregister(@NotNull MessageBusImpl busImpl)
    {
        sAllBuses.remove(busImpl.getId());
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private MessagingSystem()
    {
    }
}
