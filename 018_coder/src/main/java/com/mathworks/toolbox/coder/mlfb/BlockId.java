/*
 * Base for block identifiers: subclasses supply a unique string key, and ordering, equality and
 * hashing all derive from it. compareTo looks only at the key, while equals also requires the same
 * concrete class, so ids of two subclasses sharing a key compare as 0 yet are unequal.
 */
package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations provide a unique key, which is used for equality, ordering and hashing.
 */
public abstract class BlockId implements Comparable<BlockId> {

    @NotNull
    abstract String getUniqueKey();

    @Override
    public int compareTo(BlockId other) {
        return getUniqueKey().compareTo(other.getUniqueKey());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BlockId blockId = (BlockId) o;
        if (!getUniqueKey().equals(blockId.getUniqueKey())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getUniqueKey().hashCode();
    }
}
