/*
 * A no-argument task whose run method may throw any checked exception.
 */
package com.mathworks.toolbox.shared.computils;

public interface ExceptionThrowingRunnable
{
    public void run() throws Exception;
}
