/*
 * Edits a numeric property with an unbounded spinner that steps by 1. The spinner starts from the
 * property's value, which is either a Number or the first element of a double[]. Each change of
 * the spinner passes its value to the inherited set method. displayValue detaches that one
 * listener while it writes a value in, so showing a value does not call set. getComponents reports
 * the spinner's text field, when it has one, in place of the spinner.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The widget for numeric properties, edited with a spinner.
 */
public class SpinnerWidget extends Widget {

  /** The spinner that modifies the property value. */
  private MJSpinner fSpinner;
  /** The change listener on fSpinner. */
  private ChangeListener fSpinnerChangeListener;

  public SpinnerWidget(IPropertySetter target, Property prop) {
    super(target, prop);
  }

  @Override
  public void addContent(TMAbstractStyleGuideJPanel container) {

    Property prop = getProperty();
    
    // The initial value must be a Number or a double[], of which only the first element is used.
    Object value = prop.getValue();
    // Any other type throws ClassCastException, and an empty double[] throws
    // ArrayIndexOutOfBoundsException.
    Number initValue = (Number) (value instanceof double[] ? ((double[]) value)[0] : value);

    // Null bounds leave the model unbounded. The step of 1 adds to the value's own type: Integer 4
    // becomes 5, and Double 2.5 becomes 3.5.
    SpinnerNumberModel snm = new SpinnerNumberModel(initValue, null, null, 1);

    fSpinner = new MJSpinner(snm);
    fSpinner.setName(prop.getName() + "spinner");

    // Only the default editor has a text field to widen, so other editors keep their own width.
    if (fSpinner.getEditor() instanceof JSpinner.DefaultEditor) {
      ((JSpinner.DefaultEditor) fSpinner.getEditor()).getTextField().setColumns(
        10
      );
    }

    // Make the spinner of the same height as the combo boxes
    MJComboBox comboBox = new MJComboBox();
    // Keeps the spinner's own width but takes the height of a fresh combo box.
    fSpinner.setPreferredSize(
      new Dimension(fSpinner.getPreferredSize().width, comboBox.getPreferredSize().height));

    // Kept in a field so displayValue can remove and re-add this exact listener.
    fSpinnerChangeListener = new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        set(fSpinner.getValue(), fSpinner);

      }

    };
    fSpinner.addChangeListener(fSpinnerChangeListener);

    container.addLine(
      new JComponent[][] { 
        { fSpinner, null } }, 
      0,
      1
    );

  }

  @Override
  public void displayValue(Object value) {
    
    // Only this widget's listener is detached. The default editor's own listener on the spinner
    // stays, so the text shown still follows the new value.
    fSpinner.removeChangeListener(fSpinnerChangeListener);
    
    Object valueToDisplay = value;
    // Like addContent, a double[] shows only its first element.
    if (value instanceof double[]){
      valueToDisplay = ((double[])value)[0];
    }
    fSpinner.setValue(valueToDisplay);
    
    fSpinner.addChangeListener(fSpinnerChangeListener);
  }

  @Override
  public void enableWidget(boolean isEnabled) {
    fSpinner.setEnabled(isEnabled);
  }

  @Override
  public void cleanup() {
    // Removes every change listener on the spinner, not only the one added in addContent.
    for (ChangeListener listener : fSpinner.getChangeListeners()) {
      fSpinner.removeChangeListener(listener);
    }
  }
  
  @Override
  protected List<Component> getComponents(Container container){
    List<Component> result = new ArrayList<Component>();
    
    // With the default editor, the focusable text field is reported instead of the spinner that
    // wraps it.
    if (fSpinner.getEditor() instanceof JSpinner.DefaultEditor) {
      result.add(((JSpinner.DefaultEditor) fSpinner.getEditor()).getTextField());
    }
    else {
      result.add(fSpinner);
    }
    
    return result;
  }

}
