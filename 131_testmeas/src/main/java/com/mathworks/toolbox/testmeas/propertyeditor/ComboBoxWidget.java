/*
 * Edits an enumeration-constrained property with a combo box. addContent fills the box with every
 * constant and selects the current value before attaching the listener that sends user choices
 * through set(). displayValue changes the selection from the model side with the listeners
 * detached, and cleanup detaches them for good.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ComboBoxWidget extends Widget {

    MJComboBox fComboBox = new MJComboBox();

    public ComboBoxWidget(final Object mlObject, final Property property) {
        super(mlObject, property);
    }

    @Override
    public void addContent(TMAbstractStyleGuideJPanel propertyContainer) {
        // The property's constraint values must be EnumConstraintValues; any other type fails this
        // cast with ClassCastException.
        EnumConstraintValues constraintInfo = (EnumConstraintValues) getProperty().getConstraintValues();
        for (String enu : constraintInfo.getAllConstants()) {
            fComboBox.addItem(enu);
        }
        assert constraintInfo.isValid(getProperty().getValue()) : "This current value must be contained in the enumeration.";
        fComboBox.setSelectedItem(getProperty().getValue());
        // The listener is attached only after the initial selection, so filling and selecting the
        // box does not call set().
        fComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                set(fComboBox.getSelectedItem(), fComboBox);
            }
        });
        propertyContainer.addLine(new JComponent[][]{{fComboBox, null}}, 0, 1);
    }

    @Override
    public void cleanup() {
        // The detached listeners are not kept, so the box stops sending changes after cleanup.
        removeActionListeners();
    }

    @Override
    public void displayValue(Object value) {
        assert (value instanceof String) : "Value in a combo box should be a string";
        EnumConstraintValues constraintInfo = (EnumConstraintValues) getProperty().getConstraintValues();
        assert constraintInfo.isValid(value) : "This string is not a valid value for the combo.";
        // We need to temporarily remove all the listeners,
        // because changing the combo box selection
        // will trigger a set(), causing an MATLAB property
        // change. Without the listeners removed, an
        // infinite callback happen!!!
        ActionListener[] listeners = removeActionListeners();
        fComboBox.setSelectedItem(value);
        // Restore the listeners.
        for (ActionListener listener : listeners) {
            fComboBox.addActionListener(listener);
        }
    }

    /**
     * Returns the detached listeners in their original order so displayValue can reattach them; an
     * empty array means nothing was attached.
     */
    private ActionListener[] removeActionListeners() {
        ActionListener[] listeners = fComboBox.getActionListeners();
        for (final ActionListener listener : listeners) {
            fComboBox.removeActionListener(listener);
        }
        return listeners;
    }

    @Override
    public void enableWidget(boolean isEnabled) {
        fComboBox.setEnabled(isEnabled);
    }
}
