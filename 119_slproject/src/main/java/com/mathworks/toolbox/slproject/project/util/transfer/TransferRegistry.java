package com.mathworks.toolbox.slproject.project.util.transfer;

import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

/**
 * Registry of transfer handlers, grouped by a titled key that has an icon.
 */
public interface TransferRegistry<T> {
    // ================================================================================
    // Instance methods
    // ================================================================================

    public Set<Key> getKeys();

    /**
     * True if some handler registered under key accepts content.
     */
    public boolean canTransfer(final Key key,
                               final Collection<T> content);

    /**
     * Passes content to the handlers registered under key.
     */
    public void transfer(final Key key,
                         final Collection<T> content);

    /**
     * Registers handler under key, creating the key if it is new.
     */
    public void add(final Key key,
                    final Handler<T> handler);

    /**
     * Unregisters handler from key. A key left with no handlers may disappear from getKeys.
     */
    public void remove(final Key key,
                       final Handler<T> handler);

    // ================================================================================
    // Nested classes
    // ================================================================================

    static interface Key extends Comparable<Key> {
        public String getTitle();

        public Icon getIcon();
    }

    interface Handler<T> {
        /**
         * Determines if a transfer can occur.
         *
         * @param content the {@link java.util.Collection} to transfer.
         * @return {@code true} if {@code content} can be transferred, {@code false} otherwise.
         */
        public boolean canTransfer(final Collection<T> content);


        /**
         * Performs a transfer.
         *
         * @param content the {@link java.util.Collection} to transfer.
         */
        public void transfer(final Collection<T> content);
    }
}
