/*
 * Lays out the plot configuration page in a three-row grid. The rows are a main panel, the plot
 * type setup table, and a titled figure layout box holding the visible result table and an
 * auto-add checkbox. Labels come from the "plotconfig." resource keys. The two tables and the
 * checkbox are public fields, so MainConfigurationInterface can reach their models and widgets for
 * outside callers.
 */
package com.mathworks.toolbox.slcontrol.LinearizationViewConfiguration;

import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class LinearizationPlotConfiguration  extends JPanel {
	public PlotTypeSetupTable PlotSetupTablePanel;
	public LinearizationVisibleResultTable VisibleTablePanel;
	
	private JPanel MainPanel;
	public JCheckBox AutoAddCheckbox ;
	private JPanel FigureLayoutPanel;
	private ResourceBundle resources=ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask",Locale.getDefault());
	private ExplorerUtilities utils=ExplorerUtilities.getInstance();
	private static final String key1="plotconfig.";
	
	public LinearizationPlotConfiguration()
	{
		// Needs at least two tokens: index 0 becomes the title of the figure layout box and index
		// 1 the checkbox text.
		final String[]labels=utils.tokenize(resources.getString(key1+"labels"), "|");
		
		PlotSetupTablePanel=new PlotTypeSetupTable();
		VisibleTablePanel=new LinearizationVisibleResultTable();
		MainPanel=new JPanel();
		FigureLayoutPanel=new JPanel();
		AutoAddCheckbox = new JCheckBox();
		
		this.setLayout(new GridBagLayout());
		MainPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill=GridBagConstraints.HORIZONTAL;
	    gbc.weightx=0.8;
	    gbc.insets= new Insets(0, 20, 0, 20);
	    // gridx and gridy are left at RELATIVE, so this first component lands in cell (0,0), above
	    // the setup table that is placed explicitly at row 1.
	    this.add(MainPanel,gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 1;
	    gbc.fill=GridBagConstraints.HORIZONTAL;
	    gbc.weightx=0.8;
	    gbc.insets= new Insets(0, 10, 0, 10);
	    this.add(PlotSetupTablePanel,gbc);
	    
	    FigureLayoutPanel.setLayout(new GridBagLayout());
	    FigureLayoutPanel.setBorder(new TitledBorder(labels[0]));
        FigureLayoutPanel.setName("FigureLayoutPanel");
	    
	    gbc = new GridBagConstraints();
	    gbc.fill=GridBagConstraints.BOTH;
	    gbc.anchor=GridBagConstraints.WEST;
	    gbc.weightx=1.0;
	    gbc.weighty=1.0;
	    // Filling BOTH with weight 1.0 lets the result table take the spare space inside the box,
	    // while the checkbox row below keeps its natural height.
	    FigureLayoutPanel.add(VisibleTablePanel,gbc);
	    // The auto-add option starts checked, so code that reads the checkbox before the user
	    // touches it sees true.
	    AutoAddCheckbox.setSelected(true);
	    AutoAddCheckbox.setText(labels[1]);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 1;
	    gbc.fill=GridBagConstraints.HORIZONTAL;
	    gbc.anchor=GridBagConstraints.WEST;
	    gbc.insets=new Insets(5, 10, 5, 10);
	    FigureLayoutPanel.add(AutoAddCheckbox,gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 2;
	    gbc.fill=GridBagConstraints.BOTH;
	    gbc.weightx=0.8;
	    gbc.weighty=1.0;
	    gbc.insets=new Insets(10, 10, 10, 10);
	    // Only this last row has a vertical weight, so extra height goes to the figure layout box
	    // and the rows above keep their preferred heights.
	    this.add(FigureLayoutPanel,gbc);
	}

}
