package com.mathworks.toolbox.distcomp.mjs.cwo;

/**
 * A bounded buffer that one writer fills and one reader drains, as the piped command window
 * output streams use it.
 *
 * @param <T> the type of the chunks put into the buffer
 */
public interface ConcurrentBuffer<T> {

    /**
     * @return the number of bytes held
     */
    int size();

    /**
     * Blocks until the reader has drained the buffer.
     */
    void awaitEmpty() throws InterruptedException;

    /**
     * Reads up to len bytes into b from off, without blocking.
     * @return the number of bytes read, 0 if none are held
     */
    int read(byte[] b, int off, int len);

    /**
     * Blocks until the data fits, then puts it.
     * @return true if the buffer was empty before the put
     */
    boolean checkEmptyAndPut(T data) throws InterruptedException;
}
