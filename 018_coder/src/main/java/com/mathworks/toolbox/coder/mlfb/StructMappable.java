package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;

/**
 * <p>An interface that exposes the structure field name associated with a data input or output attribute. Methods that
 * unpack the data from a program execution can use this interface to re-use a common data unpacking method.</p>
 */
public interface StructMappable {
    /**
     * Used by unpackData as the key into the returned struct, so it must match the struct's field
     * name exactly.
     */
    @NotNull
    String getStructField();
}
