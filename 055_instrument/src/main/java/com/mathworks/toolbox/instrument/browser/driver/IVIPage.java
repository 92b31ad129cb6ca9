package com.mathworks.toolbox.instrument.browser.driver;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The page of the IVI configuration store (Windows only): saving and loading the store are the
 * engine's (instrgate's privateBrowserHelper); the page itself changes nothing, so it is never
 * dirty.
 */
public class IVIPage extends InstrumentControlBrowserPage {

    private static final long serialVersionUID = 1L;

    public IVIPage(InstrumentControlBrowser browser) {
        setLayout(new BorderLayout());
        add(new JLabel("IVI configuration store"), BorderLayout.NORTH);
    }

    public boolean isDirty() {
        return false;
    }

    public void saveConfigStore() {
        helper("saveConfigStore");
    }

    public void saveAsConfigStore() {
        helper("saveAsConfigStore");
    }

    public void loadNewConfigStore() {
        helper("loadConfigStore");
    }

    private void helper(String command) {
        final Object[] args = {"privateBrowserHelper", command};
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                try {
                    Matlab.mtFeval("instrgate", args, 0);
                } catch (Exception e) {
                    System.out.println("IVIPage: " + e.getMessage());
                }
            }
        });
    }
}
