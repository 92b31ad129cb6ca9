package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

/**
 * The page of the GPIB-VXI interface: the instruments a scan finds on it.
 */
public class GPIBVXIPage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    public GPIBVXIPage(InstrumentControlBrowser browser) {
        super(browser, "GPIB-VXI", "gpib-vxi", "scanGPIBVXI");
    }
}
