package com.mathworks.toolbox.javabuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

import org.junit.jupiter.api.Test;

/**
 * Deployment runtime API (064): a function handle that a component returns reads as its
 * expression, copies equal it, and it is no data array.
 */
class MWFunctionHandleTest {

    @Test
    void handleReadsAsItsExpressionAndHoldsNoData() throws Exception {
        MWFunctionHandle sin = new MWFunctionHandle(new NativeArray("@sin"));
        assertEquals("@sin", sin.toString());
        assertEquals(sin, sin.sharedCopy());
        assertEquals(sin, sin.clone());
        assertEquals(sin, new MWFunctionHandle(new NativePtr(new NativeArray("@sin"))));
        assertNotEquals(sin, new MWFunctionHandle(new NativeArray("@cos")));
        assertNull(sin.get(1));
        assertThrows(UnsupportedOperationException.class, sin::toArray);
        assertThrows(UnsupportedOperationException.class, sin::getData);
    }
}
