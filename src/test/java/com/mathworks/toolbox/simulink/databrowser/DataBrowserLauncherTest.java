package com.mathworks.toolbox.simulink.databrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

/** The engine opens the data browser: a second launch finds the open window and brings it back. */
class DataBrowserLauncherTest {

    @Test
    void secondLaunchReusesTheOpenBrowser() throws Exception {
        NativeMatlab.startEngine(false);
        DataBrowserLauncher[] first = new DataBrowserLauncher[1];
        EventQueue.invokeAndWait(() -> first[0] = new DataBrowserLauncher(800, 500));
        DataBrowser browser = first[0].getDataBrowser();
        try {
            for (int i = 0; i < 50 && !browser.isShowing(); i++) {
                Thread.sleep(100);
            }
            assertTrue(browser.isShowing());
            assertEquals(DataBrowser.DIALOG_TITLE, browser.getTitle());
            DataBrowserLauncher[] second = new DataBrowserLauncher[1];
            EventQueue.invokeAndWait(() -> second[0] = new DataBrowserLauncher(400, 300));
            assertSame(browser, second[0].getDataBrowser());
        } finally {
            EventQueue.invokeAndWait(browser::dispose);
        }
    }
}
