package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A Bluetooth object in emulation talks to the emulated device's serial port service, which
 * sends back what it is sent: a command written is read back up to the terminator.
 */
class BluetoothTest {

    @Test
    void emulatedDeviceEchoesTheCommand() throws Exception {
        Bluetooth bluetooth = new Bluetooth("Emulator", 1);
        bluetooth.fopen();
        assertEquals("open", bluetooth.getStatus());
        bluetooth.fprintf("*IDN?");
        assertArrayEquals(new Object[] {"*IDN?", 6, ""}, bluetooth.fgetl());
        bluetooth.fclose();
    }
}
