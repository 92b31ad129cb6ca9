/*
 * Adapts FreeableDirectByteBuffer.freeByBuffAndKey to the FreeFctor callback, so a ByteBuffAndKey
 * is released by passing it straight to that static call.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.nativedmatlab.ByteBuffAndKey;
import com.mathworks.toolbox.distcomp.nativedmatlab.FreeableDirectByteBuffer;

final class FreeFreeableBufferFctor implements FreeFctor<ByteBuffAndKey> {
    public void free(ByteBuffAndKey buffAndKey) {
        FreeableDirectByteBuffer.freeByBuffAndKey(buffAndKey);
    }
}
