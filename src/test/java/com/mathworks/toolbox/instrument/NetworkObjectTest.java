package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.testmeas.util.TMException;

import org.junit.jupiter.api.Test;

/**
 * The TCP/IP, UDP and GPIB objects are made only past the licence check, which the engine
 * stand-in refuses: each constructor that the engine's functions call refuses.
 */
class NetworkObjectTest {

    @Test
    void licenceRefusesTheObjects() {
        assertEquals("Undefined function or variable 'tcpip'.",
            assertThrows(TMException.class, () -> new TCPIP("localhost", 5025)).getMessage());
        assertEquals("Undefined function or variable 'udp'.",
            assertThrows(TMException.class, () -> new UDP("localhost", 9090)).getMessage());
        assertEquals("Undefined function or variable 'gpib'.",
            assertThrows(TMException.class, () -> new GpibTEST("gpibtest", 0, 1)).getMessage());
    }
}
