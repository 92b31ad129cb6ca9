/*
 * Assembles the view configuration screen: a tabbed pane whose single tab is a
 * LinearizationPlotConfiguration, above a panel holding an update-view button. The getters reach
 * through that configuration's public fields to expose the plot setup table, the visible result
 * table, both models and the auto-add checkbox. Outside code can therefore work with these parts
 * without knowing how they are nested.
 */
package com.mathworks.toolbox.slcontrol.LinearizationViewConfiguration;

import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MainConfigurationInterface extends JPanel {
	private JButton UpdateViewButton=new JButton();
	private JPanel UpdateViewButtonPanel =new JPanel();
	private JTabbedPane ViewConfigurationTabPanel=new JTabbedPane();
	public LinearizationPlotConfiguration ViewSetup;
	private ResourceBundle resources=ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask",Locale.getDefault());
	private ExplorerUtilities utils=ExplorerUtilities.getInstance();
	private static final String key1="mainviewconfig.";
	public MainConfigurationInterface(){
		
		// Needs at least two tokens from "mainviewconfig.labels": index 0 is the button text and
		// index 1 is the tab title.
		final String[]labels=utils.tokenize(resources.getString(key1+"labels"), "|");
        
       
        setLayout( new BorderLayout());
        ViewConfigurationTabPanel.setName("ViewConfigurationTabPanel");
        this.add(ViewConfigurationTabPanel,BorderLayout.CENTER);
         UpdateViewButton.setText(labels[0]);
         UpdateViewButton.setName("UpdateViewButton");
         UpdateViewButtonPanel.add(UpdateViewButton);
        this.add(UpdateViewButtonPanel,BorderLayout.SOUTH);
        // ViewSetup is assigned only here, and every getter below reads through it. Each getter
        // therefore returns parts of this one page, and reassigning the public field would
        // redirect them all.
        ViewSetup= new LinearizationPlotConfiguration();
        ViewConfigurationTabPanel.add(labels[1],ViewSetup);
    
	}
	 public JButton getUpdateViewButton(){ return(UpdateViewButton); }
	 
	 public AttributiveCellTableModel getPlotSetupTableModel(){
		 return ViewSetup.PlotSetupTablePanel.PlotSetupTableModel;
	 }
	 
	 public MJTable getPlotSetupTable(){
		 return ViewSetup.PlotSetupTablePanel.PlotSetupTable;
	 }
	
	 public AttributiveCellTableModel getVisibleResultTableModel(){
		 return ViewSetup.VisibleTablePanel.VisibleResultTableModel;
	 }
	 
	 public MJTable getVisibleResultTable(){
		 return ViewSetup.VisibleTablePanel.VisibleResultTable;
	 }
	 
	 public JCheckBox getAutoAddCheckBox(){
		 return ViewSetup.AutoAddCheckbox;
	 }
}
