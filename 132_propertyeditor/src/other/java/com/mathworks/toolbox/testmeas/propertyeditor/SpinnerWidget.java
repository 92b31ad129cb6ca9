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
 * This class defines an MJSpinner UI component. The numeric property value
 * can be modified with the provided spinner, which steps by 1 and has no
 * lower or upper bound.
 */
public class SpinnerWidget extends Widget {
    private MJSpinner fSpinner; // spinner UI
    private ChangeListener fSpinnerChangeListener; // allows the property value
                                                   // to update when the
                                                   // spinner arrows are clicked
                                                   // or value changes at all

    /**
     * Constructor for the SpinnerWidget.
     * @param propertySetter the IPropertySetter associated with the property
     * editor
     * @param property the property shown by this widget
     */
    public SpinnerWidget(IPropertySetter propertySetter, Property property) {
        super(propertySetter, property);
    }

    /**
     * Adds the spinner UI component to the property editor
     */
    @Override
    public void addContent(TMAbstractStyleGuideJPanel propertyPanel) {
        Property property = getProperty();
        Object initValue = property.getValue();
        if (initValue instanceof double[]) {
            initValue = ((double[]) initValue)[0];
        }
        // The value must be a non-null Number. A String, such as the default "", throws
        // ClassCastException here. A null value is rejected by SpinnerNumberModel.
        Number value = (Number) initValue;
        SpinnerNumberModel snmModel = new SpinnerNumberModel(
            value, null, null, 1);
        fSpinner = new MJSpinner(snmModel);
        fSpinner.setName(property.getName() + "spinner");
        if (fSpinner.getEditor() instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) fSpinner.getEditor()).getTextField().setColumns(
                10);
        }
        // The combo box is created only to borrow its height, so spinner rows match combo box
        // rows.
        MJComboBox box = new MJComboBox();
        fSpinner.setPreferredSize(new Dimension(fSpinner.getPreferredSize().width, box
                .getPreferredSize().height));
        // Every model change calls set, including changes made by displayValue unless the listener
        // is detached first.
        fSpinnerChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                set(fSpinner.getValue(), fSpinner);
            }
        };
        fSpinner.addChangeListener(fSpinnerChangeListener);
        propertyPanel.addLine(new JComponent[][] {{fSpinner, null}}, 0, 1);
    }

    /**
     * Displays the property value on the spinner
     */
    @Override
    public void displayValue(Object value) {
        // Remove listener before value of spinner is being updated, since the value
        // will trigger a state change event.
        fSpinner.removeChangeListener(fSpinnerChangeListener);
        Object finalValue = (Object) value;
        // Only the first element of an array is shown. An empty array throws
        // ArrayIndexOutOfBoundsException.
        if (value instanceof double[]) {
            double[] values = (double[]) value;
            finalValue = values[0];
        }
        // SpinnerNumberModel rejects a non-Number value with IllegalArgumentException.
        fSpinner.setValue(finalValue);
        // Restore the listener for user interaction-based value changes.
        fSpinner.addChangeListener(fSpinnerChangeListener);
    }

    /**
     * Enables or disables the spinner.
     */
    @Override
    public void enableWidget(boolean enable) {
        fSpinner.setEnabled(enable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() {
        // This also removes the listener JSpinner.DefaultEditor registers on the spinner. After
        // cleanup the text field stops following the model.
        for (ChangeListener listener : fSpinner.getChangeListeners()) {
            fSpinner.removeChangeListener(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<Component> getComponents(Container parent) {
        List<Component> list = new ArrayList<Component>();
        // With the default editor, the editable text field is returned rather than the spinner
        // that wraps it.
        if (fSpinner.getEditor() instanceof JSpinner.DefaultEditor) {
            list.add(((JSpinner.DefaultEditor) fSpinner.getEditor()).getTextField());
        } else {
            list.add(fSpinner);
        }
        return list;
    }

}
