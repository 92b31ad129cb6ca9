package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the handler of the browser's printing. Called members only. */
import java.awt.Dimension;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefPrintDialogCallback;
import org.cef.callback.CefPrintJobCallback;
import org.cef.misc.CefPrintSettings;

public interface CefPrintHandler {
    void onPrintStart(CefBrowser browser);
    void onPrintSettings(CefBrowser browser, CefPrintSettings settings, boolean getDefaults);
    boolean onPrintDialog(CefBrowser browser, boolean hasSelection, CefPrintDialogCallback callback);
    boolean onPrintJob(CefBrowser browser, String documentName, String pdfFilePath, CefPrintJobCallback callback);
    void onPrintReset(CefBrowser browser);
    Dimension getPdfPaperSize(int deviceUnitsPerInch);
}
