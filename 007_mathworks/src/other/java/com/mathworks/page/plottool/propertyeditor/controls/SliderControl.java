/*
 * Edits a numeric property with a horizontal integer slider, which by default runs from 0 to 100
 * and starts at its minimum. The slider position and the property value differ by fMultiplier.
 * setDisplayedValue divides the value by it to place the knob, and getDisplayedValue multiplies
 * the position by it and boxes the result to suit the property type. Once addEditStoppedSupport
 * has run, a change commits through propertyEditStopped whenever the slider is not mid-drag.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJSlider;

import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderControl extends PropertyControl {
    MJSlider fSlider = null;

    public SliderControl() {
        constructorHelper(0, 100);
    }

    public SliderControl(String propName,
        CellEditorListener cellListener, String uistringspath) {
        super(propName, cellListener);
        constructorHelper(0, 100);
        fSlider.setName(uistringspath + '.' + propName);
    }

    public SliderControl(String propName,
        CellEditorListener cellListener,
        int min, int max, String uistringspath) {
        super(propName, cellListener);
        constructorHelper(min, max);
        fSlider.setName(uistringspath + '.' + propName);
    }

    private void constructorHelper(int min, int max) {
        fSlider = new MJSlider(SwingConstants.HORIZONTAL, min, max, min);
        // Ticks are not painted, so this spacing has no visible effect unless painting is turned
        // on.
        fSlider.setMajorTickSpacing(10);
        fSlider.setPaintTicks(false);
        setCustomEditor(fSlider);
    }

    public String getName() {
        if (fSlider != null) {
            return fSlider.getName() + '.' + getClass().getSimpleName();
        } else {
            return null;
        }
    }

    /**
     * Scale from slider steps to property units. For example, 0.01 lets a 0 to 100 slider cover 0
     * to 1.
     */
    private float fMultiplier = 1.0f;
    public float getMultiplier() {
        return fMultiplier;
    }

    public void setMultiplier(float m) {
        // Zero is refused because setDisplayedValue divides by the multiplier.
        if (m != 0.0f) {
            fMultiplier = m;
        }
    }

    public void setDisplayedValue(Object val) {
        int n = 0;
        if (val == null) {
            n = 0;
        } else if (val instanceof Integer) {
            // The cast truncates toward zero: with a multiplier of 0.01, 0.567 gives 56.7 and the
            // knob goes to 56.
            n = (int)(((Integer) val).floatValue()/fMultiplier);
        } else if (val instanceof Float) {
            n = (int)(((Float) val).floatValue()/fMultiplier);
        } else if (val instanceof Double) {
            n = (int)(((Double) val).doubleValue()/fMultiplier);
        } else if (val == MIXED_VALUES) {
            n = 0;
        }
        fSlider.setValue(n);
    }

    public void addEditStoppedSupport() {
        fSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                boolean changing =
                    fSlider.getValueIsAdjusting();
                // Changes during a drag are skipped, so a drag commits once, at release. A
                // setValue from setDisplayedValue that moves the knob also arrives here as not
                // adjusting.
                if (changing  == false) {
                    propertyEditStopped();
                }
            }
        });
    }

    public Object getDisplayedValue() {
        float fval = fSlider.getValue() * fMultiplier;
        Number n = new Float(fval);
        // For a primitive class getName returns "double" or "int", and any other type keeps the
        // Float. For example, position 50 with multiplier 0.01 yields 0.5, which becomes 0 for an
        // int property.
        String classname = getPropertyType().getName();
        if (classname.equals("double")) {
            n = new Double(fval);
        } else if (classname.equals("int")) {
            n = new Integer((int) fval);
        }
        return n;
    }
}
