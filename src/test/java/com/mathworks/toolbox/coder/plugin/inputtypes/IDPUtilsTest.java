package com.mathworks.toolbox.coder.plugin.inputtypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class IDPUtilsTest {

    @Test
    void unboundedDimensionIsKeptWhenSizesAreLimited() {
        List<int[]> changed = new ArrayList<int[]>();
        assertEquals("1x:inf", IDPUtils.applySizeChangesToSizeSpec("1x:inf", false, 64, 1024, changed));
        assertEquals(":10x:Inf", IDPUtils.applySizeChangesToSizeSpec(":10x:Inf", false, 64, 1024, changed));
        assertTrue(changed.isEmpty());
    }
}
