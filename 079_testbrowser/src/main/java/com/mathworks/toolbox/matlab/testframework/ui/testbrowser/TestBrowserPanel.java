/*
 * Keeps one desktop panel hosting an embedded browser: getInstance creates it on first call, and
 * loadApplication builds a zoom-disabled browser, puts it in the center region and loads the given
 * URL.
 */
package com.mathworks.toolbox.matlab.testframework.ui.testbrowser;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.widgets.desk.DTClientBase;

import java.awt.BorderLayout;

public final class TestBrowserPanel extends DTClientBase{
	private static TestBrowserPanel _instance;
	/**
	 * Static and set only by loadApplication, so getBrowser returns null until that method has
	 * run.
	 */
	private static LightweightBrowser _browser;
	
	public static TestBrowserPanel getInstance() {
		if (_instance == null){
			 _instance = new TestBrowserPanel();
		}
		return _instance;
	}
	
	public static LightweightBrowser getBrowser() {
		return _browser;
	}
	
	public void loadApplication(String url) throws BrowserCreationException {
		_browser = buildLightWeightBrowser();
		add(_browser.getComponent(), BorderLayout.CENTER);
		_browser.load(url);
    }
	
	private TestBrowserPanel() {
		setLayout(new BorderLayout());
		// Runs the testBrowser command in the MATLAB console when the single instance is first
		// built.
		MLExecuteServices.consoleEval("testBrowser;");
	}
	
	private LightweightBrowser buildLightWeightBrowser() throws BrowserCreationException {
		LightweightBrowserBuilder lightWeightBrowserBuilder = new LightweightBrowserBuilder();
		lightWeightBrowserBuilder.setZoomEnabled(false);
		return lightWeightBrowserBuilder.buildBrowser();
	}
}
