package com.mathworks.toolbox.distcomp.spf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface defining a class which is capable of serialising itself onto an {@link OutputStream}
 */
public interface StreamSerializable {

    /**
     * Return a wild guess at how large this instance might be when serialised.
     * <p>
     * Simply returning <code>Long.MAX_VALUE</code> is acceptable and used as the
     * default implementation.
     *
     * @return a strictly positive number
     */
    default long getApproximateSize() {
        return Long.MAX_VALUE;
    }

    /**
     * Write the data of this instance to the provided {@link OutputStream}.
     *
     * @param outputStream the {@link OutputStream} to write to.
     * @throws IOException If an I/O error occurs
     */
    void serialize(OutputStream outputStream) throws IOException;
}
