/*
 * Immutable info location that pairs a required interval with an optional source artifact and an
 * optional value; equality and hashing cover all three.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple 'value object' implementation for an info location.
 * <p/>
 * This class can be way of delivering info target 'associations'.
 */
public class SimpleCodeInfoLocation<T> implements CodeInfoLocation<T> {
    private final NideSourceArtifact fCodeInfoTarget;
    private final Interval fInterval;
    private final T fValue;

    public SimpleCodeInfoLocation(final @NotNull Interval interval,
                                  final @Nullable NideSourceArtifact codeInfoTarget,
                                  final @Nullable T value) {
        fCodeInfoTarget = codeInfoTarget;
        // A null interval is rejected with IllegalArgumentException, which lets equals and
        // hashCode use the interval without null checks; the target and value may be null.
        if (interval == null) {
            throw new IllegalArgumentException("Cannot have a null interval");
        }

        fInterval = interval;
        fValue = value;
    }

    public @Nullable NideSourceArtifact getSource() {
        return fCodeInfoTarget;
    }

    @Override
    public @NotNull Interval getInterval() {
        return fInterval;
    }

    @Override
    public @Nullable T getValue() {
        return fValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares exact classes, so a SimpleCodeInfoLocation never equals a subclass instance,
        // even one with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        final SimpleCodeInfoLocation that = (SimpleCodeInfoLocation) o;

        if (fCodeInfoTarget != null ? !fCodeInfoTarget.equals(that.fCodeInfoTarget) : that.fCodeInfoTarget != null)
            return false;
        if (!fInterval.equals(that.fInterval)) return false;
        if (fValue != null ? !fValue.equals(that.fValue) : that.fValue != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, with a null target or value counting as
        // zero, so equal locations share a hash.
        int result = fCodeInfoTarget != null ? fCodeInfoTarget.hashCode() : 0;
        result = 31 * result + fInterval.hashCode();
        result = 31 * result + (fValue != null ? fValue.hashCode() : 0);
        return result;
    }
}
