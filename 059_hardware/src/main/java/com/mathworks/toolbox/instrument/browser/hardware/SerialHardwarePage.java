package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.SerialComm;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

/**
 * The page of the serial ports: a scan lists the machine's ports, each a node whose page talks to
 * the instrument on it.
 */
public class SerialHardwarePage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    public SerialHardwarePage(InstrumentControlBrowser browser) {
        super(browser, "Serial", "serial", "scanSerial");
    }

    /** Lists ports (none for null) before any scan. */
    public void addInitialNodes(String[] ports) {
        if (ports != null)
            finishScan(ports);
    }

    protected void scan() {
        finishScan(SerialComm.findAllPorts());
    }
}
