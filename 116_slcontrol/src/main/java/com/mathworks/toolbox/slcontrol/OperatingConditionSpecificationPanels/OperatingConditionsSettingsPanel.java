package com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects.OperatingConditionsSpecificationPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Operating-conditions task view. One tab imports, deletes and selects stored conditions; a second
 * tab edits condition specifications.
 */
public class OperatingConditionsSettingsPanel extends MJPanel
{
   // Add tabs
   private MJTabbedPane TabbedPane = new MJTabbedPane();
   
   // Panels and tables
   private OperatingConditionSelectionPanel OpCondSelectPanel;
   private OperatingConditionsSpecificationPanel OpCondSpecPanel;
   
   // Buttons
   private MJButton ImportConditionButton;
   private MJButton DeleteConditionButton;
   
   private ResourceBundle resources  = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", java.util.Locale.getDefault());
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key1 = "oppointselect.";
   private static final String key2 = "oppointtask.";
   
   /*****************************************************************************
   *
   * CONSTRUCTOR: set up window panel and components   
   *
   *****************************************************************************/
   public OperatingConditionsSettingsPanel()
   {
      
      // The path is relative and resolves against the process working directory. A file that
      // cannot be found leaves the tabs without a visible icon rather than throwing.
      ImageIcon icon = new ImageIcon("images/middle.gif");
      
      // Labels
      String[] buttons  = utils.tokenize(resources.getString(key1 + "buttons"), "|");
      String[] labels  = utils.tokenize(resources.getString(key1 + "labels"), "|");
      String[] tabs  = utils.tokenize(resources.getString(key2 + "tabs"), "|");
      // Indices 4 and 6 of this entry are read, so it needs at least seven tokens. "tabs" needs
      // two, and "buttons" tokens 0 and 1 label Import and Delete.
      String[] tabLabels  = utils.tokenize(resources.getString(key2 + "labels"), "|");
      
      // Create Import Condition button
      ImportConditionButton = new MJButton(buttons[0]);
      // Create Delete Condition button
      DeleteConditionButton = new MJButton(buttons[1]);
      // Create Default Conditions panels and table
      OpCondSelectPanel = new OperatingConditionSelectionPanel();
      // Put on a panel
      MJPanel buttonpanel = new MJPanel();
      buttonpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      buttonpanel.add(ImportConditionButton);
      buttonpanel.add(DeleteConditionButton);
      // Create panel to hold all components on this tab
      MJPanel mainpanel = new MJPanel();
      mainpanel.setLayout(new BorderLayout(5,10));
      // Create panel for title
      MJPanel titlepanel = new MJPanel();
      titlepanel.setLayout(new FlowLayout(FlowLayout.LEFT, 25, 5));
      // Add components to main panel
      mainpanel.add(titlepanel,BorderLayout.NORTH);      
      // This selection panel builds its own table model, separate from the one inside
      // LinearizationOperatingConditionSelectionPanel.
      mainpanel.add(OpCondSelectPanel,BorderLayout.CENTER);
      mainpanel.add(buttonpanel,BorderLayout.SOUTH);
      // Add tab with panel and table
      TabbedPane.addTab(tabs[0],icon,mainpanel,tabLabels[4]);
      // Tab 0 (selection) is shown first. Callers working through getTabbedPane see the tabs in
      // this add order: 0 for selection, 1 for specification.
      TabbedPane.setSelectedIndex(0);
      
      // Add tab for editing condtion specifications
      OpCondSpecPanel = new OperatingConditionsSpecificationPanel();
      TabbedPane.addTab(tabs[1],icon,OpCondSpecPanel,tabLabels[6]);
      
      // Set overall layout and add everything
      setLayout(new BorderLayout(5,10));
      add(TabbedPane,BorderLayout.CENTER);
      
   }
 	
 	// Utility method to retrieve Select operating conditions panels
   public OperatingConditionSelectionPanel getOpCondSelectPanel()
   {
      return OpCondSelectPanel;
   }
   
   // Utility method to retrieve Operating Condition specification panels
   public OperatingConditionsSpecificationPanel getOpCondSpecPanel()
   {
      return OpCondSpecPanel;
   }
   
   // Utility method to retrieve import condition button
   public MJButton getImportConditionButton()
   {
      return ImportConditionButton;
   }
   
   // Utility method to retrieve delete condition button
   public MJButton getDeleteConditionButton()
   {
      return DeleteConditionButton;
   }
   
   // Utility method to retrieve tabbed pane
   public MJTabbedPane getTabbedPane()
   {
      return TabbedPane;
   }

}
