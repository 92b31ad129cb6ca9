/*
 * Stand-in for the host's com.mathworks.util.Disposable: something that frees what it holds.
 */
package com.mathworks.util;

public interface Disposable {
    void dispose();
}
