/*
 * Embeds a help browser widget as the centre of a desktop client panel, titled from a resource
 * bundle or by the caller. Repeated requests for the same topic are not passed on to the widget,
 * and dispose releases the widget once.
 */
package com.mathworks.toolbox.testmeas.desktopbrowser;

import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

public class HelpPanel extends DTClientBase {

	private static final long serialVersionUID = 1L;
	private com.mathworks.mlwidgets.help.HelpPanel fHelpBrowser;

	/**
	 * Loaded once when the class initialises; the no-argument constructor takes its title from
	 * this bundle.
	 */
	public static ResourceBundle sPanelResources = ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.browser.resources.RES_HELPPANEL"); //$NON-NLS-1$;
	/**
	 * Holds docSetName+helpTopicID from the last displayTopic call, so an identical repeat request
	 * returns early.
	 */
	private String fLastTopic = ""; //$NON-NLS-1$

	/**
	 * Constructs a <code>HelpPanel</code> object using a <code>HelpPanel</code>.
	 */
	public HelpPanel() {
        init(sPanelResources.getString("HelpPanel.title")); //$NON-NLS-1$
    }

	public HelpPanel(String title) {
        init(title);
    }

	private void init(String title) {
		setTitle(title);
        setName("HelpPanel"); //$NON-NLS-1$

		this.setLayout(new BorderLayout());
		fHelpBrowser = new com.mathworks.mlwidgets.help.HelpPanel();
		add(fHelpBrowser, BorderLayout.CENTER);
	}

	@Override
    public void setTitle(String title) {
		super.setTitle(title);
    }

	public String getTitle() {
		return (String) getClientProperty(DTClientProperty.TITLE);
    }

	/**
	 * Shows a help topic in this window.
	 */
	public void displayTopic(String docSetName, String helpTopicID) {
		String thisTopic = docSetName+helpTopicID;
		if ( thisTopic.equals(fLastTopic)) {
			return;
		}
		// Recorded before the widget call, so a repeat is skipped even if that call throws.
		fLastTopic = thisTopic;
		fHelpBrowser.displayTopic(docSetName, helpTopicID);
	}

    public void dispose() {
		// Nulling the field makes later dispose calls do nothing.
		if (fHelpBrowser != null) {
			fHelpBrowser.dispose();
			fHelpBrowser = null;
		}
	}
}
