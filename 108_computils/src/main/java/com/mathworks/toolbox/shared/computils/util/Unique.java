package com.mathworks.toolbox.shared.computils.util;

/**
 * An item that carries an identifier unique to it; collections of such items are compared,
 * cached and sorted by this identifier.
 */
public interface Unique {
    String getUUID();
}
