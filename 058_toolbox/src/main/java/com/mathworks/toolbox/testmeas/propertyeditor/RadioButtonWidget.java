/*
 * Shows an enumeration property as one radio button per constant and puts all the buttons in a
 * single ButtonGroup, so selecting one deselects the rest. Clicking a button passes its constant
 * and the button to the inherited set method. displayValue selects the button whose label matches
 * a given string, enableWidget switches every button on or off, and cleanup strips the action
 * listeners that addContent attached.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * Widget to select between a set of enumeration values.
 */
public class RadioButtonWidget extends Widget {

  /**
   * The list of distinct radio buttons to provide the options.
   */
  private List<MJRadioButton> fRadioButtons = new ArrayList<MJRadioButton>();
  
  public RadioButtonWidget(Object target, Property property) {
    super(target, property);
    // addContent casts the constraint values to EnumConstraintValues, so the constructor checks
    // for that exact class, which rules out subclasses too.
    assert(property.getConstraint() == Constraint.ENUM);
    assert(property.getConstraintValues().getClass() == EnumConstraintValues.class);
  }

  @Override
  public void addContent(TMAbstractStyleGuideJPanel container) {
    
    EnumConstraintValues enumConstraintInfo =
      (EnumConstraintValues)getProperty().getConstraintValues();

    ButtonGroup bg = new ButtonGroup();

    for (final String constant : enumConstraintInfo.getAllConstants()) {
      
      // If the current value matches none of the constants, every button starts unselected.
      boolean defaultValue = constant.equals(getProperty().getValue());

      final MJRadioButton rb = new MJRadioButton(constant, defaultValue);
      // For a constant "Auto", the component name becomes "Auto.RadioButton".
      rb.setName(constant + ".RadioButton");
      
      rb.addActionListener(new ActionListener() {
        
        @Override
        public void actionPerformed(ActionEvent e) {
          set(constant, rb);
        }
      });
      
      // The group is not kept in a field; the buttons hold the only references to it.
      bg.add(rb);
      fRadioButtons.add(rb);
      container.addLine(rb);
    }

  }

  @Override
  public void cleanup() {
    // Every action listener on each button is removed, not only the ones added here. The buttons
    // stay in fRadioButtons.
    for (MJRadioButton rb : fRadioButtons) {
      ActionListener[] actionListeners = rb.getActionListeners();
      for (ActionListener aListener : actionListeners) {
        rb.removeActionListener(aListener);
      }
    }

  }

  @Override
  public void displayValue(Object value) {

    assert(value instanceof String) :
    "Value for a Radio button widget must be the string of the selected option";
    
    EnumConstraintValues enumConstraintInfo =
      (EnumConstraintValues) getProperty().getConstraintValues();
    
    assert(enumConstraintInfo.isValid(value)):
      "This string is not a valid value for the Radio Buttons.";
    
    // setSelected fires no ActionEvent, so showing a value does not call set again. With
    // assertions off, a string that matches no label leaves the selection unchanged.
    for (MJRadioButton rb : fRadioButtons) {
      if (rb.getText().equals(value))
        rb.setSelected(true);
    }
    
  }

  @Override
  public void enableWidget(boolean isEnabled) {
    for (MJRadioButton rb : fRadioButtons) {
      rb.setEnabled(isEnabled);
    }
    
  }
}
