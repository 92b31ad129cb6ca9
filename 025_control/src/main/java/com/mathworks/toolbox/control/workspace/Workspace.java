/*
 * Builds a folder panel from the explorer-dialog resource bundle using the workspace key prefix,
 * then relabels its first action with bundle text.
 */
package com.mathworks.toolbox.control.workspace;

import com.mathworks.toolbox.control.util.DefaultFolderPanel;

import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Workspace panel class
 */
public class Workspace extends DefaultFolderPanel {
  private static final String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";
  private static final String key = "workspace.";	
  private ResourceBundle resources = ResourceBundle.getBundle(resStr);


	public Workspace() {
		super(resStr, key);

        // Needs at least one action from the superclass; a missing bundle key throws
        // MissingResourceException.
        getActions()[0].putValue(Action.NAME,resources.getString("workspace.new"));
		
	}
}
