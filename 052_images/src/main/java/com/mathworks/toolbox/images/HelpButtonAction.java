/*
 * A Swing action for a help button. The constructor stores a help tag and title and gives the
 * button its icon and tooltip. When the button is clicked, actionPerformed asks the MATLAB session
 * to show that help through iptgate, or shows an error dialog when no session is available.
 */
package com.mathworks.toolbox.images;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class HelpButtonAction extends MJAbstractAction {
    
    private String fHelpTag;
    private String fHelpTitle;

    public HelpButtonAction(String helpTag, String helpTitle) {
	super();
	fHelpTag = helpTag;
	fHelpTitle = helpTitle;
	setComponentName("HelpAction");
	java.net.URL imageURL = ImageFrame.class.getResource("/com/mathworks/mwt/resources/help.gif");
        ImageIcon icon = new ImageIcon(imageURL);
	setButtonOnlyIcon(icon);
	setTip(ImviewResourceBundle.getString("main.help.tooltip"));
    }
    
    public void actionPerformed(ActionEvent e) {
	Matlab matlab = ImageFrame.getMatlab();
	// A null MATLAB reference means there is no session to call, so the error dialog in the else
	// branch is shown instead.
	if (matlab != null)
	    matlab.fevalConsoleOutput("iptgate", new Object[] { "imviewhelp", fHelpTag, fHelpTitle }, 0, (CompletionObserver) null);
	else
	    // In standalone, help doesn't work.
	    MJOptionPane.showMessageDialog(null, ImviewResourceBundle.getString("error.helpInStandalone"), 
                ImviewResourceBundle.getString("error.title"), MJOptionPane.ERROR_MESSAGE);
    }
}
