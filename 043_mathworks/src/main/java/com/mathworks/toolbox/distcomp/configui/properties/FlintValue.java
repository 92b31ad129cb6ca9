/*
 * Wraps a FlintTextField so a property editor can show a Double as a whole number or "inf" and
 * read it back from the text. setValue maps null to "", positive infinity to "inf", and any other
 * value to its int part. getValue reverses that mapping, returning null, Double.POSITIVE_INFINITY
 * or an Integer. commitEdit pushes typed text into the field, logging a ParseException instead of
 * throwing it.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This displays an int, or 'inf' for infinity, and truncates any
 * value displayed towards zero.
 */
public class FlintValue implements EditModePropertyValue {
  private FlintTextField fTextField;

  public FlintValue(final String pName) {
    assert SwingUtilities.isEventDispatchThread() :
      "Method should only be called on the AWT thread.";
    
    fTextField = new FlintTextField();
    fTextField.setName(pName);
  }
  
  public void setValue(final Object p) {
    assert SwingUtilities.isEventDispatchThread() :
      "Method should only be called on the AWT thread.";

    if (p == null) {
      fTextField.setValue("");
      return;
    }
    
    assert p instanceof Double : "FlintValue can only handle instances of Double.";

    Double value = (Double)p;
    if (value.equals(Double.POSITIVE_INFINITY)) {
      fTextField.setValue("inf");
    } else {
      // intValue truncates toward zero, so 2.9 shows as "2" and -2.9 as "-2".
      Integer integer = value.intValue();
      fTextField.setValue(integer.toString());
    }
  }

  public Object getValue() {
    assert SwingUtilities.isEventDispatchThread() :
      "Method should only be called on the AWT thread.";

    final Object value = fTextField.getValue();
    
    if ("".equals(value)) {
        return null;
      } else if ("inf".equals(value)) {
        return Double.POSITIVE_INFINITY;
      } else {
        // Finite values come back as an Integer, not a Double, so 2.9 set here reads back as 2.
        return Integer.valueOf((String)value);
      }
    }

  public boolean isRowGrowable() {
    return false;
  }
  
  public boolean isColGrowable() {
    return false;
  }
  
  public JComponent getJComponent() {
    assert SwingUtilities.isEventDispatchThread() :
      "Method should only be called on the AWT thread.";

    return fTextField;
  }

  public void commitEdit() {
    try {
      fTextField.commitEdit();
    } catch (ParseException e) {
      PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Field \"" + fTextField.getName() + "\" value \"" +
        fTextField.getText() + "\" could not be parsed. " +
        "Reverted to previous value.", e);
    }
  }
}
