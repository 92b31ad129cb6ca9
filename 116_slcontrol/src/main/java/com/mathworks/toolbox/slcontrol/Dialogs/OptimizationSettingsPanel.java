/*
 * Builds a Swing form of optimization settings: a titled method section with two combo boxes, and
 * a titled options section with six text fields, a check box and a display combo box, all labeled
 * from one resource bundle. The constructor first loads every label and item string, then creates
 * the components, then lays them out through createMethodPanel and createOptionsPanel. Both
 * builders read the shared fields and attach context help keyed into one help map file. Nothing
 * here reads or checks the entered values; other code gets the components through the getters.
 * ComboListener and ComboRenderer together let a combo item be marked disabled, so it is greyed in
 * the list and cannot stay selected.
 */
package com.mathworks.toolbox.slcontrol.Dialogs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.ContextHelpPopupTriggerHandler;
import com.mathworks.mlwidgets.help.SimpleContextHelpProvider;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class OptimizationSettingsPanel extends MJPanel {

  private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", Locale.getDefault());
  private ExplorerUtilities utils = ExplorerUtilities.getInstance();
  /**
   * Prefix joined to each resource key the constructor reads, such as the one for "methods" or
   * "optimlabels".
   */
  private static final String key = "optimoptions.";
  
  MJLabel[] labels;
  String[] strs, methods, display, algorithms, optimtexts;
  MJLabel[] optimlabels;
  String mapfile;
  
  private MJTextField maxchangeField;
  private MJTextField minchangeField;
  private MJTextField maxfunevalField;
  private MJTextField maxiterField;
  private MJTextField functolField;
  private MJTextField paramtolField;
  private MJCheckBox jacobianCheckBox;
  private MJLabel displayLabel;
  private Object[] displayitems;
  private Object[] items;
  private Object[] scaleitems;
  private MJComboBox displayCombo;
  private MJComboBox methodCombo;
  private MJComboBox algorithmCombo;

  // Constructor
  public OptimizationSettingsPanel() {
     // Each bundle entry must split into enough tokens for the indexes used below, or construction
     // fails with an index error: at least two method labels, one method text, four methods, two
     // display entries, two algorithms, four optimization texts and six optimization labels.
     labels         = utils.createLabels(resources.getString(key + "methodlabels"));
     strs           = utils.tokenize(resources.getString(key + "methodtexts"),"|");
     methods        = utils.tokenize(resources.getString(key + "methods"),"|");
     display        = utils.tokenize(resources.getString(key + "display"),"|");
     algorithms     = utils.tokenize(resources.getString(key + "algorithms"),"|");
     optimtexts     = utils.tokenize(resources.getString(key + "optimtexts"),"|");
     optimlabels  = utils.createLabels(resources.getString(key + "optimlabels"));
     // Help map path built from the help doc root; every context-help call in this class points at
     // this one file with a different topic key.
     mapfile        = new StringBuffer().append(MLHelpServices.getDocRoot()).append("/toolbox/slcontrol/slcontrol.map").toString();
     // Initial text of each field; these stay strings, and any parsing or range check happens
     // outside this class.
     maxchangeField      = new MJTextField("0.1");    
     minchangeField      = new MJTextField("1e-8");     
     maxfunevalField     = new MJTextField("600");
     maxiterField        = new MJTextField("400");
     functolField        = new MJTextField("1e-6");
     paramtolField       = new MJTextField("1e-4");
     jacobianCheckBox =  new MJCheckBox(optimtexts[2]);
     displayLabel = new MJLabel(optimtexts[3]);

     // Every combo entry is wrapped in ComboItem because ComboListener and ComboRenderer cast each
     // item to it to read the enabled flag; adding a plain string to these combos would make those
     // casts fail.
     displayitems = new Object[]{new ComboItem(display[0] ),                                    
                                 new ComboItem(display[1] )};   
                                                              
     items = new Object[]{new ComboItem(methods[0] ),
                          new ComboItem(methods[1] ),
                          new ComboItem(methods[2] ),
                          new ComboItem(methods[3] )};

     scaleitems = new Object[]{new ComboItem(algorithms[0]),
                               new ComboItem(algorithms[1])};                                                                                                                      
                          
     displayCombo = new MJComboBox(displayitems);
     methodCombo = new MJComboBox(items);
     algorithmCombo = new MJComboBox(scaleitems);

    // Construct the panel
    // Use GridBagLayout
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints cell = new GridBagConstraints();
    setLayout(gridbag);

    // Create the "Optimization method" title
    cell.gridx = 0;
    // The method section sits in the first column and, with REMAINDER width, fills its whole row;
    // the options section, also REMAINDER wide, lands on the row below it.
    cell.gridy = 1;
    cell.gridwidth = GridBagConstraints.REMAINDER;
    cell.fill = GridBagConstraints.BOTH;
    cell.insets = new Insets(0,5,5,5);
    cell.anchor = GridBagConstraints.NORTHWEST;
    cell.weightx = 1.;
    add(createMethodPanel("optimoptions."), cell);

    // Create "Options" panel
    cell = new GridBagConstraints();
    cell.weightx = 1.;
    cell.gridwidth = GridBagConstraints.REMAINDER;
    cell.fill = GridBagConstraints.BOTH;
    cell.insets = new Insets(0,5,5,5);
    cell.anchor = GridBagConstraints.NORTHWEST;
    add(createOptionsPanel("optimoptions."), cell);

    // Create a glue 
    cell = new GridBagConstraints();
    // This empty panel with vertical weight 1 takes all extra height, so the two sections stay
    // packed at the top instead of spreading out when the panel grows.
    cell.weightx = 1.;
    cell.weighty = 1.;
    add(new MJPanel(),cell);

  }

  //Create the "Optimization method" panel
  private MJPanel createMethodPanel(String title) {
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints cell = new GridBagConstraints();
    MJPanel panel = new MJPanel();

    panel.setLayout(gridbag);
    // strs[0] is the section title, and labels[0] and labels[1] caption the method and algorithm
    // combos.
    panel.setBorder(BorderFactory.createTitledBorder(strs[0]));

    // First row
    cell.anchor = cell.WEST;
    cell.fill = cell.HORIZONTAL;
    cell.insets = new Insets(0, 5, 5, 5); 

    panel.add( labels[0],cell);
    cell.weightx=1.0;

    //add tooltips and help for the method label
    SimpleContextHelpProvider.setHelpForComponent(labels[0], mapfile, "op_point_method");
    ContextHelpPopupTriggerHandler.attachTo(labels[0]);

    // The ComboListener constructor selects index 0 and records it as the last valid choice. It
    // runs before addActionListener is called, so that first selection does not reach the
    // listener.
    methodCombo.setRenderer(new ComboRenderer());
    methodCombo.addActionListener(new ComboListener(methodCombo));
    panel.add(methodCombo,cell);
    cell.weightx=0.0;

    // Add a strut to move this grid 
    panel.add(Box.createHorizontalStrut(10),cell);
    panel.add( labels[1],cell);
    //add tooltips and help for the algorithm label
    SimpleContextHelpProvider.setHelpForComponent(labels[1], mapfile, "op_point_algorithm");
    ContextHelpPopupTriggerHandler.attachTo(labels[1]);
    cell.weightx=1.0;
    // REMAINDER closes the row after the algorithm combo. The method label, method combo, strut,
    // algorithm label and algorithm combo therefore share one row, with the two combos (weightx 1)
    // taking the spare width.
    cell.gridwidth=GridBagConstraints.REMAINDER;

    algorithmCombo.setRenderer(new ComboRenderer());
    algorithmCombo.addActionListener(new ComboListener(algorithmCombo));
    panel.add(algorithmCombo,cell);

    return panel;
  }

//Create the "Options" panel 
  private MJPanel createOptionsPanel(String title) {
    MJPanel panel = new MJPanel(new GridBagLayout());
    
    panel.setBorder(BorderFactory.createTitledBorder(optimtexts[1]));
    GridBagConstraints cell = new GridBagConstraints();
    cell.anchor = GridBagConstraints.NORTHWEST;
    cell.fill = GridBagConstraints.HORIZONTAL;
    cell.insets = new Insets(0,5,5,5); 
   
    // First row
    cell.gridwidth=1;
    cell.weightx=0.0;
    // Labels are not placed in index order: row one pairs optimlabels[0] with maxchange and [2]
    // with maxfuneval, row two pairs [1] with minchange and [3] with maxiter, and row three pairs
    // [4] with functol and [5] with paramtol. The resource label list must follow this pairing.
    panel.add(optimlabels[0],cell);
    cell.weightx=1.0;
    panel.add(maxchangeField,cell);
    cell.weightx=0.0;
    
    // Add a strut to move this grid out.
    panel.add(Box.createHorizontalStrut(10),cell);   	
    panel.add(optimlabels[2],cell);
    cell.weightx=1.0;
    cell.gridwidth=GridBagConstraints.REMAINDER;
    panel.add(maxfunevalField,cell);
	  
    // Second row
    cell.gridwidth=1;
    cell.weightx=0.0;
    panel.add(optimlabels[1],cell);
    cell.weightx=1.0;
    panel.add(minchangeField,cell);
    cell.weightx=0.0;

    // Add a strut to move this grid out.
    panel.add(Box.createHorizontalStrut(10),cell);
    panel.add(optimlabels[3],cell);
    cell.weightx=1.0;
    cell.gridwidth=GridBagConstraints.REMAINDER;
    panel.add(maxiterField,cell);

    // Third row	  
    cell.gridwidth=1;
    cell.weightx=0.0;
    panel.add(optimlabels[4],cell);
    cell.weightx=1.0;
    panel.add(functolField,cell);
    cell.weightx=0.0;
    
    // Add a strut to move this grid out.
    panel.add(Box.createHorizontalStrut(10),cell);
    panel.add(optimlabels[5],cell);
    cell.weightx=1.0; 
    cell.gridwidth=GridBagConstraints.REMAINDER;
    panel.add(paramtolField,cell);
	    
    // Fourth row
    cell.gridwidth=GridBagConstraints.REMAINDER;
    cell.weightx=0.0; 
    panel.add(jacobianCheckBox,cell);
    
    // Fifth row. This is for display.
    cell.gridwidth=1;
    cell.weightx=0.0; 
    panel.add(displayLabel,cell);
    panel.add(displayCombo, cell);
    
    // Use up remaining space
    cell.weightx=1.0; 
    cell.gridwidth=GridBagConstraints.REMAINDER;
    panel.add(Box.createHorizontalGlue(),cell);
    
    // Add Help and tooltips to labels, fields and checkbox button

    SimpleContextHelpProvider.setHelpForComponent(optimlabels[0], mapfile, "max_change");
    ContextHelpPopupTriggerHandler.attachTo(optimlabels[0]);
    SimpleContextHelpProvider.setHelpForComponent(optimlabels[2], mapfile, "max_evals");
    ContextHelpPopupTriggerHandler.attachTo(optimlabels[2]);
    SimpleContextHelpProvider.setHelpForComponent(optimlabels[1], mapfile, "min_change");
    ContextHelpPopupTriggerHandler.attachTo(optimlabels[1]);
    SimpleContextHelpProvider.setHelpForComponent(optimlabels[3], mapfile, "max_iter");
    ContextHelpPopupTriggerHandler.attachTo(optimlabels[3]);
    SimpleContextHelpProvider.setHelpForComponent(optimlabels[4], mapfile, "fcn_tol");
    ContextHelpPopupTriggerHandler.attachTo(optimlabels[4]);
    SimpleContextHelpProvider.setHelpForComponent(optimlabels[5], mapfile, "param_tol");
    ContextHelpPopupTriggerHandler.attachTo(optimlabels[5]);
    SimpleContextHelpProvider.setHelpForComponent(jacobianCheckBox, mapfile, "analytic_jac");
    ContextHelpPopupTriggerHandler.attachTo(jacobianCheckBox);
    SimpleContextHelpProvider.setHelpForComponent(displayLabel, mapfile, "display_results");
    ContextHelpPopupTriggerHandler.attachTo(displayLabel);

    return panel;
  }

  /**
   * Getters hand out the live components, so callers read and set values directly on them.
   */
  public MJTextField getmaxchangeField() { return maxchangeField; }
  public MJTextField getminchangeField() { return minchangeField; }
  public MJTextField getmaxfunevalField() { return maxfunevalField; }
  public MJTextField getmaxiterField( ) { return maxiterField; }
  public MJTextField getfunctolField( ) { return functolField; }
  public MJTextField getparamtolField( ) { return paramtolField; }
  public MJCheckBox getjacobianCheckBox( ) { return jacobianCheckBox; }
  public MJComboBox getdisplayCombo( ) { return displayCombo; }
  public MJComboBox getmethodCombo( ) { return methodCombo; }
  public MJComboBox getalgorithmCombo( ) { return algorithmCombo; }
  /**
   * The returned arrays hold the same ComboItem objects the combos were built from. Calling
   * setEnabled on one of them changes how the listener and renderer treat that entry without
   * rebuilding the combo.
   */
  public Object[] getComboItems() { return items; }
  public Object[] getScaleComboItems() {return scaleitems; }  
  
  /**
   * Keeps a combo off disabled entries by remembering the last enabled selection and restoring it.
   */
  class ComboListener implements ActionListener {
    JComboBox c;
    Object currentItem;

    /**
     * Selects the first entry and records it as the fallback, so the combo must not be empty.
     */
    ComboListener(JComboBox combo) {
      c = combo;
      combo.setSelectedIndex(0);
      currentItem = combo.getSelectedItem();
    }
    public void actionPerformed (ActionEvent e) {
      Object tempItem = c.getSelectedItem();
      // Example: with item 0 current, picking a disabled item 2 calls setSelectedItem with item 0,
      // which fires one more event. That event sees an enabled item and stores it again, so the
      // chain stops there.
      if (!((ComboItem)tempItem).isEnabled()) {
        c.setSelectedItem(currentItem);
      }
      else {
        currentItem = tempItem;
      }
    }
  }

  /**
   * Wraps a display value with a mutable enabled flag. The one-argument constructor starts items
   * enabled, and toString delegates to the wrapped value so the combo shows its text.
   */
  class ComboItem {
    Object obj;
    boolean isEnable;

    ComboItem(Object obj, boolean enabled) {
      this.obj = obj;
      this.isEnable = enabled;
    }
    ComboItem(Object obj) {
      this(obj, true);
    }
    public boolean isEnabled() {
      return isEnable;
    }
    public void setEnabled(boolean b) {
      isEnable = b;
    }
    public String toString() {
      return obj.toString();
    }
  }

  // Renderer
  class ComboRenderer extends JLabel implements ListCellRenderer {
    /**
     * Opaque so the per-cell backgrounds set below actually paint; the 1-pixel empty border gives
     * each cell a small margin.
     */
    public ComboRenderer() {
      setOpaque(true);
      setBorder(new EmptyBorder(1, 1, 1, 1));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      // A disabled entry overrides the selection colors: it keeps the plain list background and
      // the look-and-feel disabled text color even while highlighted, so it never looks
      // selectable.
      if (!((ComboItem)value).isEnabled()) {
        setBackground(list.getBackground());
        setForeground(UIManager.getColor("Label.disabledForeground")); //$NON-NLS-1$
      }
      setFont(list.getFont());
      setText((value == null) ? "" : value.toString()); //$NON-NLS-1$
      return this;
    }
  }

}
