/*
 * A no-argument task whose run method declares the caller-chosen exception type E.
 */
package com.mathworks.toolbox.shared.computils;

public interface FallibleRunnable<E extends Exception>
{
    public void run() throws E;
}
