package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The page of a board of an interface: scanning it scans its interface.
 */
public class BoardPage extends InstrumentControlBrowserPage {

    private static final long serialVersionUID = 1L;

    private final GPIBPage fInterfacePage;

    public BoardPage(GPIBPage interfacePage) {
        fInterfacePage = interfacePage;
        setLayout(new BorderLayout());
        add(new JLabel("Scan the board to list its instruments."), BorderLayout.NORTH);
    }

    public void scanForAll() {
        fInterfacePage.scanForAll();
    }
}
