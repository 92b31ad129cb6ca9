package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJSpinner;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.JButton;

public class ParametersUtil
{  
    public static final int SPIN_WIDTH = 8; 
    public static final int SMALL_WIDGET_WIDTH = 8; 
    
	public static final ResourceBundle sTabPaneResource =  
		ResourceBundle.getBundle("com.mathworks.toolbox.daq.browser.resources.RES_TABPANE"); 
	public static final ResourceBundle sDeviceNodePanelResources = 
		ResourceBundle.getBundle("com.mathworks.toolbox.daq.browser.resources.RES_DEVICENODEPANEL"); 
	
    /**
     * The given listeners are detached while the items are rebuilt, so removing, adding and
     * selecting fire no action events to them. They are reattached afterward in the same order.
     * The caller should pass the listeners actually registered, since each one is added back
     * regardless. With an empty array, the rebuild fires events as usual.
     */
    public static void updateCombo(MJComboBox theComboBox,
                                   String[] theNewList,
                                   String theInitialChoice,
                                   ActionListener[] theActionListeners)
    {
        for (ActionListener aListener : theActionListeners)
        	theComboBox.removeActionListener(aListener);
        
        theComboBox.removeAllItems();
        
        for (int i = 0; i < theNewList.length; i++)
        {
            theComboBox.addItem(theNewList[i]);
        }
        // In a non-editable box, a choice not in the list leaves the current selection unchanged,
        // which is the first item added.
        theComboBox.setSelectedItem(theInitialChoice);

        for (ActionListener aListener : theActionListeners)
        	theComboBox.addActionListener(aListener);
    }

    public static void addMouseListenersToSpinner(	MJSpinner spinner, MouseListener mouseAdapterObj)
    {
    /* For a spinner component, one cannot add a listener by checking if spinner
     * itself is clicked because the entire spinner panel is treated as one component. So we loop through all
     * the subcomponents in the spinner and add the listener only to the buttons (child components). This is needed to 
     * enable cross-panel selection of tree nodes when a spinner component is clicked.*/
       
		int components = spinner.getComponentCount();
		// Only direct children are checked; nested buttons would get no listener.
		for (int j = 0; j < components; j++) {
			Component comp = spinner.getComponent(j);
			if (comp instanceof JButton)
			{
				comp.addMouseListener(mouseAdapterObj); 
			}
		}   	
    }      

}
