package com.mathworks.util;

/*
 * Stand-in for the host library interface com.mathworks.util.FactoryUtilSupplier (not in any
 * part). Called members only: a hook that the host installs in FactoryUtils.
 */
public interface FactoryUtilSupplier {
    void callVoidMethod(Object owner);

    boolean callBooleanMethod(Object args);

    Object getValue();
}
