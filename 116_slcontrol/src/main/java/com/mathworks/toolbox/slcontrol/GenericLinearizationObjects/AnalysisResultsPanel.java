/*
 * Builds a results panel with a model selector combo above a tabbed pane. The no-argument
 * constructor adds only a summary tab. The constructor taking a tree node also adds a second tab
 * with an ExplorerPanel built on that node. Tab titles, tab tooltips and the selector label are
 * '|'-separated resource strings under "analysisresult.". Getters expose the combo, tabs and
 * sub-panels so other code can fill them and respond to them, and getSelectedModelIndex turns the
 * combo choice into a 1-based index.
 */
package com.mathworks.toolbox.slcontrol.GenericLinearizationObjects;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.control.explorer.ExplorerPanel;
import com.mathworks.toolbox.control.explorer.ExplorerTreeNode;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class AnalysisResultsPanel extends JPanel {
	
	private  ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private static final String key1 = "analysisresult.";
	
	ExplorerPanel LinearizationInspectPanel ; 
	AnalysisSummaryPanel LinearAnalysisSummaryPanel;
	MJComboBox SelectorCombo ;
	JPanel SelectorPanel;
	JTabbedPane MainTabbedPane;
	
	String[] labelStr;
	String[] tabsStr;	
	String[] tablabelStr;
	
	public AnalysisResultsPanel()
	{
		// labels needs at least one token. tabs and tablabel need one token each here, but two
		// each in the tree-node constructor.
		labelStr = utils.tokenize(resources.getString(key1 + "labels") , "|");
		tabsStr = utils.tokenize(resources.getString(key1 + "tabs") , "|");	
		tablabelStr = utils.tokenize(resources.getString(key1 + "tablabel") , "|");		
		SelectorPanel = new JPanel(false);
		SelectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,10));
		
		JLabel SelectorLabel = new JLabel(labelStr[0]);
		SelectorCombo = new MJComboBox();
		SelectorPanel.add(SelectorLabel);
		SelectorPanel.add(SelectorCombo);
		
		// Loaded from a file path, and the same icon is used on every tab.
		ImageIcon icon = new ImageIcon("images/middle.gif");    
		
        //Create the tabbed pane
        MainTabbedPane = new JTabbedPane();
		
		LinearAnalysisSummaryPanel = new AnalysisSummaryPanel();
		MainTabbedPane.addTab(tabsStr[0],  icon, LinearAnalysisSummaryPanel, tablabelStr[0]);
		
		this.setLayout(new BorderLayout(5,10));
		this.add(SelectorPanel, BorderLayout.NORTH);
		this.add(MainTabbedPane, BorderLayout.CENTER);
		
	}
	/**
	 * Same layout as the no-argument constructor, plus an inspection tab that shows an
	 * ExplorerPanel for the given root.
	 */
	public AnalysisResultsPanel(ExplorerTreeNode root)
	{
		labelStr = utils.tokenize(resources.getString(key1 + "labels") , "|");
		tabsStr = utils.tokenize(resources.getString(key1 + "tabs") , "|");	
		tablabelStr = utils.tokenize(resources.getString(key1 + "tablabel") , "|");	
		SelectorPanel = new JPanel(false);
		SelectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,10));
		
		JLabel SelectorLabel = new JLabel(labelStr[0]);
		SelectorCombo = new MJComboBox();
		SelectorPanel.add(SelectorLabel);
		SelectorPanel.add(SelectorCombo);
		
		ImageIcon icon = new ImageIcon("images/middle.gif");    
		
        //Create the tabbed pane
        MainTabbedPane = new JTabbedPane();
		
        // Only this constructor sets LinearizationInspectPanel; after the other constructor it
        // stays null, and so does its getter's result.
        LinearizationInspectPanel = new ExplorerPanel(root);
    	//Turn off the status area
    	LinearizationInspectPanel.setStatusArea(false);
        
		LinearAnalysisSummaryPanel = new AnalysisSummaryPanel();
		// Summary tab at index 0, inspection tab at index 1.
		MainTabbedPane.addTab(tabsStr[0], icon, LinearAnalysisSummaryPanel, tablabelStr[0]);
		MainTabbedPane.addTab(tabsStr[1], icon, LinearizationInspectPanel, tablabelStr[1]);
		this.setLayout(new BorderLayout(5,10));
		this.add(SelectorPanel, BorderLayout.NORTH);
		this.add(MainTabbedPane, BorderLayout.CENTER);
		
	}
	/**
	 * Returns the combo's 0-based selection plus one, so the third item gives 3. A hidden combo
	 * always gives 1. With nothing selected, getSelectedIndex is -1 and the result is 0.
	 */
	public int getSelectedModelIndex() {
	      if (SelectorCombo.isVisible()) {
	          return SelectorCombo.getSelectedIndex() + 1;
	      }
	      return 1;
     }
	public AnalysisSummaryPanel getLinearAnalysisSummaryPanel()
	{
		return LinearAnalysisSummaryPanel;
	}
	/**
	 * Changes only the enabled state; the visibility that getSelectedModelIndex checks stays as it
	 * is.
	 */
	public void setSelectorComboEnabled(boolean state)
	{
		SelectorCombo.setEnabled(state);
	}
	public boolean isSelectorComboEnabled()
	{
		return SelectorCombo.isEnabled();
	}
	public ExplorerPanel getLinearizationInspectPanel()
	{
		return LinearizationInspectPanel;
	}
	public MJComboBox getSelectorCombo()
	{
		return SelectorCombo;
	}
	public JPanel getSelectorPanel()
	{
		return SelectorPanel;
	}
	public JTabbedPane getTabbedPanel()
	{
		return MainTabbedPane;
	}

}
