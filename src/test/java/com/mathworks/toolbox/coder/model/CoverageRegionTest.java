package com.mathworks.toolbox.coder.model;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** A coverage region whose maximum hit count was never set reports that maximum as unknown. */
class CoverageRegionTest {

    @Test
    void maxHitsIsNullUntilSet() {
        assertNull(new CoverageRegion(0, 5, 1, 0).getMaxHits());
    }
}
