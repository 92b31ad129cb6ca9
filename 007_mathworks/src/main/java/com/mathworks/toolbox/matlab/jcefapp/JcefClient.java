/*
 * Holds process-wide state for the embedded browser. A lazily created singleton carries the debug
 * port, optional file logging, the focused browser and two shutdown latches, while a class-locked
 * field tracks startup. InitJcef builds the CEF settings from the MATLAB root and moves the state
 * from NONE to INITIALIZING; AppHandler later sets INITIALIZED and may replace the debug port.
 */
package com.mathworks.toolbox.matlab.jcefapp;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.Support;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.cef.CefApp;
import org.cef.CefSettings;
import org.cef.OS;
import org.cef.browser.CefBrowser;

public class JcefClient {

	public static enum CefState{

		NONE,
		INITIALIZING,
		INITIALIZED
	}
	private static JcefClient instance = null;
	private int debugPort;
	private String CachePath_;

	protected JcefClient()
	{
		// Set initial state of Jcef app
		setState(CefState.NONE);

		// Without MW_INSTALL the port stays 0. With it, a free port from the finder's default 1024
		// to 32768 range is reserved, and a failed search throws out of the constructor.
		if(null == System.getenv("MW_INSTALL"))
		{
			debugPort = 0;
		}
		else
		{
			DebugPortFinder debugPortFinder = (new DebugPortFinder.Builder()).build();
			debugPort = debugPortFinder.getOpenPort();
		}

		// Check if logging is requested via env variable
		String fileName = System.getenv("JCEF_LOG_FILE");
		if (fileName != null) {
			enableFileLogging(fileName);
		}
	
	}
	
	// Getter/Setter for CefState
	private static CefState fState = CefState.NONE;
	/**
	 * Reads and writes lock on the class object, so the Chromium callback thread and other threads
	 * see each other's updates.
	 */
	public final static CefState getState(){
		synchronized(JcefClient.class){
			return fState;
		}
	}

	public final static void setState(CefState state){
		synchronized(JcefClient.class){
			fState=state;
		}
	}

	private CefBrowser focusedBrowser_ = null;

	/**
	 * Each latch has a count of 1 and cannot be reset, so the first countDown releases every wait,
	 * including later ones.
	 */
	final CountDownLatch windowCloseLatch = new CountDownLatch(1);
	final CountDownLatch shutDownLatch = new CountDownLatch(1);

	// Logging data
	private Logger logger = null;
	private String jcefJavaLogFile = null;

	void enableFileLogging(String fileName) {
		if (fileName == null) {
			return;
		}
		logger = Logger.getLogger("JcefLog");
		// Messages go only to the file. If the FileHandler cannot be created, the logger stays set
		// but has no handler, so Log writes nowhere.
		logger.setUseParentHandlers(false);
		FileHandler fileHandler = null;
			try {
				fileHandler = new FileHandler(fileName);
				logger.addHandler(fileHandler);
				fileHandler.setFormatter(new SimpleFormatter());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	public void Log(String message) {
		if (logger != null) {
			logger.info(message);
		}
	}

	public static JcefClient getInstance()
	{
		if(instance ==null)
		{
			instance = new JcefClient();
		}
		return instance;
	}

	public int getDebugPort(){
		// Check if the MATLAB is running in nodesktop mode and if the JCEF is not yet initialized
		// Remote debugging of JCEF browser(doc/liveeditor) may not be available in such cases
		if(!Support.useDesktop()){
			// The caveat is logged only in nodesktop mode, with a port chosen but CEF not yet
			// started. The port is returned either way.
			if((debugPort != 0) && (getState() == CefState.NONE)){
				Log("MATLAB is running in nodesktop mode. Make sure to start a JCEF browser(doc/liveeditor) to ensure this debug port is valid");
			}
		}
		return debugPort;
	}

	public void setDebugPort(int debugPort){
			// A zero port is ignored, so a value once set is never cleared back to 0.
			if(0 != debugPort)
					this.debugPort = debugPort;
	}
	
	/**
	 * When forced, waits up to 2 seconds for shutDownCompleted; otherwise up to 10 seconds for
	 * setLastWindowClosed. A timeout returns silently, and an interrupt is caught and printed, not
	 * rethrown.
	 */
	public void waitForWindowCloseandShutDown(boolean forceShutdown) throws InterruptedException{
			try
			{
				if( forceShutdown )
				{
					Log("shutDownLatch:await"); 
					shutDownLatch.await(2L, TimeUnit.SECONDS);
					Log("shutDownLatch:release"); 
				}
				else
				{
					Log("windowCloseLatch:await"); 
					windowCloseLatch.await(10L, TimeUnit.SECONDS);
					Log("windowCloseLatch:release"); 
				} 
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
	}

	public void setLastWindowClosed(){
		Log("setLastWindowClosed"); 
        windowCloseLatch.countDown();
	}

	public void shutDownCompleted(){
		Log("shutdDownCompleted"); 
        shutDownLatch.countDown();
	}

	public CefApp InitJcef(){
		 CefApp cefApp = null;
		 String fullPath = Matlab.matlabRoot();

		// Returns null only while a start is in progress. From NONE or INITIALIZED the settings
		// are built and CefApp.getInstance is called.
		if( getState() != CefState.INITIALIZING )
		{
			CefSettings settings = new CefSettings();
			settings.windowless_rendering_enabled = false;
			settings.background_color = settings.new ColorType(100, 255, 242, 211);

			// Set subprocess path as matlab root
			String binPath = Paths.get(fullPath, "bin", Support.arch()).toString();

			// All paths hang off matlabroot/bin/<arch>. Windows and the final branch set resource
			// and locale folders, while macOS sets the app bundle and framework path instead. Only
			// the final branch turns on windowless rendering.
			if( OS.isWindows() )
			{
				settings.resources_dir_path = binPath + "\\cef_resources";
				settings.locales_dir_path = binPath + "\\cef_locales";
				settings.browser_subprocess_path = binPath + "\\MATLABWebUI.exe";
			}
			else if( OS.isMacintosh() )
			{
				settings.browser_subprocess_path = binPath + "/MATLABWebUI.app/Contents/MacOS/MATLABWebUI";
				// mac-only : define framework path in addition to binary path
				settings.framework_dir_path = binPath + "/Frameworks/Chromium Embedded Framework.framework";
				
			}
			else
			{
				settings.windowless_rendering_enabled = true;
				settings.resources_dir_path = binPath + "/cef_resources";
				settings.locales_dir_path = binPath + "/cef_locales";
				settings.browser_subprocess_path = binPath + "/MATLABWebUI";
			}

			//Enable/disable remote debugging
			settings.remote_debugging_port = getDebugPort();

			cefApp = CefApp.getInstance(null, settings, false);
			setState(CefState.INITIALIZING);
			CefApp.addAppHandler(new AppHandler(null));

			
			return cefApp;
		}
		else
			return null;
	}

	public void setFocusedBrowser(CefBrowser browser)
	{
		focusedBrowser_=browser;
	}

	public CefBrowser getFocusedBrowser()
	{
		return focusedBrowser_;
	}

	/**
	 * Clears the focus only if the given browser still holds it, so a closing browser does not
	 * wipe a newer one.
	 */
	public void clearFocusedBrowser(CefBrowser browser)
	{
		if(focusedBrowser_==browser)
			focusedBrowser_=null;
	}
}
