/*
 * Callback that takes elements in chunks; accept may throw E.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.chain;

import java.util.Collection;

public interface ElementAccepter<T, E extends Exception> {

    void initialise();

    void accept(final Collection<T> chunk) throws E;
}
