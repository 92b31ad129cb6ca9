package com.mathworks.toolbox.coder.plugin.inputtypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** The input types' size text: fixed, bounded variable and unbounded dimensions. */
class DimensionTest {

    @Test
    void sizeTextGivesFixedBoundedAndUnboundedDimensions() {
        List<Dimension> dims = Dimension.stringToDimensions("1x:10");
        assertEquals(2, dims.size());
        assertTrue(dims.get(0).isFixedSize());
        assertEquals(1, dims.get(0).getSize());
        assertTrue(dims.get(1).isVariableSize() && !dims.get(1).isUnbounded());
        assertEquals(10, dims.get(1).getSize());

        List<Dimension> open = Dimension.stringToDimensions("[2 x :inf x 3]");
        assertEquals(3, open.size());
        assertTrue(open.get(1).isUnbounded());
        assertEquals(3, open.get(2).getSize());

        // empty text is padded to two dimensions of size 1
        List<Dimension> empty = Dimension.stringToDimensions("[]");
        assertEquals(2, empty.size());
        assertTrue(empty.get(0).isFixedSize() && empty.get(0).getSize() == 1 && empty.get(1).getSize() == 1);
    }
}
