/*
 * Desktop client panel that embeds a help browser and passes topic requests on to it. A request
 * equal to the previous one is dropped. The title comes from the resource bundle or from the
 * caller.
 */
package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

public class HelpPanel extends DTClientBase
{
    public static ResourceBundle sPanelResources = ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.browser.resources.RES_HELPPANEL"); 
    /**
     * Starting empty means a first call with both parts empty is skipped.
     */
    private String fLastTopic = "";

	private static final long serialVersionUID = 1L;

	/** This is the default constructor */
	public HelpPanel()
	{
		super();

		// getString throws MissingResourceException if the key is absent.
		String theTitle = sPanelResources.getString("HelpPanel.title");
		init(theTitle);
	}
		
	public HelpPanel(String title)
	{
		super();
		init(title);
	}	
	
	private void init(String title)
	{
		setTitle(title);
		setName("HelpPanel");
		
        setLayout(new BorderLayout());
		// Must be assigned here before displayTopic can forward to it.
		fHelpBrowser = new com.mathworks.mlwidgets.help.HelpPanel();
		add(fHelpBrowser, BorderLayout.CENTER);
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
	}

	public String getTitle()
    { return (String) getClientProperty(DTClientProperty.TITLE); }


	public void displayTopic(String top, String sub)
	{
	    // Parts are joined with no separator, so ("ab","c") followed by ("a","bc") gives "abc"
	    // both times, and the second request is skipped.
	    String theLookup = top + sub;
	    
        if (theLookup.equals(fLastTopic))
            return;
        
        fLastTopic = theLookup;
        fHelpBrowser.displayTopic(top,sub);
	}
	
	private com.mathworks.mlwidgets.help.HelpPanel fHelpBrowser;
}
