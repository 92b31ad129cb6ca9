/*
 * Hands out ordered message identifiers from one shared atomic counter. Equality, hashing and
 * ordering use only the counter value. The optional description shows up only in toString.
 */
package com.mathworks.toolbox.coder.util;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

public final class MessagingId implements Comparable<MessagingId>
{
    private static final AtomicLong COUNTER = new AtomicLong();

    private final long fIdValue;
    private final String fDescription;

    private MessagingId(final long idValue, final String description) {
        fIdValue = idValue;
        fDescription = description;
    }

    public static MessagingId next(final @Nullable String description) {
        // getAndIncrement is atomic, so callers on different threads each get a distinct value.
        // The first id is 0.
        return new MessagingId(COUNTER.getAndIncrement(), description);
    }

    @Override
    public int compareTo(final MessagingId otherId) {
        return Long.compare(fIdValue, otherId.fIdValue);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        else if (that == null || getClass() != that.getClass()) {
            return false;
        }
        else {
            final MessagingId thatMsgId = (MessagingId) that;

            if (fIdValue != thatMsgId.fIdValue) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, the same way Long.hashCode does; for example,
        // value 5 hashes to 5.
        return (int) (fIdValue ^ (fIdValue >>> 32));
    }

    @Override
    public String toString() {
        return String.format("Messaging[id=%d]", fIdValue) +
                (fDescription != null ? String.format("[desc='%s']", fDescription) : "");
    }
}
