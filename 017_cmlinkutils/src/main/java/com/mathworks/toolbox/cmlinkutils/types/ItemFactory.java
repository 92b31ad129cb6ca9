package com.mathworks.toolbox.cmlinkutils.types;

/**
 * A interface similar to the old Factory interface, except that it can throw a checked exception.
 */
public interface ItemFactory<T, E extends Exception> {
    /**
     * @return a new item
     * @throws E should something go wrong
     */
    T make() throws E;
}
