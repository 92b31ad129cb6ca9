package com.mathworks.mde.explorer;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.util.Log;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Sets up the javascript Current Folder Browser 
 *
 */
public class JavaScriptCurrentFolderInstance {
    /**
     * Stays null until createJSContainerPanel builds it, and stays null if building fails.
     */
    private static LightweightBrowser browser;
    private static JComponent jsContainerPanel = new JPanel();

    /** 
     * 
     * Constructs instance of default LightWeightBroswer. 
     */
    private static void constructLightWeightBrowser() {
        // A creation failure is only logged here, not rethrown.
        try {
            browser = LightweightBrowserBuilder.buildDefaultBrowser();         
        } catch (BrowserCreationException e) {
            Log.logException(e);
        } 
    }
    
    
    /**
     * Loads the Current Folder Browser page into the LightweightBrowser,
     * if the browser has already been created.
     * @exclude
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static synchronized void start() {
    	// Runs when the connector starts. It does nothing until a browser exists, and otherwise
    	// loads the page again and adds the browser component to the shared panel.
    	if (browser != null) {
    		browser.load(Connector.getUrl("/toolbox/matlab/currentfolderbrowser/CurrentFolderBrowser.html"));
    		jsContainerPanel.add(browser.getComponent(), BorderLayout.CENTER);    		
    	}
    }
    
    /**
     * Get the container panel holding the LightWeightBrowser instance
     * @return container panel for lightweight browser.
     * @exclude
     */
    public static JComponent createJSContainerPanel() {
    	// The browser is built on the first call and reused after that.
    	if (browser == null) { 
    		constructLightWeightBrowser();
    	}
    	
    	jsContainerPanel.setLayout(new BorderLayout());
    	if (browser != null) {
    		browser.load(Connector.getUrl("/toolbox/matlab/currentfolderbrowser/CurrentFolderBrowser.html"));
    		jsContainerPanel.add(browser.getComponent(), BorderLayout.CENTER);
    	}
    	return jsContainerPanel;
    }
    
    /**
     * 
     * @return container panel for lightweight browser.
     */
    public static JComponent getJSContainerPanel() {
    	// Returns the shared panel. It stays empty until createJSContainerPanel or start adds the
    	// browser.
    	return jsContainerPanel;
    }
}
