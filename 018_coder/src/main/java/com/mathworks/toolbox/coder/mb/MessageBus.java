/*
 * Declares a bus that can create child buses and report its parent, publish a method call with
 * arguments to a topic, hand out a publisher object of a topic's subscriber type, flush, and shut
 * down. Clients created through newClient, with or without an executor, subscribe a typed
 * subscriber per topic or a listener for all messages. Separate subscribe calls take a handler
 * name string for MATLAB.
 */
package com.mathworks.toolbox.coder.mb;

import com.mathworks.util.ParameterRunnable;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageBus
{
    void shutdown();
    boolean isLive();

    boolean isShutdown();

    @NotNull MessageBus addMessageBus(@Nullable String name, boolean flag);
    @Nullable MessageBus getParent();
    @NotNull MessagingContext newClient();
    @NotNull MessagingContext newClient(@Nullable Executor executor);
    @NotNull <T> T publisher(MessageTopic<T> topic);
    void publish(@NotNull MessageTopic<?> topic, @NotNull String method, @NotNull Object... args);
    void flush();

    @Nullable String getName();
    int getId();

    public interface MessagingContext
    {
        <T> void matlabSubscribe(MessageTopic<T> topic, String handler);
        <T> void matlabSubscribeAll(String handler);
        <T> void matlabUnsubscribe(MessageTopic<T> topic, String handler);
        <T> void matlabUnsubscribeAll(String handler);

        <T> void subscribe(MessageTopic<T> topic, T subscriber);
        void subscribeAll(ParameterRunnable<Message<?>> listener);
        void unsubscribe(MessageTopic<?> topic);
        void unsubscribeAll();

        @NotNull <T> T publisher(MessageTopic<T> topic);
    }
}
