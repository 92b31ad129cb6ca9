package com.mathworks.toolbox.softinstruments.daq.scope;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A channel's ring buffer of 10 samples at one sample per second, fed blocks of samples with the
 * time of their first sample, as an acquisition delivers them.
 */
class DataStoreTest {

    private final DataStore store = new DataStore(0.0, 1.0, null, 10);
    private int time = 0;

    private void acquire(int samples) {
        double[] block = new double[samples];
        for (int i = 0; i < samples; i++)
            block[i] = time + i;
        store.addDataWithTime(block, time);
        time += samples;
    }

    @Test
    void aBlockAsLongAsTheBufferReplacesWhatItHeld() {
        acquire(5);
        acquire(10);
        assertArrayEquals(new double[] {5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
            store.getIntervalData(new Interval(5, 15)), 1e-9);
    }

    @Test
    void aSampleAfterTheLastTriggerBeforeTheArrayEndHasItsOwnTime() {
        acquire(4);
        acquire(4);
        acquire(4);
        acquire(4);
        // The block acquired at 8 s starts at slot 8 and wraps, so slot 9 holds the sample of 9 s.
        assertEquals(9.0, store.getTimeAtSample(9), 1e-9);
    }
}
