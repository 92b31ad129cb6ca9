/*
 * Builds a preferences pane holding a message label above a right-aligned button that runs a
 * MATLAB command to open ROS preferences, showing a wait cursor until that command completes; the
 * init and commit hooks do nothing.
 */
package com.mathworks.toolbox.ros;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class ROSPreferencesPanel extends MJPanel {
  private static ROSPreferencesPanel sPrefsPanel = null;
  private static ResourceBundle sRes = 
    ResourceBundle.getBundle("com.mathworks.toolbox.ros.resources.RES_preferences");
  
	public ROSPreferencesPanel() {
		super();
		// Two rows by one column with 4-pixel gaps, so the label and button row stack vertically.
		this.setLayout(new MGridLayout(2,1,4,4,131072));
	}
	
	public static MJPanel createPrefsPanel() {
		// Each call replaces the shared panel; each button handler keeps the panel it was
		// created with.
		final ROSPreferencesPanel panel = new ROSPreferencesPanel();
		sPrefsPanel = panel; 
		MJMultilineLabel msgLabel = new MJMultilineLabel(sRes.getString("preferences.text"), true);
		MJPanel rightFlowPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		
		MJButton button = new MJButton(sRes.getString("preferences.buttonLabel"));
		button.setName("OpenROSPrefs");
		
		button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e)
	    {
		    Matlab     matlab = new Matlab();
		    // Saved before the wait cursor is set so the completion callback can restore it.
		    final Cursor prev = panel.getCursor();
		    panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    // The observer restores the cursor on completion whatever the status, so a failing
		    // command still clears the wait cursor.
		    matlab.evalConsoleOutput("ros.internal.preferences()", 
		                             new CompletionObserver() {
          public void completed(int status, Object result)
          {
            panel.setCursor(prev);
          }     
        });
      }
    });
		
		rightFlowPanel.add(button);
		// Added first, the label fills the top grid row.
		sPrefsPanel.add(msgLabel);
		sPrefsPanel.add(rightFlowPanel);
		
		return sPrefsPanel;
	}
	
	public static void initPrefsPanel() {
	}
	
	/**
	 * The changed flag is ignored; committing saves nothing.
	 */
	public static void commitPrefsChanges(boolean changed) {
	}
}
