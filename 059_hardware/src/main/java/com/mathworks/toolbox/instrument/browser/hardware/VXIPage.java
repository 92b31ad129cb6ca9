package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

/**
 * The page of the VXI interface: the instruments a scan finds on it.
 */
public class VXIPage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    public VXIPage(InstrumentControlBrowser browser) {
        super(browser, "VXI", "vxi", "scanVXI");
    }
}
