package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.VarEnumData;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class handles the query for values of an enumeration property whose valid values
 * are returned by a MATLAB function each time the combo box popup is opened.
 */
public class DynamicEnumView extends ConfigurablePropertyView {
    
    private final MJComboBox           fComboBox;
    private       Window               fWindow;
    private final Vector< Object >     fValues;
    private final DynamicComboBoxModel fComboBoxModel;

    private final PopupMenuListener    fPopupMenuListener;
    private final VarEnumData          fEnumData;
    
    private static final String USE_DEFAULT = sRes.getString("ConfigurableView.Common.UseDefaultLabel");

    public DynamicEnumView(Property property, String name) {
        super(property);

        // Enum data must have been specified to be able to fire
        // a matlab query to update the number of enum values at runtime.
        fEnumData = (VarEnumData)property.getPropertyInfo().getConstraint().getAdditionalInputs();

        fValues           = new Vector< Object >();
        fPopupMenuListener   = new DynamicPopupMenuListener();
        // The model wraps fValues. handleResponse refills fValues in place, so the combo shows the
        // use-default entry plus the last query's values.
        fComboBoxModel    = new DynamicComboBoxModel(fValues);
        fComboBox         = createComboBox(fComboBoxModel, name);

        // Runs after the combo exists. A saved value not yet listed is added to the model, so it
        // shows before any query has run.
        updateUI(getProperty().getValue());
        addLine(fComboBox, 8);
        
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }

        createSubtext();
    }
    

    private void createSubtext() {
        for (String subText : fEnumData.getTranslatedMessages()) {
            createSubtextLine(subText);
        }
    }


    private void createSubtextLine(String subText) {
        final MJMultilineLabel label = new MJMultilineLabel(subText, true);

        // Subtext labels wrap at the combo box width so they line up with it.
        label.setMaxWidth((int) fComboBox.getPreferredSize().getWidth());
        label.setSize(label.getPreferredSize());
        label.setMinimumSize(label.getPreferredSize());
        label.setMaximumSize(label.getPreferredSize());

        addLine(label);
    }


    private MJComboBox createComboBox(final DynamicComboBoxModel comboBoxModel, String name) {
        final MJComboBox combo = new MJComboBox(comboBoxModel);
        int comboHeight = (int)combo.getPreferredSize().getHeight();

        combo.setMinimumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH,comboHeight));
        combo.setMaximumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH,comboHeight));
        combo.setSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH,comboHeight));
        combo.setPreferredSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH,comboHeight));

        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                commitEdit();
            }
        });

        combo.addPopupMenuListener(fPopupMenuListener);

        combo.setName(name); // For testing.

        return combo;
    }

    /**
     * The use-default entry unsets the property. Any other entry is a numeric string written by
     * updateUI or handleResponse, and it is stored as a Double.
     */
    public void commitEdit() {
        Property prop = getProperty();

        if (fComboBox.getSelectedItem().equals(USE_DEFAULT)) {
            prop.unsetValue();
        } else {
            prop.setValue(Double.parseDouble((String)fComboBox.getSelectedItem()));
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.ui.widget.ConfigurablePropertyView#updateUI(java.lang.Object)
     */
    @Override
    public void updateUI(Object value) {
        ActionListener[] listeners = fComboBox.getActionListeners();
        // Vetoable changes are not supported so remove and re-add the ActionListeners in
        // order to ignore the temporary change in selected item
        for(ActionListener listener : listeners){
            fComboBox.removeActionListener(listener);
        }
        try {
            if (value instanceof DefaultValue) {
                fComboBox.setSelectedItem(USE_DEFAULT);
            } else {
                assert (value instanceof Double) : "DynamicEnumView can only handle double values.";
                // The same integer text that handleResponse builds with String.valueOf((int) val),
                // so 4.0 becomes "4" and 1200.0 becomes "1200".
                final String text = String.valueOf(((Double) value).intValue());
                // A value the model does not yet list is appended so that it can be selected.
                if (fComboBoxModel.getIndexOf(text) < 0) {
                    fComboBoxModel.addElement(text);
                }
                fComboBox.setSelectedItem(text);
            }
        } finally {
            // Restored in finally so that a failed selection cannot leave the combo without its
            // commit listener.
            for(ActionListener listener : listeners){
                fComboBox.addActionListener(listener);
            }
        }
    }

    /**
     * Puts a synthetic use-default entry at index 0 that is not stored in the vector, and shifts
     * every other index by one. For example, with values ["2","4"], getSize is 3 and
     * getElementAt(2) is "4".
     */
    private static class DynamicComboBoxModel extends DefaultComboBoxModel< Object > {
        private DynamicComboBoxModel( Vector< Object > values ) {
            super(values);
        }

        @Override
        public Object getElementAt( int index ) {
            if (index == 0) {
                return USE_DEFAULT;
            }
            // If the desired combo item is not the first
            // forward the index in the delegate combo model (super).
            return super.getElementAt(index - 1);
        }

        public int getSize() {
            return super.getSize() + 1;
        }

        @Override
        public int getIndexOf( Object anObject ) {
            int defaultIndex = 0;
            if (USE_DEFAULT.equals(anObject)) {
                return defaultIndex;
            } else {
                int delegateIndex = super.getIndexOf(anObject);
                // A negative result (not found) passes through unchanged. A found index is shifted
                // past the use-default entry.
                return delegateIndex < 0 ? delegateIndex : delegateIndex + 1;
            }
        }
    }

    /**
     * This class is responsible for evaluating, in a separate thread, the matlab function which
     * return the valid combo box values for a combo box.
     */
    private class DynamicValuesProvider extends FevalMatlabCmd< Object > {

        private DynamicValuesProvider( String functionName ) {
            super(functionName);
        }

        private final ResultHandler<Object> fResultHandler = new ResultHandler<Object>() {
            
            // On error the value list and the selection are left as they were, and only the UI is
            // given back.
            @Override
            protected void handleException( Exception e, boolean b ) {
                // Just suppress errors
                // Do not undo user choice, just return to the editor
                postEvaluationCallback();
            }
            
            @Override
            protected void handleResponse(Object result) {
                assert (result instanceof double[]) : "The output of " + getFunctionName()
                        + " should be an array of double values";
                double[] data = (double[]) result;
                // The selection is read before fValues is cleared. Values are truncated to integer
                // strings, so 3.7 gives "3".
                Object currentValue = fComboBoxModel.getSelectedItem();
                fValues.clear();
                for (double val : data) {
                    fValues.add(String.valueOf((int)val));
                }
                if (fComboBoxModel.getIndexOf(currentValue) < 0) {
                    // The previous selection is no longer a valid value
                    fComboBox.getModel().setSelectedItem(USE_DEFAULT);
                } else {
                    fComboBox.getModel().setSelectedItem(currentValue);
                }

                // Give the UI back
                postEvaluationCallback();
            }
        };
        
        @Override
        public FutureResult< Object > runAsync() {
            return runAsync(fResultHandler);
        }

        /**
         * Reverses what popupMenuWillBecomeVisible set up; the popup is shown again only while the
         * combo is showing. The listener is re-added after showPopup so that reopening does not
         * start another query. The cursor is reset in every case.
         */
        private void postEvaluationCallback() {
            if (fComboBox.isShowing()) {
                fComboBox.updateUI();
                fComboBox.showPopup();
            }
            fComboBox.setEnabled(true);
            fComboBox.addPopupMenuListener(fPopupMenuListener);

            fWindow.setCursor(Cursor.getDefaultCursor());
            fWindow.toFront();
        }
    }

    private class DynamicPopupMenuListener implements PopupMenuListener {
        /**
         * Every opening of the popup runs the MATLAB function again. The popup is closed, the
         * combo disabled and the window given a wait cursor until postEvaluationCallback undoes
         * these.
         */
        public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {
            // Block the popup so the user cannot see that popup is disappearing
            fComboBox.removePopupMenuListener(fPopupMenuListener);
            fComboBox.setEnabled(false);

            // Post event to us
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fComboBox.hidePopup();
                }
            });

            // Block the window
            if (fWindow == null) {
                fWindow = SwingUtilities.getWindowAncestor(fComboBox);
            }
            fWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            DynamicValuesProvider matlabCommand = new DynamicValuesProvider(fEnumData.getMatlabFunctionName());
            // The function must return exactly one output, an array of doubles.
            matlabCommand.withOutputCount(1);
            matlabCommand.runAsync();
        }

        public void popupMenuCanceled( PopupMenuEvent e ) {
        }

        public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {
        }
    }
}
