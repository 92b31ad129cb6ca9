package com.mathworks.deployment.widgets;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.toolstrip.components.AcceptsMnemonic;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSTextField;

import java.awt.Component;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/* Stand-in for the host's deployment framework (not in any part): a text setting as a toolstrip text field; its
 * mnemonic moves the focus to it. */
public class ToolstripTextFieldWidget extends AbstractParamWidget<String> {
    private final TextField fField = new TextField();

    /** The toolstrip field, which takes a mnemonic. */
    public static class TextField extends TSTextField implements AcceptsMnemonic {
        public String getMnemonic() {
            return getFocusAccelerator() == '\0' ? null : String.valueOf(getFocusAccelerator());
        }

        public void setMnemonic(String mnemonic) {
            setFocusAccelerator(mnemonic == null || mnemonic.isEmpty() ? '\0' : mnemonic.charAt(0));
        }
    }

    public ToolstripTextFieldWidget(Param param, Project project) {
        if (param != null) {
            fField.setName(param.getKey());
        }
        fField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireListeners();
            }

            public void removeUpdate(DocumentEvent e) {
                fireListeners();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public TextField getToolstripTextField() {
        return fField;
    }

    public TSComponent getToolstripComponent() {
        return fField;
    }

    public void setData(String data) {
        fField.setText(data == null ? "" : data);
    }

    public String getData() {
        return fField.getText();
    }

    public Component getComponent() {
        return fField;
    }
}
