package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * This class defines an MJTextField UI component
 * that is present in the property panel of the property editor.
 */
public class TextFieldWidget extends Widget {
    private MJTextField fTextField; // MATLAB text field UI
    
    /**
     * Constructor for the TextFieldWidget.
     * @param propertySetter the IPropertySetter associated with the property editor
     * @param property the property shown by this widget
     */
    public TextFieldWidget(IPropertySetter propertySetter, Property property) {
        super(propertySetter, property);
        // The field is created in the constructor, so getTextField() is non-null even before
        // addContent runs.
        fTextField = new MJTextField();
        fTextField.setName(property.getName() + "textfield");
    }

    /**
     * Adds a text field UI to the property panel, using a single column of the UI grid
     * @param propertyPanel the UI component to which the widget will be added
     */
    @Override
    public void addContent(TMAbstractStyleGuideJPanel propertyPanel) {
       fTextField.setColumns(UIConstants.TEXT_FIELD_WIDTH);
       Dimension dim = fTextField.getMinimumSize();
       // The layout may shrink the field to 30 pixels wide but no further.
       dim.width = 30;
       fTextField.setMinimumSize(dim);
       Object initValue = getProperty().getValue();
        // The caret moves to the start so the beginning of a long initial value is visible. Later
        // updates keep the caret where it is.
        updateTextField(initValue, true);
        propertyPanel.addLine(new JComponent[][] {{fTextField, null}}, 0, 1);
        // A read-only field can still be typed into, but the text never reaches the property.
        if (getProperty().getReadStauts() == ReadStatus.READ_ONLY) {
            // If the property is READ_ONLY, no listeners are added, so
            // edits are never applied to the property
            return;
        }
        // Enter and losing focus both apply the text. One edit followed by leaving the field can
        // send the same text twice.
        fTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                set(fTextField.getText(), fTextField);
            }
        });
        fTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                set(fTextField.getText(), fTextField);
            }            
        });
    }

    /**
     * Updates the text field with the latest property value
     */
    @Override
    public void displayValue(Object value) {
        updateTextField(value, false);
    }

    /**
     * Enables or disables the text field.
     */
    @Override
    public void enableWidget(boolean enable) {
        fTextField.setEnabled(enable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() {
        // These loops remove every action and focus listener on the field, not only the two added
        // in addContent.
        for (ActionListener listener : fTextField.getActionListeners()) {
            fTextField.removeActionListener(listener);
        }
        for (FocusListener listener : fTextField.getFocusListeners()) {
            fTextField.removeFocusListener(listener);
        }      
    }
    
    /**
     * Updates the text field
     * @param value Object containing the property value (could contain a single value,
     * or can contain an array of values) 
     * @param needToSetCaret boolean that determines whether or not the caret
     * is moved to the start of the text
     */
    protected void updateTextField(Object value, final boolean needToSetCaret) {   
        // Non numerical property value doesn't need the MATLAB worker to get the text
        if (value instanceof String) {
            // String values are shown directly, without a trip to the MATLAB thread.
            fTextField.setText(String.valueOf(value));
            if (fTextField.getText().length() > 0 && needToSetCaret) {
                fTextField.setCaretPosition(0);
            }
        } else {
            // Non-String values are formatted on the MATLAB thread. The text is set later on the
            // EDT, so the field keeps its previous text until then.
            final Object finalValue = value;
            new MatlabWorker() {
                @Override
                public Object runOnMatlabThread() throws Exception {
                    // isMatrix is read when the worker runs, not when updateTextField was called.
                    return MLNumberUtil.getString(getProperty().isMatrix(), finalValue);
                }
                @Override
                public void runOnAWTEventDispatchThread(Object evtThdResult) {
                    fTextField.setText((String) evtThdResult);
                    // The caret is checked again because the text only arrives now, after the
                    // asynchronous formatting.
                    if (fTextField.getText().length() > 0 && needToSetCaret) {
                        fTextField.setCaretPosition(0);
                    }
                }
            }.start();
        }
    }

    protected MJTextField getTextField() {
        return fTextField;
    }
}
