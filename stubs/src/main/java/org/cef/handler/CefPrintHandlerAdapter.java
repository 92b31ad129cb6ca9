package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a print handler that prints nothing until overridden. */
import java.awt.Dimension;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefPrintDialogCallback;
import org.cef.callback.CefPrintJobCallback;
import org.cef.misc.CefPrintSettings;

public abstract class CefPrintHandlerAdapter implements CefPrintHandler {
    public void onPrintStart(CefBrowser browser) {
    }

    public void onPrintSettings(CefBrowser browser, CefPrintSettings settings, boolean getDefaults) {
    }

    public boolean onPrintDialog(CefBrowser browser, boolean hasSelection, CefPrintDialogCallback callback) {
        return false;
    }

    public boolean onPrintJob(CefBrowser browser, String documentName, String pdfFilePath, CefPrintJobCallback callback) {
        return false;
    }

    public void onPrintReset(CefBrowser browser) {
    }

    public Dimension getPdfPaperSize(int deviceUnitsPerInch) {
        return new Dimension();
    }
}
