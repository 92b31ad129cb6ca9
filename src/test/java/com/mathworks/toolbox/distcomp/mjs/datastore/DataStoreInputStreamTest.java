package com.mathworks.toolbox.distcomp.mjs.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The stream that pulls a data store item's bytes chunk by chunk. */
class DataStoreInputStreamTest {

    @Test
    void noDataFromTheStoreEndsTheStream() throws Exception {
        final DataStoreInputStream in = new DataStoreInputStream() {
            @Override
            protected byte[] readImpl(int numBytesToRead) {
                return null;
            }
        };

        assertEquals(-1, in.read(new byte[8], 0, 8));
    }
}
