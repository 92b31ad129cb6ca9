package com.mathworks.toolbox.coder.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Simple representation of a transaction like "add" or "remove", designed to give listeners a hint as to the type
 * of action to take (as opposed to querying the source of the event). This type serves as the generic type of
 * transaction for operations on multiple objects. For scalar operations, the collections in the transaction are
 * assumed to hold the one element.
 */
public class GenericTransaction<T> {
    /**
     * These lists are never null; a null input becomes an empty list.
     */
    private final List<T> fAdded;
    private final List<T> fRemoved;
    private final List<T> fChanged;

    /**
     * Creates a new transaction consisting of added, removed and changed objects. The input collections are copied.
     * @param added an optional collection of objects added or {@code null} if unused
     * @param removed an optional collection of objects removed or {@code null} if unused
     * @param changed an optional collection of objects changed or {@code null} if unused
     */
    public GenericTransaction(@Nullable final Collection<T> added,
                              @Nullable final Collection<T> removed,
                              @Nullable final Collection<T> changed) {
        fAdded = wrappedList(added);
        fRemoved = wrappedList(removed);
        fChanged = wrappedList(changed);
    }

    /**
     * Calling with no arguments gives an empty added list. Passing a null array makes
     * Arrays.asList throw.
     */
    public static <T> GenericTransaction<T> addTransaction(final T... added) {
        return new GenericTransaction<T>(Arrays.asList(added), null, null);
    }

    public static <T> GenericTransaction<T> removeTransaction(final T... removed) {
        return new GenericTransaction<T>(null, Arrays.asList(removed), null);
    }

    public List<T> getAdded() {
        // These are read-only views over private copies, so callers cannot change the transaction.
        return Collections.unmodifiableList(fAdded);
    }

    public List<T> getRemoved() {
        return Collections.unmodifiableList(fRemoved);
    }

    public List<T> getChanged() {
        return Collections.unmodifiableList(fChanged);
    }

    /**
     * Flips the interpretation of the transaction so transaction becomes the inverse operation.
     * For example, addTransaction(x) becomes removeTransaction(x).
     * @return an inversion of this transaction
     */
    public GenericTransaction<T> invert() {
        // Added and removed swap, while changed entries stay changed. Passing the internal lists
        // is fine because the constructor copies them.
        return new GenericTransaction<T>(fRemoved, fAdded, fChanged);
    }

    private static <T> List<T> wrappedList(final Collection<T> c) {
        // The copy keeps later edits to the caller's collection out of the transaction.
        return (c != null) ? new ArrayList<T>(c) : Collections.<T>emptyList();
    }
}
