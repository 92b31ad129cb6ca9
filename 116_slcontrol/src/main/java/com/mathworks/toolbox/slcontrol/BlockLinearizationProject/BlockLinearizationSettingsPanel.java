/*
 * Builds the block-linearization settings panel and records which LTI plot the user picked. The
 * constructor reads '|'-separated labels from a resource bundle, fills two tabs (operating
 * conditions and analysis results), and adds a bottom strip with the Linearize button, a plot
 * check box and a plot combo box. One LtiPlotListener listens to both the check box and the combo
 * box and rewrites LtiPlotType on every change, which getLtiPlotType returns. The Linearize button
 * is not wired here; callers fetch it through getLinearizeButton and attach their own action.
 */
package com.mathworks.toolbox.slcontrol.BlockLinearizationProject;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.AllAnalysisResultsPanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels.LinearizationOperatingConditionSelectionPanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels.OperatingConditionSelectionPanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BlockLinearizationSettingsPanel extends JPanel {
	private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	/**
	 * Prefixes prepended to resource keys, for example key1 + "combobox" looks up
	 * "linearplot.combobox".
	 */
	private static final String key1 = "linearplot.";
	private static final String key2 = "generallinear.";
	private static final String key3 = "blocklinear.";


	/**
	 * Display labels for the plot choices. The listener compares the combo selection against these
	 * same String objects by reference.
	 */
	String[] comboStr;
	private String None;
	private String Step;
	private String Impulse;
	private String Bode;
	private String BodeMag;
	private String Nyquist;
	private String Nichols;
	private String Sigma;
	private String PoleZero;
	private String IOPoleZero;


	private JButton LinearizeButton;
	/**
	 * Stays null until the listener first runs, then holds a plot command such as "step", or
	 * "None" when plotting is off.
	 */
	private String LtiPlotType;
	private JCheckBox PlotCheckBox;
	private JComboBox PlotComboBox;

	public AllAnalysisResultsPanel AnalysisResultsPanel;
    public LinearizationOperatingConditionSelectionPanel OpCondPanel;
	private JPanel LinearizationPanel;

	// Constructor
	public BlockLinearizationSettingsPanel()
	{
		// The resource string must yield at least ten tokens, or the index-9 read throws
		// ArrayIndexOutOfBoundsException; token 0 (None) is never put in the combo box.
		comboStr = utils.tokenize(resources.getString(key1+"combobox"),"|");
		None = comboStr[0];
		Step = comboStr[1];
		Impulse = comboStr[2];
		Bode = comboStr[3];
		BodeMag = comboStr[4];
		Nyquist = comboStr[5];
		Nichols = comboStr[6];
		Sigma = comboStr[7];
		PoleZero = comboStr[8];
		IOPoleZero = comboStr[9];


		// Only tokens 1 and 2 of the tab and tooltip lists are used, so each list needs at least
		// three entries.
		String tabStr[] = utils.tokenize(resources.getString(key2+"tabs"),"|");
		String tabTooltipStr[] = utils.tokenize(resources.getString(key2+"tablabels"),"|");
		String jcbLabel[] = utils.tokenize(resources.getString(key2+"labels"),"|");
		String jbLabel[] = utils.tokenize(resources.getString(key3+"labels"), "|");

		 this.setName("BlockLinearizationSettingsPanel");
		 ImageIcon images = new ImageIcon("images/middle.gif");

		 JTabbedPane tabbedPane = new JTabbedPane();

		 OpCondPanel = new LinearizationOperatingConditionSelectionPanel();
		 tabbedPane.addTab(tabStr[1], images, OpCondPanel, tabTooltipStr[1]);
		 OpCondPanel.setName("OperatingConditionsPanel");

		 AnalysisResultsPanel = new AllAnalysisResultsPanel();
		 tabbedPane.addTab(tabStr[2], images, AnalysisResultsPanel, tabTooltipStr[2]);

		//linearization plot panel components
		    LinearizationPanel = new JPanel(false);
			LinearizationPanel.setName("LinearizationPanel");
			LinearizeButton = new JButton(jbLabel[0]);
			LinearizeButton.setName("LinearizeButton");
			LinearizationPanel.add(LinearizeButton, BorderLayout.WEST);

			JPanel panel1 = new JPanel(false);
			panel1.setName("PlotPanel");

			 PlotCheckBox = new JCheckBox(jcbLabel[0], true);
			 PlotCheckBox.setName("PlotCheckBox");
			 // The same listener instance serves both controls, so toggling the check box and
			 // changing the combo selection both recompute LtiPlotType.
			 LtiPlotListener ltiplotlistener2 =  new LtiPlotListener();
			 PlotCheckBox.addItemListener(ltiplotlistener2);
		     PlotComboBox = new JComboBox();
		     PlotComboBox.setName("PlotComboBox");
			 // The listener is attached before any item is added, so the automatic selection of
			 // the first added item (Step) reaches it and sets LtiPlotType to "step" while the
			 // check box is ticked.
			 PlotComboBox.addItemListener(ltiplotlistener2);
			 PlotComboBox.addItem(Step);
			 PlotComboBox.addItem(Bode);
			 PlotComboBox.addItem(Impulse);
			 PlotComboBox.addItem(Nyquist);
			 PlotComboBox.addItem(Nichols);
			 PlotComboBox.addItem(BodeMag);
			 PlotComboBox.addItem(Sigma);
			 PlotComboBox.addItem(PoleZero);
			 PlotComboBox.addItem(IOPoleZero);


			 panel1.add(PlotCheckBox, BorderLayout.WEST);
		 	 panel1.add(PlotComboBox, BorderLayout.EAST);

		 	 JPanel bottom_olay = new JPanel(false);
			 bottom_olay.add(LinearizationPanel, BorderLayout.WEST);
			 bottom_olay.add(panel1, BorderLayout.EAST);

			this.setLayout(new BorderLayout(5,10));
			this.add(tabbedPane, BorderLayout.CENTER);
			this.add(bottom_olay, BorderLayout.SOUTH);
			this.setSize(1000, 500);
	}

	// Maps the selected plot entry to the LTI plot command name
	class LtiPlotListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// When plotting is turned off, the combo box is disabled but keeps its selection, so
			// ticking the box again maps that same entry.
			if(!PlotCheckBox.isSelected())
			{
				LtiPlotType = "None";
				PlotComboBox.setEnabled(false);
			} else
			{
				PlotComboBox.setEnabled(true);
			    // The == test works only because the combo box holds the very String instances
			    // read from comboStr; an equal but distinct string would fall through to
			    // "impulse".
			    if(PlotComboBox.getSelectedItem() == Step)
			    {
				    LtiPlotType = "step";
			    } else if (PlotComboBox.getSelectedItem() == Bode)
			    {
			    	LtiPlotType = "bode";
			    } else if (PlotComboBox.getSelectedItem() == BodeMag)
			    {
			    	LtiPlotType = "bodemag";
			    } else if (PlotComboBox.getSelectedItem() == Nichols)
			    {
			    	LtiPlotType = "nichols";
			    } else if (PlotComboBox.getSelectedItem() == Nyquist)
			    {
			    	LtiPlotType = "nyquist";
			    } else if (PlotComboBox.getSelectedItem() == Sigma)
			    {
			    	LtiPlotType = "sigma";
			    } else if (PlotComboBox.getSelectedItem() == PoleZero)
			    {
			    	LtiPlotType = "pzmap";
			    } else if (PlotComboBox.getSelectedItem() == IOPoleZero)
			    {
			    	LtiPlotType = "iopzmap";
			    } else
				{
			    	// Catches Impulse, since it has no branch of its own.
			    	LtiPlotType = "impulse";
				}
			}
		}
	}

	public JButton getLinearizeButton()
	{
		return LinearizeButton;
	}

	public String getLtiPlotType()
	{
		return LtiPlotType;

	}

	public OperatingConditionSelectionPanel getOpCondSelectPanel()
	{
		// Delegates to the inner operating-condition panel, so it needs the constructor to have
		// already created OpCondPanel.
		return OpCondPanel.getOpCondSelectPanel();

	}

}
