package com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Operating-condition tab of the linearization task: the condition table with Create and View
 * buttons under it.
 */
public class LinearizationOperatingConditionSelectionPanel extends MJPanel
{
   private ResourceBundle resources  = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", java.util.Locale.getDefault());
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key = "oppointselect.";
   
   // Panels and tables
   private OperatingConditionSelectionPanel OpCondSelectPanel;
   
   // Buttons
   private MJButton CreateConditionButton;
   private MJButton ViewConditionButton;
   
   /*****************************************************************************
   *
   * CONSTRUCTOR: set up window panel and components   
   *
   *****************************************************************************/
   public LinearizationOperatingConditionSelectionPanel()
   {
      // Labels
      String[] buttons  = utils.tokenize(resources.getString(key + "buttons"), "|");
      String[] labels  = utils.tokenize(resources.getString(key + "labels"), "|");
      
      // Create Default Conditions panels and table
      OpCondSelectPanel = new OperatingConditionSelectionPanel();
      
      // Create buttons
      CreateConditionButton = new MJButton(buttons[2]);
      // Uses tokens 2 and 3 of "oppointselect.buttons". Tokens 0 and 1 are used by
      // OperatingConditionsSettingsPanel, so the entry needs at least four.
      ViewConditionButton = new MJButton(buttons[3]);
      // Put on a panel
      MJPanel buttonpanel = new MJPanel();
      buttonpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      buttonpanel.add(CreateConditionButton);
      buttonpanel.add(ViewConditionButton);
      
      // Set overall layout
      setLayout(new BorderLayout(5,10));
      
      // Add selection panel and buttons to overall layout
      add(OpCondSelectPanel,BorderLayout.CENTER);
      add(buttonpanel,BorderLayout.SOUTH);
      // An empty panel that reserves a strip at the top. Its FlowLayout gaps give it a small
      // height even with no children.
      MJPanel titlepanel = new MJPanel();
      titlepanel.setLayout(new FlowLayout(FlowLayout.LEFT, 25, 5)); 
      add(titlepanel,BorderLayout.NORTH);
   }

 	
 	// Utility method to retrieve Select operating conditions panels
   public OperatingConditionSelectionPanel getOpCondSelectPanel()
   {
      return OpCondSelectPanel;
   }
   
   // Utility method to retrieve create condition button
   
   public MJButton getCreateConditionButton()
   {
      return CreateConditionButton;
   }
   
   // Utility method to retrieve view condition button
   
   public MJButton getViewConditionButton()
   {
      return ViewConditionButton;
   }
   
}
