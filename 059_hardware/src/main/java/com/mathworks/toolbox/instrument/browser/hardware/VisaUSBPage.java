package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

/**
 * The page of the VISA USB interface: the instruments a scan finds on it.
 */
public class VisaUSBPage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    public VisaUSBPage(InstrumentControlBrowser browser) {
        super(browser, "USB", "visa-usb", "scanVisaUSB");
    }
}
