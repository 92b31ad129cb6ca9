/*
 * Generic factory whose make call may throw the declared exception type E.
 */
package com.mathworks.toolbox.slproject.project.util;

public interface ItemFactory<T, E extends Exception> {
    T make() throws E;
}
