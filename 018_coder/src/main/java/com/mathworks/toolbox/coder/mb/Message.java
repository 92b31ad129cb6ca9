/*
 * Describes one published message: when it was published, its topic, the bus it arrived through
 * and the bus it started from, its contents by index or key, and its method and id.
 */
package com.mathworks.toolbox.coder.mb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Message<T>
{
    long getPublishingTime();
    @NotNull MessageTopic<T> getTopic();
    @NotNull MessageBus getSource();
    @NotNull MessageBus getOriginalSource();
    @Nullable Object[] getContents();
    @Nullable Object getContents(int index);
    @Nullable Object getContentByKey(String key);
    boolean hasContentKey(String key);
    @Nullable String[] getContentKeys();
    @NotNull String getMessageMethod();
    @NotNull String getMessageId();
}
