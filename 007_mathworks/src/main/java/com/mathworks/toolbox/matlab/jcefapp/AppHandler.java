/*
 * Hooks the embedded Chromium runtime into the client: it registers the error scheme, serves it
 * through a handler factory once the context is up, marks JcefClient as INITIALIZED, and takes the
 * remote debugging port from the browser process command line.
 */
package com.mathworks.toolbox.matlab.jcefapp;

import javax.swing.SwingUtilities;

import org.cef.CefApp;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefCommandLine;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.callback.CefSchemeRegistrar;
import org.cef.handler.CefAppHandlerAdapter;
import org.cef.handler.CefPrintHandler;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

public class AppHandler extends CefAppHandlerAdapter {

	public AppHandler(String[] args) { super(args); }

	@Override
	public void onRegisterCustomSchemes(CefSchemeRegistrar registrar)
	{
		if( registrar.addCustomScheme(ErrorSchemeHandler.scheme, true, false, false, false, true, false) )
		{
		}

	}

	@Override
	public void onContextInitialized()
	{
		// Update State Machine
		JcefClient jcefClient = JcefClient.getInstance();
		// Ends the NONE, INITIALIZING, INITIALIZED sequence that JcefClient.InitJcef starts.
		jcefClient.setState(JcefClient.CefState.INITIALIZED);

		// The factory is registered later on the Swing event thread, not inside this callback.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				final CefApp cefApp = CefApp.getInstance();
				cefApp.registerSchemeHandlerFactory(
						ErrorSchemeHandler.scheme, ErrorSchemeHandler.domain, new SchemeHandlerFactory());
			}
		});
	}

	/**
	 * Builds a new ErrorSchemeHandler for each request, because each handler keeps its own read
	 * offset. Requests for any other scheme get null.
	 */
	private class SchemeHandlerFactory implements CefSchemeHandlerFactory
	{
		@Override
		public CefResourceHandler create(
				CefBrowser browser, CefFrame frame, String schemeName, CefRequest request)
		{
			if( schemeName.equals(ErrorSchemeHandler.scheme) )
			{
				return new ErrorSchemeHandler(browser);
			}

			return null;
		}
	}

	@Override
	public void stateHasChanged(CefApp.CefAppState state)
	{
		if(state==CefApp.CefAppState.TERMINATED)
		{

		}
	}

	@Override
	public CefPrintHandler getPrintHandler() {
		return new PrintHandler();
	}

	/**
	 * Only the browser process, whose processType is empty, is read. A non-numeric port makes
	 * parseInt throw NumberFormatException, and a zero port leaves the client's port unchanged.
	 */
	@Override
    public void onBeforeCommandLineProcessing(String processType, CefCommandLine commandLine) {
            // Get the debug port and set it in JcefClient
            if (commandLine.hasSwitch("remote-debugging-port") && processType.isEmpty()) {
            	String debugPort = commandLine.getSwitchValue("remote-debugging-port");
            	if (!debugPort.isEmpty()) {
            		int debugPortInt = Integer.parseInt(debugPort);
            		if (0 != debugPortInt) {
            			JcefClient jcef = JcefClient.getInstance();
            			jcef.setDebugPort(debugPortInt);
            		}
            	}
            }
            super.onBeforeCommandLineProcessing(processType, commandLine);

    }

    @Override
    public boolean onBeforeTerminate() {
		return false;
	}

    @Override
    public void onAfterShutDown() {

	}

}
