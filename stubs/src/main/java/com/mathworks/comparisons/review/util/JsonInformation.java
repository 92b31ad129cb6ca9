/*
 * Stand-in for the host review view's description of the snippets of one comparison, open while its
 * JSON is written (com.mathworks.comparisons.review.util.JsonInformation).
 */
package com.mathworks.comparisons.review.util;

public interface JsonInformation extends AutoCloseable {
    /** The name the view shows for a snippet. */
    String getName(Object snippet);

    /** Frees what the information holds; by default it holds nothing. */
    @Override
    default void close() {
    }
}
