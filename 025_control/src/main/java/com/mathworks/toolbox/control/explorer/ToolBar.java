/*
 * Builds a fixed toolbar from a resource bundle whose "toolbar" entry lists button keys, with "-"
 * giving a separator. Each button takes its Action from the explorer's ActionRegistry, becomes a
 * toggle when the action's "Type" is "toggle", and shows no text. A shared mouse listener posts
 * the action's long description to the explorer status on entry and restores the earlier status on
 * exit. getToolbarButton later finds a button by its action command.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;

public class ToolBar extends MJToolBar {
	
	private final String LABEL_SUFFIX = "Label";
	private final String TYPE_SUFFIX = "Type";			
	private final String ID_SUFFIX = "Id";	
	
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	
	private ResourceBundle resources;
	private Explorer explorer;
	
	/////////////////////////////////////////////////////////////////
	// Construction 
	/////////////////////////////////////////////////////////////////
	
	public ToolBar(String file, Explorer explorer) {
		super();
		this.explorer = explorer;
		this.setFloatable(false);
		resources = ResourceBundle.getBundle(file);
		createToolbar();
	}
	
	public AbstractButton getToolbarButton(String buttonResource) {
		
		// The struts, separators and glue added by createToolbar are counted here too, which is
		// why non-button components are skipped.
		int nrComponents = this.getComponentCount();
		
		// Every component, starting at index 0, is examined.
		for(int i = 0; i < nrComponents; i++) {
			Component comp = this.getComponentAtIndex(i);
			if (comp instanceof AbstractButton) {
			    utils.println("Button: " + ((AbstractButton) comp).getActionCommand());
				String buttonId = utils.getString(buttonResource + ID_SUFFIX, resources);
				// Matching uses the key, a colon and the key's "Id" resource, so key "save" with
				// saveId "3" matches action command "save:3".
				String test = buttonResource + ":" + buttonId;
				utils.println("String : " + test);
				if ( ((AbstractButton) comp).getActionCommand().equals(test)) {
					return (AbstractButton) comp;
				}
			} else {
				utils.println("Other: " + comp);
			}
		}
		
		return (AbstractButton) null;
	}

	private void createToolbar() {
		
		String[] toolbar = utils.tokenize(utils.getString("toolbar", resources));
		
		for (int i = 0; i < toolbar.length; i++) {
		    String currentButton = toolbar[i];
			if (currentButton.equals("-")) {
				this.addSeparator();
			} else {
				this.add(createTool(currentButton));
				// A 2-pixel strut follows every button, so three keys produce button, strut,
				// button, strut, button, strut before the closing glue.
				this.add(Box.createHorizontalStrut(2));
			}
		}
		// Trailing glue absorbs extra width, keeping the buttons packed at the start of the bar.
		this.add(Box.createHorizontalGlue());
	}
	
	private Component createTool(String resource) {
	    
		Component retVal = null;
		
		retVal = createToolbarButton(resource);
		
		return retVal;
	}
	
	private AbstractButton createToolbarButton(String resource) {

		AbstractButton button = null;
		ActionRegistry registry = explorer.getRegistry();
		
		// Get the action that was registered for this control and use it.
		Action anAction = registry.register(resource, resources);
		String type = (String) anAction.getValue("Type");

		if ((type != null) && (type.equals("toggle"))) {
			button = new MJToggleButton();
			((MJToggleButton) button).setFlyOverAppearance(true);
		} else {
			button = new MJButton();
			((MJButton) button).setFlyOverAppearance(true);
		}
		button.setRequestFocusEnabled(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		// Zero margins and a fixed 25 by 25 preferred size give every button the same square
		// footprint regardless of its icon.
		button.setPreferredSize(new Dimension(25, 25));
		button.addMouseListener(new MouseHandler(explorer));
		
		if (anAction != null) {
			button.setAction(anAction);
			// Clearing the text after setAction drops the name copied from the action, so the
			// button does not show it as a label.
			button.setText(null);
		}

		return button;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Local classes
	//////////////////////////////////////////////////////////////////////////////////
	private class MouseHandler extends MouseAdapter {
		private Explorer explorer;
		private String oldMessage;
		
		public MouseHandler(Explorer explorer) {
			this.explorer = explorer;
		}

		public void mouseEntered(MouseEvent event) {
			if (event.getSource() instanceof AbstractButton) {
				Action action = ((AbstractButton) event.getSource()).getAction();
				if (action != null) {
					String description = (String) action.getValue(Action.LONG_DESCRIPTION);
					explorer.postStatus(description);
				}
			}
		}

		public void mouseExited(MouseEvent event) {
			explorer.restoreStatus();
		}
		
	}

}
