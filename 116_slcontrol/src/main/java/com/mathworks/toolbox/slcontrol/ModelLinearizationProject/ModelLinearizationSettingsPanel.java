/*
 * Builds the model linearization settings view: a tabbed pane with input/output, operating
 * condition and results tabs, above a south strip holding the Linearize button and a plot-choice
 * check box with combo box. Every label comes from a resource bundle entry split on "|". One inner
 * item listener, attached to both plot controls, keeps LtiPlotType in step with them. Callers read
 * the button, the plot type and the nested operating condition table panel through the getters.
 */
package com.mathworks.toolbox.slcontrol.ModelLinearizationProject;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.AllAnalysisResultsPanel;
import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.AnalysisIOPanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels.LinearizationOperatingConditionSelectionPanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels.OperatingConditionSelectionPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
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

public class ModelLinearizationSettingsPanel extends JPanel 
{
   /**
    * Every label array below is read from this bundle with the default locale, so a missing key
    * throws MissingResourceException when the panel is built.
    */
   private ResourceBundle resources  = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", java.util.Locale.getDefault());
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key1 = "linearplot.";
   private static final String key2 = "generallinear.";
   private static final String key3 = "modellinear.";

   /**
    * Tokens of the "combobox" entry; the constructor reads indexes 0 to 9, so the entry must hold
    * at least ten "|"-separated values or construction fails with an index error.
    */
   String[] comboStr;

   // Plot choices
   private String None;
   /**
    * These fields keep the exact String objects that are put into the combo box, which lets the
    * listener match the current selection by reference.
    */
   private String Step;
   private String Impulse;
   private String Bode;
   private String BodeMag;
   private String Nyquist;
   private String Nichols;
   private String Sigma;
   private String PoleZero;
   private String IOPoleZero;
   
   // Components
   public JButton LinearizeButton;

   // Selected LTI plot type
   private String LtiPlotType;

   // Panels
   public AnalysisIOPanel IOPanel;
   private JCheckBox PlotCheckBox;
   private JComboBox PlotComboBox;
   public LinearizationOperatingConditionSelectionPanel OpCondPanel;
   public AllAnalysisResultsPanel AnalysisResultsPanel;
   private JPanel LinearizationPanel;

   // Frames
   Frame MyFrame;

	public ModelLinearizationSettingsPanel()
	{
	   comboStr = utils.tokenize(resources.getString(key1 + "combobox"), "|");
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
   
      String[] tabs      = utils.tokenize(resources.getString(key2 + "tabs"), "|");
      String[] tabLabels = utils.tokenize(resources.getString(key2 + "tablabels"), "|");
      String[] labels    = utils.tokenize(resources.getString(key2 + "labels"), "|");
      String[] modelLabels    = utils.tokenize(resources.getString(key3 + "labels"), "|");
            
      ImageIcon icon = new ImageIcon("images/middle.gif");
      JTabbedPane settingstabbedPane = new JTabbedPane();
      	
      // Add Input-Output panel
      IOPanel = new AnalysisIOPanel();
      // Tabs 0 to 2 take their titles and tooltips from the same positions of tabs and tabLabels,
      // so each of those entries needs at least three tokens.
      settingstabbedPane.addTab(tabs[0],icon,IOPanel,tabLabels[0]);
      settingstabbedPane.setSelectedIndex(0);  
	    
      // Add Operating Condition panel
      OpCondPanel = new LinearizationOperatingConditionSelectionPanel();
      settingstabbedPane.addTab(tabs[1],icon,OpCondPanel,tabLabels[1]);
      
      // Add Linearization Results panel
      AnalysisResultsPanel = new AllAnalysisResultsPanel();
      settingstabbedPane.addTab(tabs[2],icon,AnalysisResultsPanel,tabLabels[2]);
      
      // Panel for Linearize Model button
      LinearizationPanel = new JPanel(false);
         
      // Create buttons and panels      
   	LinearizeButton = new JButton(modelLabels[0]);
   	// Put on a panel
      LinearizationPanel.add(LinearizeButton,BorderLayout.WEST);

      // Create valid plot types for computed LTI model
      JPanel PlotPanel = new JPanel(false);
      PlotCheckBox = new JCheckBox(labels[0],true);
      // One listener serves both controls, so toggling the check box or picking a plot both rerun
      // the same mapping. The check box is already selected before the listener is added, so it
      // fires no event here.
      LtiPlotListener PL3 = new LtiPlotListener();
      PlotCheckBox.addItemListener(PL3);   
      PlotComboBox = new JComboBox();
      PlotComboBox.addItemListener(PL3);   
      // The first item added to the empty combo becomes its selection and fires an item event to
      // the listener registered above, so LtiPlotType starts as "step". The order shown in the
      // list follows these calls, not the token order.
      PlotComboBox.addItem(Step);
      PlotComboBox.addItem(Bode);
      PlotComboBox.addItem(Impulse);
      PlotComboBox.addItem(Nyquist);
      PlotComboBox.addItem(Nichols);
      PlotComboBox.addItem(BodeMag);
      PlotComboBox.addItem(Sigma);
      PlotComboBox.addItem(PoleZero);
      PlotComboBox.addItem(IOPoleZero);
      PlotPanel.add(PlotCheckBox,BorderLayout.WEST);
      PlotPanel.add(PlotComboBox,BorderLayout.EAST);
      
      // Panel for Linearize Model button and LTI plot options
      JPanel SouthPanel = new JPanel(false); 
           
      // Add everything to South panel
      SouthPanel.add(LinearizationPanel,BorderLayout.WEST);
      SouthPanel.add(PlotPanel,BorderLayout.EAST);

      // Set overall layout and add everything
	   setLayout(new BorderLayout(5,10));
	   add(settingstabbedPane,BorderLayout.CENTER);
      add(SouthPanel,BorderLayout.SOUTH);
      // Sets only an initial size; a parent layout manager may resize the panel once it is added.
      setSize(1000,500);

	}
 	
   /**
    * Turns the state of the check box and the combo box into the plot command name stored in
    * LtiPlotType.
    */
   class LtiPlotListener implements ItemListener 
   {
     
      public void itemStateChanged(ItemEvent e) 
      {
         // Unchecked means no plot: the stored value is the literal "None", not the localized
         // token, and the combo stays disabled until the box is checked again.
         if (!PlotCheckBox.isSelected())
         {
            LtiPlotType = "None";
            PlotComboBox.setEnabled(false);
         }
         else
         {
            PlotComboBox.setEnabled(true);
            
            // Compares by reference against the stored tokens; an item with equal text but a
            // different String object would fall through to the impulse branch.
            if (PlotComboBox.getSelectedItem() == Step)
            {
               LtiPlotType = "step"; 
            }
            else if (PlotComboBox.getSelectedItem() == Bode)
            {
               LtiPlotType = "bode";
            }
            else if (PlotComboBox.getSelectedItem() == BodeMag) 
            {
               LtiPlotType = "bodemag";
            }
            else if (PlotComboBox.getSelectedItem() == Nichols)
            {
               LtiPlotType = "nichols";
            }
            else if (PlotComboBox.getSelectedItem() == Nyquist)
            {
               LtiPlotType = "nyquist";
            }
            else if (PlotComboBox.getSelectedItem() == Sigma)
            {
               LtiPlotType = "sigma";
            }
            else if (PlotComboBox.getSelectedItem() == PoleZero)
            {
               LtiPlotType = "pzmap";
            }
            else if (PlotComboBox.getSelectedItem() == IOPoleZero)
            {
               LtiPlotType = "iopzmap";
            }
            else
            {
               // Reached for Impulse and for any selection not matched above, including a null
               // selection.
               LtiPlotType = "impulse";
            }
         }
      } 
   }
	
 	// Utility method to retrieve selected linearize button  
	public JButton getLinearizeButton()
	 {
	    return LinearizeButton;
	 }  
   
   /**
    * After construction this holds "step" from the first added item; afterwards it is one of the
    * command names above or "None".
    */
   public String getLtiPlotType()
   {
      return LtiPlotType;
   }
   
   /**
    * Reaches through the operating condition tab to its inner selection panel, so callers get the
    * table panel without handling the wrapper.
    */
   public OperatingConditionSelectionPanel getOpCondSelectPanel()
   {
      return OpCondPanel.getOpCondSelectPanel();
   }
   
}
