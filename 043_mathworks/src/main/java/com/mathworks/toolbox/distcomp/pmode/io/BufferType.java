package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * Kinds of byte buffer: direct or heap-allocated.
 */
enum BufferType
{
    /**
     * Direct buffers are allocated outside the Java heap, unlike HEAP ones.
     */
    DIRECT,
    HEAP;
}
