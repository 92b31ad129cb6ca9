package com.mathworks.toolbox.distcomp.ui.model;

/**
 * The value of a property that is not set: the property takes its default. Every DefaultValue is
 * equal to every other.
 */
public final class DefaultValue {

    @Override
    public boolean equals(final Object other) {
        return other instanceof DefaultValue;
    }

    @Override
    public int hashCode() {
        return DefaultValue.class.hashCode();
    }

    @Override
    public String toString() {
        return "";
    }
}
