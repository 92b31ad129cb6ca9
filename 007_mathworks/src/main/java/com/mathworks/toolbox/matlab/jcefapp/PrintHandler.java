package com.mathworks.toolbox.matlab.jcefapp;

import java.awt.Dimension;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefPrintDialogCallback;
import org.cef.callback.CefPrintJobCallback;
import org.cef.handler.CefPrintHandlerAdapter;
import org.cef.misc.CefPrintSettings;

/**
 * Holds no state; AppHandler creates a new instance on each getPrintHandler call.
 */
public class PrintHandler extends CefPrintHandlerAdapter {

	/**
	 * Nothing needs preparing when printing starts.
	 */
	@Override
	public void onPrintStart(CefBrowser browser) {
	}

	@Override
	public boolean onPrintDialog(CefBrowser browser,
			boolean hasSelection,
			CefPrintDialogCallback callback) {
		// Defer to the default print dialog handling.
		return super.onPrintDialog(browser, hasSelection, callback);
	}

	@Override
	public void onPrintSettings(CefBrowser browser,
			CefPrintSettings printSettings,
			boolean getDefaultSettings) {
		// Print settings are left unchanged.
	}

	@Override
	public boolean onPrintJob(CefBrowser browser,
			String documentName,
			String pdfFilePath,
			CefPrintJobCallback callback) {
		// The print job is not handled here.
		return false;
	}

	/**
	 * Nothing to reset, since this handler keeps no state between jobs.
	 */
	@Override
	public void onPrintReset(CefBrowser browser) {
		// No temporary print state to reset.
	}

	@Override
	public Dimension getPdfPaperSize(int deviceUnitsPerInch) {
		// A zero width and height selects the default print paper size.
			return new Dimension();
	}

}
