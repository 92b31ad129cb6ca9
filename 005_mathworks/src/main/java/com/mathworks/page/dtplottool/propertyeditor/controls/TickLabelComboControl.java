/*
 * A combo editor for tick labels that displays an empty or null value as the "none" entry and
 * reads "none" back as an empty string. setDisplayedValue makes its selection with the combo's
 * willFireActionEvents flag turned off.
 */
package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import com.mathworks.beans.EnumPair;

import javax.swing.event.CellEditorListener;

public class TickLabelComboControl extends ComboControl
{

  public TickLabelComboControl(EnumPair[] pairs)
  {
    super(pairs);
  }

  public TickLabelComboControl(String name, CellEditorListener propertyEditor,
                               EnumPair[] pairs)
  {
    super(name, propertyEditor, pairs);
  }

  public Object getDisplayedValue()
  {
    Object value = fCombo.getSelectedItem();
    // The value is compared only when it is not null, so an empty selection is returned as null.
    if (value != null && value.equals("none")) {
      value = "";
    }
    return value;
  }

  public void setDisplayedValue(Object value)
  {
    // The flag stays off only while the programmatic selection is made, and it is turned back on
    // afterwards.
    fCombo.willFireActionEvents = false;
    if (value == null || value.equals("")) {
      fCombo.setSelectedItem("none");
    }
    else {
      fCombo.setSelectedItem(value);
    }
    fCombo.willFireActionEvents = true;
  }
}
