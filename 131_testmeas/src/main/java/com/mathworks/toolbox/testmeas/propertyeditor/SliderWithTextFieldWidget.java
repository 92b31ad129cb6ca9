/*
 * Edits a bounded numeric property with a text field and a slider that are kept in step with each
 * other. The slider works in integers, so non-integer bounds are scaled by DOUBLE_MULTIPLIER (10,
 * or 1000000 for small bounds), and slider positions are divided back before being set. Values
 * from the Property are formatted on the MATLAB thread and shown with the widget's own listeners
 * detached, so displaying a value does not write it back to MATLAB. addContent must run before
 * displayValue, enableWidget or cleanup, since it creates both components.
 */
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
 * A widget contains a slider and a text field.
 * The bounds of slider should be {@link BoundedConstraintValues}.
 */
public class SliderWithTextFieldWidget extends Widget {
    private MJSlider fSlider;
    private MJTextField fTextField;
    /**
     * Scale between a double value and a slider position; createSlider may raise it to 1000000,
     * and every later conversion uses whatever value it then holds.
     */
    private int DOUBLE_MULTIPLIER = 10;
    
    public SliderWithTextFieldWidget(Object matlabObj, Property property) {
        super(matlabObj, property);
    }

    public void addContent(TMAbstractStyleGuideJPanel contentPane) {
        createSlider();
        fTextField = new MJTextField(UIConstants.TEXT_FIELD_WIDTH);
        updateSliderAndTextField(getProperty().getValue(), true);
        addSetListeners();
        
        contentPane.addLine(new JComponent[][] {{fTextField, fSlider, null}}, 0, 2);
    }

    public void displayValue(Object value) {
        updateSliderAndTextField(value, false);
    }

    public void enableWidget(boolean isEnabled) {
        fSlider.setEnabled(isEnabled);
        fTextField.setEnabled(isEnabled);
    }

    /**
     * Detaches the listeners so user edits no longer reach PropertySetter; Widget.destroy calls
     * this before unregistering from the Property.
     */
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
    
    private void createSlider() {
        assert getProperty().getConstraintValues() instanceof BoundedConstraintValues :
            "Constraints should be bounded for slider widget.";
        
        BoundedConstraintValues bounds = (BoundedConstraintValues) getProperty().getConstraintValues();
        int min = bounds.getLowerBound().intValue();
        int max = bounds.getUpperBound().intValue();
        String minValueString = String.valueOf(min);
        String maxValueString = String.valueOf(max);
        // Example without a small bound: bounds 1.0 and 3.0 give a slider range of 10 to 30, with
        // labels "1" and "3".
        if (isDoubleBound()) {
            Double doubleMin = (Double) bounds.getLowerBound();
            Double doubleMax = (Double) bounds.getUpperBound();
            if (bounds.isSmallBound()) {
                DOUBLE_MULTIPLIER = 1000000;
                min = (int) (doubleMin * DOUBLE_MULTIPLIER);
                // Truncating the scaled bound can leave it below the true bound, so min is stepped
                // up until min/1000000 is no longer below it; for example, 1.5e-6 scales to 1, and
                // 1e-6 < 1.5e-6, so min becomes 2.
                while (min < Integer.MAX_VALUE && min / (DOUBLE_MULTIPLIER * 1.0) < doubleMin) {
                    min++;
                }
                            
                max = (int) (doubleMax * DOUBLE_MULTIPLIER);
                // Likewise, max is stepped down until it no longer exceeds the upper bound, which
                // keeps the slider inside the allowed range.
                while (max > Integer.MIN_VALUE && max / (DOUBLE_MULTIPLIER * 1.0) > doubleMax) {
                    max--;
                }
                // Labels show the unscaled bounds to two decimals rather than the scaled integers.
                minValueString = new Formatter().format("%.2f", doubleMin).toString();
                maxValueString = new Formatter().format("%.2f", doubleMax).toString();
            } else {
                min *= DOUBLE_MULTIPLIER;
                max *= DOUBLE_MULTIPLIER;
            }
        } 
        // The slider starts at min; updateSliderAndTextField later moves it to the property's
        // value.
        fSlider = new MJSlider(min,max,min);
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        // Label keys are slider positions, so the scaled ends carry the text of the unscaled
        // bounds.
        labelTable.put(min, new JLabel(minValueString));
        labelTable.put(max, new MJLabel(maxValueString));
        if (max < Integer.MAX_VALUE) {
            fSlider.setPaintLabels(true);
            fSlider.setLabelTable(labelTable);
        }
    }

    private void updateSliderAndTextField(final Object value, final boolean isInit) {
                        
        // The conversion runs on the MATLAB thread and the EDT step then fills in both components.
        // For double bounds, doubleValue becomes the scaled slider position, so 2.5 with
        // multiplier 10 gives 25. For integer bounds, the string is rebuilt from the parsed
        // integer so the field shows it in integer form.
        new MatlabWorker() {
            double doubleValue = -1;
            public Object runOnMatlabThread() throws Exception {
                String strValue = MLNumberUtil.getString(false, value);
                if (isDoubleBound()) {
                    doubleValue = MLNumberUtil.getDouble(strValue);
                    doubleValue *= DOUBLE_MULTIPLIER;
                } else {
                    doubleValue = MLNumberUtil.getInteger(strValue);
                    strValue = MLNumberUtil.getString(false, doubleValue);
                }
                return strValue;
            }
            public void runOnAWTEventDispatchThread(Object result) {
                updateTextField((String) result);
                if (isInit && fTextField.getText().length() > 0) {
                    // Without setting the caret pos only the right most part of
                    // the string will be shown if the string has more characters
                    // than fit in the text field display area.
                    fTextField.setCaretPosition(0);
                }
                // The cast drops any fraction of the scaled value, so 25.7 becomes position 25.
                updateSlider((int) doubleValue);
            }
        }.start();
    }

    /**
     * Change listeners are detached while the value is set, so a programmatic move does not
     * trigger the listener from addSetListeners and send a set back to MATLAB.
     */
    private void updateSlider(int newValue) {
        ChangeListener[] changeListeners = fSlider.getChangeListeners();
        for (ChangeListener cl : changeListeners) { fSlider.removeChangeListener(cl); }
        
        fSlider.setValue(newValue);

        for (ChangeListener cl : changeListeners) { fSlider.addChangeListener(cl); }
    }

    /**
     * Action and focus listeners are detached around setText and re-added in their original order,
     * so updating the text does not submit it.
     */
    private void updateTextField(String valueText) {
        ActionListener[] al = fTextField.getActionListeners();
        for (ActionListener a : al) { fTextField.removeActionListener(a); }
        FocusListener[] fl = fTextField.getFocusListeners();
        for (FocusListener f : fl) { fTextField.removeFocusListener(f); }
        
        fTextField.setText(valueText);

        for (ActionListener a : al) { fTextField.addActionListener(a); }
        for (FocusListener f : fl) { fTextField.addFocusListener(f); }
    }
    
    private void addSetListeners() {
        // Pressing Enter and losing focus both submit the text as typed; PropertySetter converts
        // it for numeric properties.
        fTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                set(fTextField.getText(), fTextField);
            }
        });
        
        fTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                set(fTextField.getText(), fTextField);
            }
        });

        fSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // With multiplier 10, for example, position 25 becomes 2.5.
                double value = fSlider.getValue();   
                if (isDoubleBound()) {
                    value /= DOUBLE_MULTIPLIER;
                }
                // While the user drags, only the text field follows; MATLAB is set once the drag
                // ends.
                if (!fSlider.getValueIsAdjusting())
                    set(value, fSlider);
                
                String valueAsString = String.valueOf(value);
                if (!isDoubleBound()) {
                    valueAsString = String.valueOf((int) value);
                }
                // Going through updateTextField keeps this text change from firing the field's own
                // set.
                updateTextField(valueAsString);
            }
        });
    }
        
    private boolean isDoubleBound() {
        // Requires BoundedConstraintValues; any other constraint type fails the cast.
        return !((BoundedConstraintValues) getProperty().getConstraintValues()).isIntegerBound();
    }
}
