package com.mathworks.toolbox.cmlinkutils.types;

/**
 * Simple interface for an object that can be changed in a type-safe way and then provide notifications of the
 * change.
 */
public interface Mutable<T> {
    /**
     * @return the current value
     */
    T get();

    /**
     * Changes the value.
     *
     * @param newValue the new value
     */
    void set(T newValue);

    /**
     * Add a listener that will be notified if the value is changed.
     *
     * @param listener the listener
     */
    void add(Mutable.Listener<T> listener);

    /**
     * Listener for changes to the mutable value.
     *
     * @param <T> the type of the mutable value
     */
    interface Listener<T> {
        /**
         * Called whenever the relevant value is changed.
         *
         * @param newValue  the new value
         */
        void valueChanged(T newValue);
    }
}
