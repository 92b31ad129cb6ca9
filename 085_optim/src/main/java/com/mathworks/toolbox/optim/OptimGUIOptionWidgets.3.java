package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.optim.widgets.OptimGUITextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;
import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is designed to collect together the "widget"
 * representations needed for Options.  This way we are able to
 * create the complex widgets used by some options, and at the
 * same time use those same widget representations for
 * multiple options.  One example is the radio buttons with 
 * text box <code> Default/Specify/(text box) </code> where <code>(text box)</code> is
 * used to specify some number or string representation of that number.
 */
public class OptimGUIOptionWidgets {

  private OptimGUIModels models;

  // Common Insets
  private Insets initialInsets = new Insets(0, 10, 5, 0);
  private Insets initialIndentInsets = new Insets(0, 28, 5, 0);
  private Insets internalInsets = new Insets(0, 2, 5, 0);
  private Insets finalInsets = new Insets(0, 5, 5, 10);
  private Insets preLabelInitialInsets = new Insets(0, 10, 0, 0);

  /** 
  * The main data associated with a default/specify model.
  * There are a bunch of Listeners and key
  * references that are used to give this implementation a
  * variety of dynamic options.
  */ 

  public class DefaultWithRadios extends OptimGUIOption {
    private MJRadioButton defaultRB;
    private MJRadioButton specifyRB = new MJRadioButton(" " + OptimGUI.getString("label.specify"));
    private MJLabel label;  // Note: can be empty "" or filled
    private DefaultRadioTextField textField = new DefaultRadioTextField();
    // Optional pre-label (on line before main label)
    private MJLabel preLabel;
    private boolean hasPreLabel;

    /**
     * Kept as fields so the same instances can be removed and re-added in updateGUI and cleanup.
     */
    TextFieldListener textFieldListener = new TextFieldListener();
    ButtonListener fButtonListener = new ButtonListener();
    private String key;
    private String defaultStr;
    // Optional defaultStrLine2 (on 2nd line of default string)
    private String defaultStrLine2 = "";
    private MJLabel defaultStrLine2Label;

    private String defaultLabelString;  // so we can reset label when changing solvers

    private boolean bIndent = false; // indent the main label a bit

    private boolean bIndentPrelabel = false; // indent the preLabel a bit

    // Simple constructor for default/specify/(textbox), not indented,
    // with a main label and a default string
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr) {
      this(key, defaultLabelString, defaultStr, "", false);
    }

    // Constructor for default/specify/(textbox), with a specific pre-label
    // and non-indented
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelString) {
      this(key, defaultLabelString, defaultStr, preLabelString, false);
    }


    // Constructor for default/specify/(textbox), with a specific pre-label
    // and an optional indent for the main label
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelString, boolean bIndent) {
      super(key);

      // preLabelString must not be null. An empty string means no pre-label row is laid out or
      // enabled.
      hasPreLabel = !preLabelString.equals("");
      this.defaultLabelString = defaultLabelString;
      this.defaultStr = defaultStr;
      this.key = key;
      this.bIndent = bIndent;
      preLabel = new MJLabel(preLabelString);
      defaultStrLine2Label = new MJLabel(defaultStrLine2);
      label = new MJLabel(this.defaultLabelString);

      Dimension minSize = textField.getPreferredSize();
      // Only the preferred width is narrowed. The grid stretches the field through fill and
      // weightx, and the height stays as computed.
      minSize.width = 20;
      textField.setPreferredSize(minSize);
    
      // defaultRB starts selected, so a new option reads as default.
      defaultRB = new MJRadioButton(OptimGUI.getString("label.useDefaultColon") + " " + this.defaultStr, true);
      defaultRB.setName(key + "DefaultRB");
      specifyRB.setName(key + "SpecifyRB");
      textField.setName(key + "TF");
      ButtonGroup bg = new ButtonGroup();
      bg.add(defaultRB);
      bg.add(specifyRB);

      textField.getDocument().addDocumentListener(textFieldListener);
      specifyRB.addActionListener(fButtonListener);
      defaultRB.addActionListener(fButtonListener);

      // Make certain focus lost on textfield causes an update
      textField.addFocusListener(new FocusAdapter() {
        public void focusLost( FocusEvent foe ) {
          updateOptionAction();
      	}
      });

    }

    // a cleanup is needed because of the DocListener on the
    // text field keeping the model or textfields that reference it
    // from being garbage collected
    public void cleanup() {
      // After this the field no longer reports edits. The focus and radio button listeners stay
      // attached.
      textField.cleanup();
      textField.getDocument().removeDocumentListener(textFieldListener);
      textFieldListener = null;
    }

    public void setDefaultStrLine2(String defaultStrLine2) {
      this.defaultStrLine2 = defaultStrLine2;
      defaultStrLine2Label.setText(defaultStrLine2);
    }

    public void setIndentPrelabel(boolean bIndentPrelabel) {
      this.bIndentPrelabel = bIndentPrelabel;
    }

    public void setConditionallyEnabledState(boolean bShouldBeEnabled) {
      super.setConditionallyEnabledState(bShouldBeEnabled);
      setEnabled(bShouldBeEnabled);
    }

    public DefaultRadioTextField getTextField() {
      return textField;
    }

    // Pushes the text field's value to the option models
    public void updateOptionAction() {
      String str = textField.getText().trim();  
      // empty string means the default value
      if (str.equals("")) { 
        // use the "[]" to transmit default
	      models.putValueToOptionModels(key, "[]");
      }	else {
	      models.putValueToOptionModels(key, str);
      }
    }

    // Add this option's item(s) to the panel.
    public int addToPanel(MJPanel p, GridBagConstraints gbc, int row) {
      gbc.gridx = 0;
      gbc.gridy = row;
      if (hasPreLabel) { 
        if (bIndentPrelabel) {
          // The left inset matches initialIndentInsets, but the bottom inset is 0 so the pre-label
          // sits tight above the main row.
          gbc.insets = new Insets(0, 28, 0, 0); 
        } else {
          gbc.insets = preLabelInitialInsets; 
        }

        gbc.fill = GridBagConstraints.NONE; 
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        // The pre-label spans all four columns: label, radios, and the two-wide text field.
        gbc.gridwidth = 4;
      
        p.add(preLabel, gbc);
        row++;
      } 

      gbc.gridx = 0;
      gbc.gridy = row;
      if (bIndent) { 
        gbc.insets = initialIndentInsets;
      } else {
        gbc.insets = initialInsets;
      }
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(label, gbc);

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 3;
      
      p.add(defaultRB, gbc);
      row++;

      if (!defaultStrLine2.equals("")) {
        // don't indent, because want to line up vertically with "specify"
        gbc.gridx = 1;
        gbc.gridy = row;
        // The negative top inset pulls the second default line up toward the default radio text
        // above it.
        gbc.insets = new Insets(-4, 25, 5, 0);
        gbc.fill = GridBagConstraints.NONE; 
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.gridwidth = 3;
      
        p.add(defaultStrLine2Label, gbc);
        row++;
      } 

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(specifyRB, gbc);
      
      gbc.gridx = 2;
      gbc.gridy = row;
      gbc.insets = finalInsets;
      // The text field alone has weight and horizontal fill, so it absorbs any extra panel width.
      gbc.fill = GridBagConstraints.HORIZONTAL; 
      gbc.anchor = GridBagConstraints.LINE_END;
      gbc.weightx = 1;
      gbc.gridwidth = 2;
      
      p.add(textField, gbc);
      row++;

      return row;
    }

    /* Used so we can do things like put a default/specify
    * radio button pair into a complex panel, but keep the 
    * same functionality.
    */
    public MJRadioButton getSpecifyRB() {
      return specifyRB;
    }

    public MJRadioButton getDefaultRB() {
      return defaultRB;
    }

    public boolean isSpecifySelected() {
      return specifyRB.isSelected();
    }

    public void setEnabled(boolean bShouldBeEnabled) {
      if (hasPreLabel) { 
        preLabel.setEnabled(bShouldBeEnabled);
      }
      // The second-line label is enabled or disabled even when it is empty and was never added to
      // the panel.
      defaultStrLine2Label.setEnabled(bShouldBeEnabled);
      label.setEnabled(bShouldBeEnabled);
      defaultRB.setEnabled(bShouldBeEnabled);
      specifyRB.setEnabled(bShouldBeEnabled);
      textField.setEnabled(bShouldBeEnabled);
    }

    public void setDefault(String defaultValue) {
      textField.setText("");
      if (!defaultRB.isSelected()) {
        defaultRB.setSelected(true);
        // setSelected does not fire an ActionEvent, so the listener is invoked by hand to push
        // "[]". The null event is safe because actionPerformed never reads it.
        fButtonListener.actionPerformed(null);
      }
    }


    public void solverChangedAction(String chosenSolver) {
      setLabelText(defaultLabelString);
      // An empty solver name falls back to the constructor's default string. The main label is
      // also restored.
      if (chosenSolver.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr);
      } else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + chosenSolver);
      }
    }


    // A more general variant than solverChangedAction.  This allows for modifying
    // the default radio text from any source
    void setTextForDefaultRadio(String newTxt){
      // An empty text gives the plain default label without a colon or value.
      if (newTxt.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefault"));
      } else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + newTxt);
      } 
    }

    public void setLabelText(String labelText) {
      label.setText(labelText);
    }


    public Hashtable updateGUI(Hashtable standardizedOptions) {
      // Listeners are detached while the GUI is loaded from the options. Without this, setText
      // would click specifyRB through the document listener, and each selection would write values
      // back into the models during the load. They are re-attached at the end.
      textField.getDocument().removeDocumentListener(textFieldListener);
      specifyRB.removeActionListener(fButtonListener);
      defaultRB.removeActionListener(fButtonListener);

      // The fields are reset first, so an option missing from the table shows as default with an
      // empty field.
      textField.setText("");
      defaultRB.setSelected(true);
      if (standardizedOptions.containsKey(key) ) {
        Object rawValue = standardizedOptions.get(key);
        // The cast assumes the stored value is a String. Any other type throws ClassCastException.
        String value = ((String) rawValue).trim(); 
        // "[]" means the default is used
        if (value.equals("[]")) { 
          defaultRB.setSelected(true);
        } else {
          // otherwise we have something other than "[]", get it in here
          specifyRB.setSelected(true);
          textField.setText(value);
        }	
      }

      textField.getDocument().addDocumentListener(textFieldListener);
      specifyRB.addActionListener(fButtonListener);
      defaultRB.addActionListener(fButtonListener);

      return standardizedOptions;
    }  // update gui


    /** Provides a common feel among the OptimGUI text fields.
    */
    public class DefaultRadioTextField extends OptimGUITextField {
      /**
       * Dropping onto the field pushes its current text to the models.
       */
      public void drop(DropTargetDropEvent dtde) {
	updateOptionAction();
      }
    }

    //
    // implement listeners here for the stuff that can't go in correctly via adding at creation time
    //
    private class TextFieldListener implements DocumentListener  {

      public void insertUpdate(DocumentEvent e) {
	// Any insert or removal, including deleting the last character, clicks specifyRB. That fires
	// ButtonListener, which calls updateOptionAction, so every keystroke is pushed to the models.
	// An emptied field is sent as "[]".
	specifyRB.doClick();
      }

      public void removeUpdate(DocumentEvent e) {
	specifyRB.doClick();
      }

      public void changedUpdate(DocumentEvent e) {
	// ignore
      }
    }

    private class ButtonListener implements ActionListener {

      public void actionPerformed(ActionEvent e) {
	// button has been clicked, and we need to
        // put the correct input into the models
        // based on which button we chose
	if (defaultRB.isSelected()) {
	  // use the "[]" to transmit default
	  models.putValueToOptionModels(key, "[]");
	} else {
	  updateOptionAction();
	}
      }
    }

  } //Default with Radios

//------------------------------------------------------------------------------------
  public class HybridInterval extends OptimGUIOption {
    private MJRadioButton endRB = new MJRadioButton(" " + OptimGUI.getString("choice.end"));
    private MJRadioButton neverRB = new MJRadioButton(" " + OptimGUI.getString("choice.never"));
    private MJRadioButton intervalRB = new MJRadioButton(" " + OptimGUI.getString("choice.interval"));
    private MJLabel label = new MJLabel(OptimGUI.getString("label.HybridInterval"));
    private HybridIntervalTextField textField = new HybridIntervalTextField();

    TextFieldListener textFieldListener = new TextFieldListener();
    ButtonListener fButtonListener = new ButtonListener();
    private String key = "HybridInterval";

    // end/never/interval radio buttons with a text box for the interval
    public HybridInterval() {
      super("HybridInterval");

      // Set initial size for textField
      Dimension minSize = textField.getPreferredSize();
      minSize.width = 20;
      textField.setPreferredSize(minSize);
  
      // The text is set before the document listener is attached, so it does not click intervalRB.
      textField.setText("1");
      
      endRB.setName(key + "EndRB");
      neverRB.setName(key + "NeverRB");
      intervalRB.setName(key + "IntervalRB");

      textField.setName(key + "TF");
      ButtonGroup bg = new ButtonGroup();
      bg.add(endRB);
      bg.add(neverRB);
      bg.add(intervalRB);

      textField.getDocument().addDocumentListener(textFieldListener);
      endRB.addActionListener(fButtonListener);
      neverRB.addActionListener(fButtonListener);
      intervalRB.addActionListener(fButtonListener);

      // Make certain focus lost on textfield causes an update
      textField.addFocusListener(new FocusAdapter() {
	public void focusLost( FocusEvent foe ) {
	updateOptionAction();
	}
      });

    }

    // a cleanup is needed because of the DocListener on the
    // text field keeping the model or textfields that reference it
    // from being garbage collected
    public void cleanup() {
      textField.cleanup();
      textField.getDocument().removeDocumentListener(textFieldListener);
      textFieldListener = null;
    }

    public void setConditionallyEnabledState(boolean bShouldBeEnabled) {
      super.setConditionallyEnabledState(bShouldBeEnabled);
      setEnabled(bShouldBeEnabled);
    }

    public HybridIntervalTextField getTextField() {
      return textField;
    }

    // Pushes the selected choice, or the interval text, to the option models
    public void updateOptionAction() {

      // The checks run end, then never, then the text. No radio button starts selected, so until
      // one is chosen the text branch is taken.
      if (endRB.isSelected()) {
        models.putValueToOptionModels(key, "end");
      } else if (neverRB.isSelected()) {
        models.putValueToOptionModels(key, "never");
      } else { // textfield is being used
        String str = textField.getText().trim();  
        // empty string means the default value
        if (str.equals("")) { 
	  // use default = 1 value
	  models.putValueToOptionModels(key, "1");
        }	else {
	  models.putValueToOptionModels(key, str);
        }
      }
    }

    // Add this option's item(s) to the panel.
    public int addToPanel(MJPanel p, GridBagConstraints gbc, int row) {
      gbc.gridx = 0;
      gbc.gridy = row;
      gbc.insets = initialInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(label, gbc);

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 3;
      
      p.add(endRB, gbc);
      row++;

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(neverRB, gbc);
      row++;

      gbc.gridx = 1;
      gbc.gridy = row;
      gbc.insets = internalInsets;
      gbc.fill = GridBagConstraints.NONE; 
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      
      p.add(intervalRB, gbc);

      gbc.gridx = 2;
      gbc.gridy = row;
      gbc.insets = finalInsets;
      gbc.fill = GridBagConstraints.HORIZONTAL; 
      gbc.anchor = GridBagConstraints.LINE_END;
      gbc.weightx = 1;
      gbc.gridwidth = 2;
      
      p.add(textField, gbc);
      row++;

      return row;
    }

    public void setEnabled(boolean bShouldBeEnabled) {
      label.setEnabled(bShouldBeEnabled);
      endRB.setEnabled(bShouldBeEnabled);
      neverRB.setEnabled(bShouldBeEnabled);
      intervalRB.setEnabled(bShouldBeEnabled);
      textField.setEnabled(bShouldBeEnabled);
    }

    public void setDefault(String defaultValue) {
      textField.setText("1");
      // setSelected does not fire an ActionEvent, so the listener is called directly to push
      // "end".
      if (!endRB.isSelected()) {
        endRB.setSelected(true);
        fButtonListener.actionPerformed(null);
      }
    }

    public Hashtable updateGUI(Hashtable standardizedOptions) {
      textField.getDocument().removeDocumentListener(textFieldListener);
      endRB.removeActionListener(fButtonListener);
      neverRB.removeActionListener(fButtonListener);
      intervalRB.removeActionListener(fButtonListener);

      // setDefault runs while the action listeners are detached, but it calls
      // fButtonListener.actionPerformed directly. So loading can still push "end" to the models
      // when endRB was not already selected. setText("1") does not click intervalRB here, because
      // the document listener is also detached.
      setDefault("");
      if (standardizedOptions.containsKey(key) ) {
        Object rawValue = standardizedOptions.get(key);
        // The cast assumes the stored value is a String. Any other type throws ClassCastException.
        String value = ((String) rawValue).trim(); 
        // Check for "[]" (means default requested)
	      // Check for "end" string(also means default requested)
        if (value.equals("[]") || value.equalsIgnoreCase("end")) { 
          endRB.setSelected(true);
        } else if (value.equalsIgnoreCase("never")) {
          neverRB.setSelected(true); 
        } else {
          // otherwise we have an interval value, get it in here
          intervalRB.setSelected(true);
          textField.setText(value);
        }	
      }

      textField.getDocument().addDocumentListener(textFieldListener);
      endRB.addActionListener(fButtonListener);
      neverRB.addActionListener(fButtonListener);
      intervalRB.addActionListener(fButtonListener);

      return standardizedOptions;
    }  // update gui


    /** Provides a common feel among the OptimGUI text fields.
    */
    public class HybridIntervalTextField extends OptimGUITextField {
      public void drop(DropTargetDropEvent dtde) {
	updateOptionAction();
      }
    }

    //
    // implement listeners here for the stuff that can't go in correctly via adding at creation time
    //
    private class TextFieldListener implements DocumentListener  {

      // Editing the text selects the interval radio button
      public void insertUpdate(DocumentEvent e) {
	// Editing the text, including clearing it, clicks intervalRB. Its action pushes the current
	// text on every change.
	intervalRB.doClick();
      }

      public void removeUpdate(DocumentEvent e) {
	intervalRB.doClick();
      }

      public void changedUpdate(DocumentEvent e) {
        // ignore ( rather than updateOptionAction() )
      }
    }

    private class ButtonListener implements ActionListener {

      public void actionPerformed(ActionEvent e) {
	// button has been clicked, and we need to
        // put the correct input into the models
        // based on which button we chose
        updateOptionAction();
      }
    }

  } //hybridinterval

  /* 
  * -----------------------------------------------------------------------------------------
  * --------   InteriorPoint Hessian     ---------------------------------------------
  * -----------------------------------------------------------------------------------------
  */

  public class InteriorPointHessFunction extends OptimGUIOption {

    // note that default is indeed the scenario when both are empty
    private MJRadioButton fcnRB = new MJRadioButton(OptimGUI.getString("radio.hessFcn"), true);
    private MJRadioButton multRB = new MJRadioButton(OptimGUI.getString("radio.hessMultFcn"));

    private InteriorPointHessFunctionTextField textField = new InteriorPointHessFunctionTextField();
    ButtonListener fButtonListener = new ButtonListener();

    public InteriorPointHessFunction(String comboKey) {
      super(comboKey);  // use OptimGuiOption to store the keys
      // This one option drives two model keys, HessMult and HessFcn, through one text field.
      super.setOptionFields(new String[]{"HessMult", 
                                        "HessFcn"});
      Dimension minSize = textField.getPreferredSize();
      minSize.width = 20;
      textField.setPreferredSize(minSize);
  
      fcnRB.setName(comboKey + "FcnRB");
      multRB.setName(comboKey + "MultRB");
      textField.setName(comboKey + "TF");

      ButtonGroup bg = new ButtonGroup();
      bg.add(fcnRB);
      bg.add(multRB);

      // There is no document listener on this field. The text reaches the models only on focus
      // loss, a drop, or a radio button toggle.
      fcnRB.addActionListener(fButtonListener);
      multRB.addActionListener(fButtonListener);
      
      // Make certain focus lost on textfield causes an update
      textField.addFocusListener(new FocusAdapter() {
	public void focusLost( FocusEvent foe ) {
	updateOptionAction();
	}
      });
    }

    public void cleanup() {
      textField.cleanup();
    }

    public void setConditionallyEnabledState(boolean bShouldBeEnabled) {
      super.setConditionallyEnabledState(bShouldBeEnabled);
      setEnabled(bShouldBeEnabled);
    }

    public MJTextField getTextField() {
      return textField;
    }

    // Pushes the text field's value to HessFcn or HessMult, depending on the selected radio
    public void updateOptionAction() {

      String str = textField.getText().trim();
      if (str.equals("")) {
        // An empty field is sent as "[]", the token for the default.
        str = "[]";
      }

      if (fcnRB.isSelected()) {
        // str is already Hessian
        models.putValueToOptionModels("HessFcn", str);
      } else {
        // str goes to Hessian multiply
        models.putValueToOptionModels("HessFcn", "[]");
        models.putValueToOptionModels("HessMult", str);
      }  
    }

    public MJRadioButton getFcnRB() {
      return fcnRB;
    }

    public MJRadioButton getMultRB() {
      return multRB;
    }

    public Hashtable updateGUI(Hashtable standardizedOptions) {
      fcnRB.removeActionListener(fButtonListener);
      multRB.removeActionListener(fButtonListener);

      textField.setText("");
      fcnRB.setSelected(true);
      
      // Initially assume there is no value at Hessian or Hessian multiply
      String hessianValue = "";
      String hessian2Value = "";

      // level 1: is there a HessMult available?
      if (standardizedOptions.containsKey("HessMult") ) {
        Object rawValue = standardizedOptions.get("HessMult");
        hessian2Value = ((String) rawValue).trim(); 
        if (hessian2Value.equals("[]")) {
          hessian2Value = "";
        }
      }
     // level 1: is there a Hessian available? 
      if (standardizedOptions.containsKey("HessFcn") ) {
        Object rawValue = standardizedOptions.get("HessFcn");
        hessianValue = ((String) rawValue).trim(); 
        if (hessianValue.equals("[]")) {
          hessianValue = "";
        }
      }

      // When both keys hold a value, HessFcn wins and fcnRB stays selected. HessMult is shown only
      // when HessFcn is absent, empty or "[]". Example: HessFcn "[]" and HessMult "@hm" show "@hm"
      // with multRB selected.
      if (!hessianValue.equals("")) {
        textField.setText(hessianValue);
      } else if (!hessian2Value.equals("")) {
        textField.setText(hessian2Value);
        multRB.setSelected(true);
      } 

      fcnRB.addActionListener(fButtonListener);
      multRB.addActionListener(fButtonListener);
      return standardizedOptions;
    }

    public class InteriorPointHessFunctionTextField extends OptimGUITextField {
      public void drop(DropTargetDropEvent dtde) {
        updateOptionAction();
      }
    }

    private class ButtonListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        updateOptionAction();  // save the button toggle into the option models
      }
    }
  }

  /**
   * The arrays are stored and returned as given, not copied, so later changes by a caller are seen
   * here.
   */
  public class ControllingValueAndOptions {
    private String controllingValue;
    private String[] comboStrings;
    private String[] comboValues;
    private String defaultValue;
    private String defaultString;

    public ControllingValueAndOptions(String controllingValue, 
                                      String[] comboStrings, 
                                      String[] comboValues,
                                      String defaultValue,
				      String defaultString) {
      this.controllingValue = controllingValue;
      this.comboStrings = comboStrings;
      this.comboValues = comboValues;
      this.defaultValue = defaultValue;
      this.defaultString = defaultString;
    }

    public String getControllingValue() {
      return controllingValue;
    }

    public String[] getComboStrings() {
      return comboStrings;
    }

    public String[] getComboValues() {
      return comboValues;
    }
  
    public String getDefaultValue() {
      return defaultValue;
    }
  
    public String getDefaultString() {
      return defaultString;
    }
  }



}
