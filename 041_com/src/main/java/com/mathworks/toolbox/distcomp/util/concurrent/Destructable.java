package com.mathworks.toolbox.distcomp.util.concurrent;

/**
 * This is a simple interface that allows an object to be explicitly deleted.
 * Typical usage would be in cases where an object wants to notify other objects
 * that they should release their references to it.
 *
 * @param <E> exception type thrown by delete()
 */
public interface Destructable<E extends Exception> {

    /**
     * Notifies the object that the client no longer intends to use it.
     * Objects that maintain some resource should close that resource.
     *
     * @throws E if the deletion fails
     */
    public void delete() throws E;

}
