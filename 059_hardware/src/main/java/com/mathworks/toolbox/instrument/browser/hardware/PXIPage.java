package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

/**
 * The page of the PXI interface: the instruments a scan finds on it.
 */
public class PXIPage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    public PXIPage(InstrumentControlBrowser browser) {
        super(browser, "PXI", "pxi", "scanPXI");
    }
}
