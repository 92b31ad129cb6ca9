package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.VarEnumData;
import com.mathworks.toolbox.distcomp.util.MatlabMvmWorker;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * <code>DynamicEnumView</code> is a <code>PropertyView</code> that provides an
 * enumeration of values where the enums are sourced by a callback mechanism.
 */
public class DynamicEnumView extends ConfigurablePropertyView {

    private final MJComboBox fComboBox;
    /**
     * The model built on line 46 reads this vector directly, so clearing and refilling it in
     * handleResponse changes what the drop-down lists.
     */
    private final Vector<Object> fValues;
    private final DynamicComboBoxModel fComboBoxModel;
    private final PopupMenuListener fPopupMenuListener;
    private Window fWindow;

    private final VarEnumData fEnumData;
    /**
     * This label is always item 0 of the combo box model, and selecting it unsets the property.
     */
    private static final String USE_DEFAULT = sRes.getString("ConfigurableView.Common.UseDefaultLabel");

    public DynamicEnumView(Property property, String propertyName) {
        super(property);
        fEnumData = (VarEnumData) property.getPropertyInfo().getConstraint().getAdditionalInputs();
        fValues = new Vector<>();
        fPopupMenuListener = new DynamicPopupMenuListener();
        fComboBoxModel = new DynamicComboBoxModel(fValues);
        fComboBox = createComboBox(fComboBoxModel, propertyName);
        // The listener that commits is already attached, but updateUI detaches it while selecting,
        // so showing the initial value does not write it back.
        updateUI(getProperty().getValue());
        addLine(fComboBox, 8);
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
        createSubtext();
    }

    private void createSubtext() {
        Iterator iterator = fEnumData.getMessageKeysIterator();
        while (iterator.hasNext()) {
            String subtextId = (String) iterator.next();
            createSubtextLine(subtextId);
        }
    }

    /**
     * A subtext id of "Bundle:key" reads key from that bundle in the resources package, and a bare
     * "key" reads it from RES_ui. For example "a:b:c" splits into three tokens and adds no line.
     */
    private void createSubtextLine(String subtextId) {
        String[] tokens = subtextId.split(":");
        String resourceBundleName = "com.mathworks.toolbox.distcomp.ui.resources.RES_ui";
        String resourceId = null;
        if (tokens.length == 2) {
            resourceBundleName = "com.mathworks.toolbox.distcomp.ui.resources." + tokens[0];
            resourceId = tokens[1];
        } else if (tokens.length == 1) {
            resourceId = tokens[0];
        } else {
            // this is bad. Un-parseable text found.
            // do not create the subtext object.
            return;
        }
        ResourceBundle bundle = ResourceBundle.getBundle(resourceBundleName);
        // A key missing from the bundle makes getString throw MissingResourceException, which
        // stops the constructor.
        String messageText = bundle.getString(resourceId);

        MJMultilineLabel subtextLabel = new MJMultilineLabel(messageText, true);
        // The label's width is capped at the combo box width so the text wraps under it.
        subtextLabel.setMaxWidth((int) fComboBox.getPreferredSize().getWidth());
        subtextLabel.setSize(subtextLabel.getPreferredSize());
        subtextLabel.setMinimumSize(subtextLabel.getPreferredSize());
        subtextLabel.setMaximumSize(subtextLabel.getPreferredSize());
        addLine(subtextLabel);
    }

    private MJComboBox createComboBox(final DynamicComboBoxModel comboBoxModel, String propertyName) {
        final MJComboBox comboBox = new MJComboBox(comboBoxModel);
        final int height = (int) comboBox.getPreferredSize().getHeight();
        comboBox.setMinimumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, height));
        comboBox.setMaximumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, height));
        comboBox.setSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, height));
        comboBox.setPreferredSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, height));

        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commitEdit();
            }
        });

        comboBox.addPopupMenuListener(fPopupMenuListener);
        comboBox.setName(propertyName);

        return comboBox;
    }

    @Override
    public void commitEdit() {
        final Property property = getProperty();
        if (fComboBox.getSelectedItem().equals(USE_DEFAULT)) {
            property.unsetValue();
        } else {
            // Every item other than USE_DEFAULT is an integer string from updateUI or
            // handleResponse, and it is turned back into the Double the property holds.
            property.setValue(Double.parseDouble((String) fComboBox.getSelectedItem()));
        }
    }

    @Override
    public void updateUI(Object value) {
        // The listeners are taken off so that selecting a value here does not call commitEdit and
        // write it back. The finally block puts them back even if selection throws.
        final ActionListener[] actionListeners = fComboBox.getActionListeners();
        for (ActionListener actionListener : actionListeners) {
            fComboBox.removeActionListener(actionListener);
        }
        try {
            if (value instanceof DefaultValue) {
                fComboBox.setSelectedItem(USE_DEFAULT);
            } else {
                assert value instanceof Double : "DynamicEnumView can only handle double values.";
                // The value is shown as the same integer text that handleResponse gives, so 1234.0
                // shows as "1234", and getIndexOf can match the two.
                String displayValue;
                displayValue = String.valueOf(((Double) value).intValue());
                if (fComboBoxModel.getIndexOf(displayValue) < 0) {
                    // It needs to be added to the list so that the model can select it.
                    fComboBoxModel.addElement(displayValue);
                }
                fComboBox.setSelectedItem(displayValue); 
            }
        } finally {
            for (ActionListener actionListener : actionListeners) {
                fComboBox.addActionListener(actionListener);
            }
        }
    }

    /**
     * A <code>ComboBoxModel</code> implementation that shows the "use default" entry
     * in front of the items that come from the MATLAB call that populates the dropdown.
     */
    private static class DynamicComboBoxModel extends DefaultComboBoxModel<Object> {
        /**
         * The model shows one more item than the vector holds and shifts every index by one. For
         * example, with values ["2", "4"] the list is [USE_DEFAULT, "2", "4"] and getIndexOf("4")
         * returns 2.
         */
        private DynamicComboBoxModel(Vector<Object> values) {
            super(values);
        }

        @Override
        public Object getElementAt(int idx) {
            if (idx == 0) {
                return USE_DEFAULT;
            }
            return super.getElementAt(idx - 1);
        }

        @Override
        public int getSize() {
            return super.getSize() + 1;
        }

        @Override
        public int getIndexOf(Object o) {
            if (USE_DEFAULT.equals(o)) {
                return 0;
            }
            final int ret = super.getIndexOf(o);
            if (ret < 0) {
                return ret;
            } else {
                return ret + 1;
            }
        }
    }

    /**
     * Listens for when the <code>MJComboBox</code> drop-down menu is about to be made visible,
     * and pre-populate the combo-box items before that happens. Then, it allows the MJC to show the
     * popup only when the MATLAB computation is over.
     */
    private class DynamicPopupMenuListener implements PopupMenuListener {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
            // Hide the popup
            fComboBox.removePopupMenuListener(fPopupMenuListener);
            fComboBox.setEnabled(false);
            // The popup is not yet on screen while this event runs, so hiding it is deferred until
            // after it appears.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fComboBox.hidePopup();
                }
            });

            // Make the useful parts of the UI not clickable.
            if (fWindow == null) {
                // We initialize it lazily.
                fWindow = SwingUtilities.getWindowAncestor(fComboBox);
            }
            // The wait cursor is reset in postEvaluationCallback, which runs whether the worker
            // succeeds or fails.
            fWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The function's single output is expected to be a double array, which handleResponse
            // checks.
            new DynamicValuesProvider(fEnumData.getMatlabFunctionName()).withOutputCount(1).start();
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
        }
    }

    /**
     * Populates the dropdown list when it is clicked and keeps track of what
     * was previously selected before the list is updated.
     */
    private class DynamicValuesProvider extends MatlabMvmWorker<Object> {

        private DynamicValuesProvider(String matlabFunctionName) {
            super(matlabFunctionName);
        }

        @Override
        protected void handleResponse(Object response) {
            assert response instanceof double[] : "The output of " + getFunctionName() +
                " should be an array of double values";

            // Get the previously-selected value.
            double[] rawValues = (double[]) response;
            final Object previouslySelectedValue = fComboBoxModel.getSelectedItem();

            // Update the values in the drop-down.
            fValues.clear();
            for (double rawVal : rawValues) {
                // The cast truncates, so 3.9 is listed as "3".
                fValues.add(String.valueOf((int) rawVal));
            }

            // Restore the previous selection, or fall back to the default if it is no longer available.
            if (fComboBoxModel.getIndexOf(previouslySelectedValue) < 0) {
                fComboBox.getModel().setSelectedItem(USE_DEFAULT);
            } else {
                fComboBox.getModel().setSelectedItem(previouslySelectedValue);
            }
            postEvaluationCallback();
        }

        /**
         * Errors and cancellation both skip updating the list but still restore the UI.
         */
        @Override
        protected void handleException(Exception e, boolean cancelled) {
            // Ignore the error and restore the UI.
            postEvaluationCallback();
        }

        private void postEvaluationCallback() {
            // Before we make the popup visible, see if the combo box is still visible.
            // The handle may have changed.
            if (fComboBox.isShowing()) {
                fComboBox.updateUI();
                fComboBox.showPopup();
            }
            fComboBox.setEnabled(true);
            fComboBox.addPopupMenuListener(fPopupMenuListener);
            // fWindow was set in popupMenuWillBecomeVisible before the worker started.
            fWindow.setCursor(Cursor.getDefaultCursor());
            fWindow.toFront();
        }

    }
}
