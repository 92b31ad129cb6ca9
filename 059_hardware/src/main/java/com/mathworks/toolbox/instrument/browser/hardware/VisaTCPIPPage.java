package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

/**
 * The page of the VISA TCPIP (VXI-11) interface: the instruments a scan finds on it.
 */
public class VisaTCPIPPage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    public VisaTCPIPPage(InstrumentControlBrowser browser) {
        super(browser, "TCPIP (VXI-11)", "visa-tcpip", "scanVisaTCPIP");
    }
}
