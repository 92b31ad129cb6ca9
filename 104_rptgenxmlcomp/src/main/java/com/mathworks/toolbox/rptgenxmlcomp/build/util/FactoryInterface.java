package com.mathworks.toolbox.rptgenxmlcomp.build.util;

/**
 * Common interface for factories, which should produce objects at
 * runtime of the specified type.
 */
public interface FactoryInterface<T> {

    /**
     * Instantiate an instance of the type specified
     */
    T make();

}
