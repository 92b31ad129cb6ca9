package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.ccp.AbstractAsyncExceptionGenerator;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;

/**
 * Listens to the serial port's line events and reports its line errors (overrun, parity,
 * framing, break) as async exceptions; the status lines (ring, carrier, CTS, DSR) are not errors.
 */
class SerialEventListener extends AbstractAsyncExceptionGenerator implements SerialPortEventListener {
    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
        case SerialPortEvent.OE:
            fireAsyncExceptionEvent(new IOException("Serial port overrun error."));
            break;
        case SerialPortEvent.PE:
            fireAsyncExceptionEvent(new IOException("Serial port parity error."));
            break;
        case SerialPortEvent.FE:
            fireAsyncExceptionEvent(new IOException("Serial port framing error."));
            break;
        case SerialPortEvent.BI:
            fireAsyncExceptionEvent(new IOException("Serial port break interrupt."));
            break;
        default:
            break;
        }
    }
}
