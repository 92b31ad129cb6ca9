package com.mathworks.toolbox.optim.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.optim.CooperativeWidget;
import com.mathworks.toolbox.optim.OptimGUI;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.TooManyListenersException;

/**
 * A label plus a FunctionHandleTextField in one grid row; listeners are notified on focus loss and
 * on drop.
 */
public class LabeledFunctionHandleTextField extends CooperativeWidget {
  FunctionHandleTextField textField;
  MJPanel      panel;
  MJLabel       label;
  private String widgetIdentifier;         // The name of the widget
  private String defaultStr;               // The default string for this widget 

  /**
   * LabeledFunctionHandleTextField creates and sets up a label text field
   * @param theFullName, identifier of the widget, also used for the text field name
   * @param theFunctionName, text of the label.
   * @param theDefaultRadioNames, default string for this widget
   */
  public LabeledFunctionHandleTextField(String theFullName, String theFunctionName, String theDefaultRadioNames) {
    super();

    this.label = new MJLabel(theFunctionName);

    this.widgetIdentifier = theFullName;
    defaultStr = theDefaultRadioNames;
    
    textField = new FunctionHandleTextField();
    textField.setText(defaultStr); // Initially set text field to default string
    textField.setName(theFullName + "TF");
    
    // Make text field smaller from default width
    Dimension tfDim = textField.getPreferredSize();
    // A small preferred width keeps the field from widening the panel; the HORIZONTAL fill in
    // addToPanel stretches it to the space available.
    int tfwidth = 20;
    tfDim.width = tfwidth;
    textField.setPreferredSize(tfDim);
     
    // Make label same height as text field
    Dimension labelDim = label.getPreferredSize();
    // The OptimGUI singleton must exist when this widget is built.
    labelDim.height= OptimGUI.getOptimGUI().getCoopWidgetHeight();
    label.setPreferredSize(labelDim);
    
    // Cause the code in doAction to be run when focus is lost and when
    // a drop occurs
    textField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent theFE) {
        doAction();
      }
    });
    
    // If the drop target refuses another listener, the exception is swallowed and drops no longer
    // notify; focus loss still does.
    try {
      textField.getDropTarget().addDropTargetListener(new DropTargetAdapter(){
        public void drop(DropTargetDropEvent theDTE) {
          doAction();
        }
      });
    } catch (TooManyListenersException anEx) {
    }
  }

  // Cleanup code for OptimGUI exit
  public void cleanup() {
    // This also removes the focus listener the inner field added for itself; action listeners
    // stay.
    for (FocusListener l : textField.getFocusListeners()) {
      textField.removeFocusListener(l);
    }
  }

  // getWidgetIdentifier must return a unique string for one widget. It is used in OptimGUIModels
  // to remember data related to the widget
  public String getWidgetIdentifier() {
    return widgetIdentifier;
  }

  public void setEnabled(boolean aVal) {
    label.setEnabled(aVal);
    textField.setEnabled(aVal);
  } 
  
  public void setDefault() {
    textField.setText(defaultStr);
  }

  // Handle when user changes the contents of the text field. Called when the focus of
  // the text field is lost and also when something is dropped on the field.
  // Notifies whoever is listening via notifyListeners
  private void doAction() {
    notifyListeners();
  }  
  
  
  public String getValue() {
    // An empty field yields "", not "[]".
    return textField.getText().trim();
  }  
    
  public void setValue(String aStr) {
    // "[]" from the models shows as an empty field. A null aStr throws NullPointerException.
    if (aStr.equals("[]")) {
      textField.setText("");
    } else {
      textField.setText(aStr.trim());
    }
  }


  /**
   * The label goes in column 1 and the field spans columns 2 and 3, both in theRow; returns theRow
   * + 1. The caller's constraints are changed in place and keep the text-field settings
   * afterwards.
   */
  public int addToPanel(MJPanel aMJPanel, GridBagConstraints aGridBagConstraints, int theRow) {     
    // First create a comfortable set of constraints for adding the label    
    Insets insetsLabel = new Insets(0,10,5,0);
    Insets insetsTF    = new Insets(0,5,5,10);
    aGridBagConstraints.gridx = 1;    
    aGridBagConstraints.gridy = theRow;
    aGridBagConstraints.insets = insetsLabel;    
    aGridBagConstraints.fill = GridBagConstraints.NONE;
    aGridBagConstraints.anchor = GridBagConstraints.LINE_START;
    // weightx 0 keeps the label at its own width, so extra width goes to the field, which has
    // weightx 1.
    aGridBagConstraints.weightx = 0.0;
    aGridBagConstraints.gridwidth  = 1;   
    aMJPanel.add(label, aGridBagConstraints);

    
    // Create a comfortable set of constraints for adding the text field
    aGridBagConstraints.gridx = 2;    
    aGridBagConstraints.gridy = theRow;
    aGridBagConstraints.insets = insetsTF;    
    aGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    aGridBagConstraints.anchor = GridBagConstraints.LINE_END;
    aGridBagConstraints.weightx = 1.0;
    aGridBagConstraints.gridwidth  = 2;
    aMJPanel.add(textField, aGridBagConstraints);

    theRow++;
    return theRow;
  }


  public void removeFromPanel(MJPanel aMJPanel) {
    aMJPanel.remove(label);
    aMJPanel.remove(textField);
  }

  public void setTextForDefaultRadio(String theText) {
  }
  
}
// end of class LabeledFunctionHandleTextField
