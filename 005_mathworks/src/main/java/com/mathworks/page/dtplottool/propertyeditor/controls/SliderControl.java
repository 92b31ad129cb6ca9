/*
 * Edits a numeric property with a horizontal slider whose integer positions are scaled by a
 * multiplier. setDisplayedValue divides the incoming number by the multiplier and truncates it to
 * a slider position. getDisplayedValue multiplies the position back and boxes it to suit the
 * property type. Every constructor builds the slider through constructorHelper and registers it
 * with setCustomEditor. addEditStoppedSupport reports a finished edit only once a drag settles.
 */
package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.mwswing.MJSlider;

import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderControl extends PropertyControl
{
  MJSlider fSlider = null;

  public SliderControl()
  {
    constructorHelper(0, 100);
  }

  public SliderControl(String name, CellEditorListener propertyEditor)
  {
    super(name, propertyEditor);
    constructorHelper(0, 100);
  }

  public SliderControl(String name, CellEditorListener propertyEditor,
                       int minimum, int maximum)
  {
    super(name, propertyEditor);
    constructorHelper(minimum, maximum);
  }

  private void constructorHelper(int minimum, int maximum)
  {
    // The knob starts at the minimum; the no-range constructors use 0 to 100.
    fSlider = new MJSlider(SwingConstants.HORIZONTAL, minimum, maximum, minimum);
    fSlider.setMajorTickSpacing(10);
    fSlider.setPaintTicks(false);
    // Registering the slider with the base class makes it the component that edits the property.
    setCustomEditor(fSlider);
  }

  public String getName()
    {
        return fSlider.getName();
    }

  public void setName(String pName)
    {
        if (fSlider != null) // null while the base constructor names the control
            fSlider.setName(pName);
    }

  /**
   * This is the property value of one slider step. setMultiplier refuses 0, so the divisions in
   * setDisplayedValue stay defined.
   */
  private float fMultiplier = 1.0f;

  public float getMultiplier()
  {
    return fMultiplier;
  }

  public void setMultiplier(float multiplier)
  {
    if (multiplier != 0.0f) {
      fMultiplier = multiplier;
    }
  }

  public void setDisplayedValue(Object value)
  {
    // Null, mixed values and any type not listed leave the slider at 0.
    int intValue = 0;
    if (value == null) {
      intValue = 0;
    }
    else if (value instanceof Integer) {
      // The cast truncates toward zero. With a multiplier of 0.1, the value 2.57 becomes 25.7 and
      // then position 25.
      intValue = (int) (((Integer) value).floatValue() / fMultiplier);
    }
    else if (value instanceof Float) {
      intValue = (int) ((Float) value / fMultiplier);
    }
    else if (value instanceof Double) {
      intValue = (int) ((Double) value / fMultiplier);
    }
    else if (value == PropertyControl.MIXED_VALUES) {
      intValue = 0;
    }

    fSlider.setValue(intValue);
  }

  public void addEditStoppedSupport()
  {
    fSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                // While the knob is dragged the value is still adjusting, so only the released
                // position ends the edit.
                if (!fSlider.getValueIsAdjusting()) propertyEditStopped();
            }
        } );
  }

  public Object getDisplayedValue()
  {
    // Position 25 with a multiplier of 0.1 gives 2.5f. A "double" type widens that float, and an
    // "int" type truncates it to 2.
    float floatValue = fSlider.getValue() * fMultiplier;
    Number value = new Float(floatValue);
    String type = getPropertyType().getName();
    if (type.equals("double")) {
      value = new Double(floatValue);
    }
    else if (type.equals("int")) {
      value = new Integer((int) floatValue);
    }

    return value;
  }
}
