package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

public class TextFieldWidget extends Widget {
    /**
     * Created with the widget, so displayValue and cleanup can run before addContent.
     */
    MJTextField fTextField = new MJTextField();

    public TextFieldWidget(Object matlabObj, Property property) {
        super(matlabObj, property);
    }

    public void addContent(TMAbstractStyleGuideJPanel contentPane) {
        fTextField.setColumns(UIConstants.TEXT_FIELD_WIDTH);
        updateTextField(getProperty().getValue(), true);

        // Both Enter and focus loss send the text as typed; PropertySetter does any numeric
        // conversion.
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

        contentPane.addLine(new JComponent[][] {{fTextField, null}}, 0, 1);
    }

    public void displayValue(Object value) {
        // Listeners stay attached here, since setText fires neither action nor focus events.
        updateTextField(value, false);
    }

    public void enableWidget(boolean isEnabled) {
        fTextField.setEnabled(isEnabled);
    }

    public void cleanup() {
        for(ActionListener al : fTextField.getActionListeners()) {
            fTextField.removeActionListener(al);
        }
        for(FocusListener fl : fTextField.getFocusListeners()) {
            fTextField.removeFocusListener(fl);
        }
    }
    
    /**
     * Strings are shown directly on the calling thread. Other values are converted on the MATLAB
     * thread, in matrix form when the property is a matrix, and shown later on the event dispatch
     * thread.
     */
    private void updateTextField(final Object value, final boolean moveCaretToStart) {
        if (value instanceof String) {
            fTextField.setText(String.valueOf(value));
            if (fTextField.getText().length() > 0 && moveCaretToStart) {
                // Without setting the caret pos at the beginning, only the right
                // most part of the string will be shown if the string has more
                // characters than fit in the text field display area.
                fTextField.setCaretPosition(0);
            }
        } else {
            new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception {
                    return MLNumberUtil.getString(getProperty().isMatrix(), value);
                }
                public void runOnAWTEventDispatchThread(Object result) {
                    fTextField.setText((String) result);
                    if (fTextField.getText().length() > 0 && moveCaretToStart) {
                        // Without setting the caret pos at the beginning, only the right
                        // most part of the string will be shown if the string has more
                        // characters than fit in the text field display area.
                        fTextField.setCaretPosition(0);
                    }
                }
            }.start();
        }
    }
}
