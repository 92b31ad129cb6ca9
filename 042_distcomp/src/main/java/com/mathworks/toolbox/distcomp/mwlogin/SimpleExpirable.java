package com.mathworks.toolbox.distcomp.mwlogin;

/**
 * Holds its value until expireNow is called.
 */
final class SimpleExpirable<T> implements Expirable<T> {
    private volatile T fValue;

    SimpleExpirable(final T value) {
        fValue = value;
    }

    @Override
    public T getValue() {
        return fValue;
    }

    @Override
    public void expireNow() {
        fValue = null;
    }
}
