package com.mathworks.toolbox.instrument.browser.objects;

import com.mathworks.toolbox.instrument.Bluetooth;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * A Bluetooth device that a scan found: its object talks to the device's channel 1.
 */
public class BluetoothObject extends BrowserObject {

    public BluetoothObject(String address, String identification, String scanDate) {
        super("bluetooth", address, identification, scanDate);
    }

    protected Instrument makeInstrumentObject() throws TMException {
        return new Bluetooth(getAddress(), 1);
    }
}
