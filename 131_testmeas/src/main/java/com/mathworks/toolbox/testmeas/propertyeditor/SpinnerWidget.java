/*
 * Edits a numeric property with a spinner that has no bounds. Every spinner change is sent to
 * MATLAB through Widget.set, and values coming back from the Property are shown with that listener
 * detached, so they are not sent again. A double array value is reduced to its first element, both
 * when the spinner is built and when a value is displayed.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJSpinner;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpinnerWidget extends Widget {
    private MJSpinner fSpinner;
    /**
     * Kept so that displayValue can detach and re-attach exactly this listener.
     */
    private ChangeListener fSpinnerChangeListener;

    public SpinnerWidget(Object mlObject, Property property) {
        super(mlObject, property);
    }

    public void addContent(TMAbstractStyleGuideJPanel contentPane) {
        Object current = getProperty().getValue();
        Number value = (Number) (current instanceof double[] ? ((double[]) current)[0] : current);
        // No minimum or maximum, step 1. The property's current value must be a Number or a
        // double array, of which only the first element is used.
        SpinnerNumberModel model = new SpinnerNumberModel(value, null, null, 1);

        fSpinner = new MJSpinner(model);
        if (fSpinner.getEditor() instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) fSpinner.getEditor()).getTextField().setColumns(UIConstants.SPINNER_WIDTH);
        }
        // Each value change sends a set to MATLAB, whose read-back then returns through
        // displayValue.
        fSpinnerChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                set(fSpinner.getValue(), fSpinner);
            }
        };
        fSpinner.addChangeListener(fSpinnerChangeListener);
        contentPane.addLine(new JComponent[][] {{fSpinner, null}}, 0, 1);
    }

    public void displayValue(Object value) {
        // A property change can arrive before addContent has built the spinner; in that case it is
        // ignored.
        if (fSpinner == null) {
            return;
        }
        fSpinner.removeChangeListener(fSpinnerChangeListener);
        Object v = value;
        if (value instanceof double[]) {
            v = ((double[]) value)[0];
        }
        fSpinner.setValue(v);
        fSpinner.addChangeListener(fSpinnerChangeListener);
    }

    /**
     * Must follow addContent, which creates the spinner; Widget.getWidget keeps that order.
     */
    public void enableWidget(boolean isEnabled) {
        fSpinner.setEnabled(isEnabled);
    }

    public void cleanup() {
        if (fSpinner == null) {
            return;
        }
        for (ChangeListener cl : fSpinner.getChangeListeners()) {
            fSpinner.removeChangeListener(cl);
        }
    }
}
