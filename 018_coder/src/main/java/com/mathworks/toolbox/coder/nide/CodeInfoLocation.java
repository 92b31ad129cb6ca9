/*
 * A value of type T tied to a non-null interval; equals and hashCode are redeclared because
 * locations are kept in sets.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CodeInfoLocation<T> {
    @NotNull
    Interval getInterval();

    @Nullable
    T getValue();

    @Override
    boolean equals(Object other);

    @Override
    int hashCode();
}
