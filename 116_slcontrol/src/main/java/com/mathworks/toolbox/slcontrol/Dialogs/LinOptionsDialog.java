/*
 * Builds a non-modal dialog with three tabs for linearization options, optimization settings and
 * state ordering, plus OK, Cancel, Help and Apply buttons. The tab panels and buttons are only
 * created and laid out here, and no listener is attached to them. Callers wire the behaviour and
 * read the values through the getters. Labels come from three resource bundles as '|'-separated
 * lists.
 */
package com.mathworks.toolbox.slcontrol.Dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.control.explorer.Explorer;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class LinOptionsDialog extends MJDialog {
	/**
	 * Field initializers run in declaration order, so this bundle must be declared before the
	 * button fields below, which read their labels from it.
	 */
	private ResourceBundle basicresources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.SimulinkControlDesignerExplorer", Locale.getDefault());
	private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());
	private ResourceBundle operatingresources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", Locale.getDefault());
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private static final String key = "linearizationoptions.";
	private static final String key2 = "options.";
	private MJButton HelpButton = new MJButton(basicresources.getString("helpbutton"));
	private MJButton OKButton = new MJButton(basicresources.getString("okbutton"));
	private MJButton ApplyButton = new MJButton(basicresources.getString("applybutton"));
	private MJButton CancelButton = new MJButton(basicresources.getString("cancelbutton"));

    private LinearizationOptionsPanel LinearizationPanel;
    private OptimizationSettingsPanel OptimizationPanel;
    private StateOrderingPanel StateOrdering;
    private MJTabbedPane TabbedPane = new MJTabbedPane();

     // Constructor
	 public LinOptionsDialog(Explorer explorer) {
		   // The false argument makes the dialog non-modal, so the owning explorer stays usable
		   // while it is open.
		   super(explorer, false);
		   String TitleString[] = utils.tokenize(resources.getString(key+"title"),"|");
		   super.setTitle(TitleString[0]);
		   super.setSize(475,450);

		   ImageIcon images = new ImageIcon("images/middle.gif");

		   // The tab and tooltip lists come from the OperatingConditionsTask bundle, not the
		   // GenericLinearizationTask one, and each must have at least three tokens for indices 0
		   // to 2.
		   String tabStr[] = utils.tokenize(operatingresources.getString(key2+"tabs"),"|");
		   String tabTooltipStr[] = utils.tokenize(operatingresources.getString(key2+"tablabels"),"|");

		   LinearizationPanel = new LinearizationOptionsPanel();
		   TabbedPane.addTab(tabStr[0], images, LinearizationPanel, tabTooltipStr[0]);
		   // Makes the linearization-options tab the one shown first; it is the only tab added at
		   // that point.
		   TabbedPane.setSelectedIndex(0);

			OptimizationPanel = new OptimizationSettingsPanel();
			TabbedPane.addTab(tabStr[1], images, OptimizationPanel, tabTooltipStr[1]);

				//state ordering panel components
			StateOrdering = new StateOrderingPanel();
		    TabbedPane.addTab(tabStr[2], images, StateOrdering, tabTooltipStr[2]);

			 MJPanel bottom = new MJPanel();
			 // The buttons are right-aligned and kept in the order OK, Cancel, Help, Apply.
			 bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
			 bottom.add(OKButton);
			 bottom.add(CancelButton);
			 bottom.add(HelpButton);
			 bottom.add(ApplyButton);

			getContentPane().add(TabbedPane, BorderLayout.CENTER);
			getContentPane().add(bottom, BorderLayout.SOUTH);

	  }

	  /**
	   * Lets callers switch or inspect tabs, for example to reopen the dialog on a given page.
	   */
	  public MJTabbedPane getTabbedPane()
	  {
			  return TabbedPane;
	  }

	  public MJButton getHelpButton()
	  {
		  return HelpButton;
	  }

	  public MJButton getOKButton()
	  {
		  return OKButton;
	  }

	  public MJButton getApplyButton()
	  {
		  return ApplyButton;
	  }

	  public MJButton getCancelButton()
	  {
		  return CancelButton;
	  }

	    public LinearizationOptionsPanel getLinearizationPanel ()
	    {
	    	return LinearizationPanel;
	    }

	    public OptimizationSettingsPanel getOptimizationPanel()
	    {
	    	return OptimizationPanel;
	    }

	    public StateOrderingPanel getStateOrderingPanel()
	    {
	    	return StateOrdering;
	    }

}
