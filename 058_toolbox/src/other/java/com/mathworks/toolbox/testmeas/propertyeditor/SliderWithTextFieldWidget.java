package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Formatter;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This widget has a JSlider and JTextField associated with it.  It is to be used only
 * when the property has bounded values, as the values come from the property's
 * constraint info (slider's max and min values).
 */
public class SliderWithTextFieldWidget extends Widget {
  /** The slider that modifies the property value. */
  private MJSlider fSlider;
  /** The text field that modifies the property value. */
  private MJTextField fTextField;
  /** 
   * This is needed when dealing with double. We shift the slider's bounds to make
   * it like an int (i.e., the jslider only deals with ints) and therefore need to
   * divide by fDoubleMultiplier to find back to what the actual value is. 
   */
  private int fDoubleMultiplier = 10;
  
  /**
   * Constructor
   * 
   * @param target the property setter
   * @param prop the property to edit, contains constraint info for bounds
   */
  public SliderWithTextFieldWidget(IPropertySetter target, Property prop) {
    
    super(target, prop);
  }
  
  @Override
  public void addContent(TMAbstractStyleGuideJPanel container) {
    // Must run first: it creates fSlider and may change fDoubleMultiplier, and both are used by
    // the update and the listeners below.
    createSlider();
    
    fTextField = new MJTextField(UIConstants.TEXT_FIELD_WIDTH);
    fTextField.setName(getProperty().getName() + "textfield");
    
    // The update finishes later on the EDT, possibly after the listeners are added. updateSlider
    // and updateTextField detach those listeners while writing, so the initial fill does not call
    // set().
    updateSliderAndTextField(getProperty().getValue(), true);
    
    addSetListeners();
        
    container.addLine(new JComponent[][] {
      {fTextField, fSlider, null}
    }, 0, 2);
  }
  
  @Override
  public void displayValue(Object value) {
    updateSliderAndTextField(value, false);
  }
  
  @Override
  public void enableWidget(boolean isEnabled) {
    fSlider.setEnabled(isEnabled);
    fTextField.setEnabled(isEnabled);
  }
      
  @Override
  public void cleanup() {
    for (ChangeListener cl : fSlider.getChangeListeners()) {
      fSlider.removeChangeListener(cl);
    }
    for (ActionListener al : fTextField.getActionListeners()) {
      fTextField.removeActionListener(al);
    }
    for (FocusListener fl : fTextField.getFocusListeners()) {
      fTextField.removeFocusListener(fl);
    }
  }
  
  /**
   * Create the slider in the proper bounds depending on the type of property.
   */
  private void createSlider() {
    
    assert(getProperty().getConstraintValues() instanceof BoundedConstraintValues) :
      "Constraints should be bounded for slider widget.";

    BoundedConstraintValues boundsInfo =
      (BoundedConstraintValues) getProperty().getConstraintValues();
    
    // Truncated bounds; for integer bounds these are the slider limits and the label text.
    int min = boundsInfo.getLowerBound().intValue();
    int max = boundsInfo.getUpperBound().intValue();
    String jMin = String.valueOf(min);
    String jMax = String.valueOf(max);
    
    // Double case
    if (isDoubleBound()) {
      
      Double minBound = (Double)boundsInfo.getLowerBound();
      Double maxBound = (Double)boundsInfo.getUpperBound();
      // Fractional part of each bound, e.g. 2.5 gives 0.5.
      double minTemp = minBound - minBound.intValue();
      double precision = 1.0 / fDoubleMultiplier;
      double maxTemp = maxBound - maxBound.intValue();
      
      String tempJMin = String.valueOf(minTemp);
      tempJMin = tempJMin.substring(tempJMin.indexOf("."));
      int minLen = tempJMin.length();
      
      String tempJMax = String.valueOf(maxTemp);
      tempJMax = tempJMax.substring(tempJMax.indexOf("."));
      int maxLen = tempJMax.length();
      
      // Find a multiplier value to make the limits integers
      if (boundsInfo.isSmallBound() || minTemp <= precision || minLen > 1 ||
        maxTemp <= precision || maxLen > 1) {
        // The slider works in millionths of the property value. For example, bounds 0.5 to 2.25
        // become 500000 to 2250000.
        fDoubleMultiplier = 1000000;
        // The casts truncate, so min is stepped up and max stepped down until neither lies outside
        // the real bounds. A cast above Integer.MAX_VALUE saturates: a bound of 5000 gives a max
        // of 2147483647.
        min = (int)(minBound * fDoubleMultiplier);
        while (min < Integer.MAX_VALUE && (min / (fDoubleMultiplier * 1.0)) < minBound) min++;
        max = (int)(maxBound * fDoubleMultiplier);
        while (max > Integer.MIN_VALUE && (max / (fDoubleMultiplier * 1.0)) > maxBound) max--;
        
        // Readjust for visual limits
        jMin = new Formatter().format("%.2f", minBound).toString();
        // The labels show the real bounds to two decimals, e.g. 2.5 becomes "2.50".
        jMax = new Formatter().format("%.2f", maxBound).toString();
      } 
      else {
        min *= fDoubleMultiplier;
        max *= fDoubleMultiplier;
      }
    }
    
    // Starts at min; the property's actual value is applied afterwards by
    // updateSliderAndTextField.
    fSlider = new MJSlider(min, max, min);
    fSlider.setName(getProperty().getName() + "slider");
    
    Hashtable<Integer, JComponent> labelTable = new Hashtable<Integer, JComponent>();
    labelTable.put(min, new JLabel(jMin));
    labelTable.put(max, new MJLabel(jMax));
    
    // With a saturated max of Integer.MAX_VALUE, the end labels are not painted.
    if (max < Integer.MAX_VALUE) {
      fSlider.setPaintLabels(true);
      fSlider.setLabelTable(labelTable);
    }
  }
  
  /**
   * Set the value's on the slider's and text field's to the given value.
   * 
   * @param value The value to set.
   * @param showFirstColumnOfTextField Whether the first column of the text field
   *                                   should be shown or not.  
   */
  private void updateSliderAndTextField(Object value,
                                        final boolean showFirstColumnOfTextField) {
    
    // The conversion runs on the MATLAB thread, as MLNumberUtil requires. The Swing update runs
    // afterwards on the EDT, and doubleValue carries the slider position from one step to the
    // other.
    new MatlabWorker() {
      
      /**
       * The double value to set the slider to, which needs to be adjusted (i.e.
       * what is being applied to the slider using 'fDoubleMultiplier'). An init value of
       * -1 to see if it is never initialized.
       */
      private double doubleValue = -1;
      
      @Override
      public Object runOnMatlabThread() throws Exception {
        
        // Get the number as a string for setting the text field
        String valueText = MLNumberUtil.getString(false, value);
        
        // Scaled into slider units, e.g. 1.25 × 1000000 = 1250000.
        if (isDoubleBound()) {
          doubleValue = MLNumberUtil.getDouble(valueText);
          doubleValue *= fDoubleMultiplier;
        } else {
          // The integer value is truncated, and the text is rebuilt from the truncated number so
          // the field agrees with the slider: "3.7" is shown as 3.
          doubleValue = (double) MLNumberUtil.getInteger(valueText);
          valueText = MLNumberUtil.getString(
            false,
            doubleValue
          );         
        }

        return valueText;
      }
      
      @Override
      public void runOnAWTEventDispatchThread(Object result) {
        
        updateTextField((String) result);
 
        // Only on the first fill, so the start of long text is visible. Empty text is skipped.
        if (showFirstColumnOfTextField && fTextField.getText().length() > 0) {
          fTextField.setCaretPosition(0);
        }
        
        // The cast truncates any fraction left after scaling.
        updateSlider((int) doubleValue);
      }
    }.start();
  }
  
  /**
   * This must be called on the EDT.
   * 
   * @param value The value to set the slider to.
   */
  private void updateSlider(int value) {
    
    // Listeners are detached so that a programmatic setValue does not fire stateChanged and push
    // the value back to the target.
    ChangeListener[] cl = fSlider.getChangeListeners();
    for (ChangeListener changeListener : cl) {
      fSlider.removeChangeListener(changeListener);
    }
    
    fSlider.setValue(value);
    
    for (ChangeListener changeListener : cl) {
      fSlider.addChangeListener(changeListener);
    }
  }
  
  /**
   * This must be called on the EDT.
   * 
   * @param text The text to set the text field to.
   */
  private void updateTextField(String text) {
    
    // Action and focus listeners are both detached so that writing the text cannot trigger set()
    // through either path.
    ActionListener[] actionListeners = fTextField.getActionListeners();
    for (ActionListener aListener : actionListeners) {
      fTextField.removeActionListener(aListener);
    }

    FocusListener[] focusListeners = fTextField.getFocusListeners();
    for (FocusListener fListener : focusListeners) {
      fTextField.removeFocusListener(fListener);
    }

    fTextField.setText(text);

    for (ActionListener aListener : actionListeners) {
      fTextField.addActionListener(aListener);
    }

    for (FocusListener fListener : focusListeners) {
      fTextField.addFocusListener(fListener);
    }
  }
  
  private void addSetListeners()     {
    fTextField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        set(fTextField.getText(), fTextField);
      }
    });
    
    fTextField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        set(fTextField.getText(), fTextField);
      }
    });
    
    fSlider.addChangeListener(new ChangeListener() {
      
      @Override
      public void stateChanged(ChangeEvent e) {
        
        // Converted from slider units back to property units, e.g. 1250000 / 1000000 = 1.25.
        double value = fSlider.getValue();
        
        if (isDoubleBound()) {
          value /= fDoubleMultiplier;
        }
        
        // The target is set only once a drag ends; during the drag only the text field follows the
        // slider.
        if (!fSlider.getValueIsAdjusting()) {
          Object obj = value;
          set(obj, fSlider);
        }

        String newValue = String.valueOf(value);
        // Integer bounds show the value without a fraction, e.g. "5" rather than "5.0".
        if (!isDoubleBound()) {
          newValue = String.valueOf((int)value);
        }
        updateTextField(newValue);
      }
    });
  }
  
  /**
   * @return true if the current bounded constraint is a double, false otherwise.
   */
  private boolean isDoubleBound() {
    // Assumes the constraint values are BoundedConstraintValues; any other type makes the cast
    // throw.
    return !((BoundedConstraintValues) getProperty().getConstraintValues())
      .isIntegerBound();
  }
}
