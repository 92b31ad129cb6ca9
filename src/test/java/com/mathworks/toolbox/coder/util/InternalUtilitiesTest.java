package com.mathworks.toolbox.coder.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** A caller that waits for queued host calls sees none pending when nothing was queued. */
class InternalUtilitiesTest {

    @Test
    void reportsNoPendingCallsWhenNothingIsQueued() {
        assertFalse(InternalUtilities.hasPendingCalls());
    }
}
