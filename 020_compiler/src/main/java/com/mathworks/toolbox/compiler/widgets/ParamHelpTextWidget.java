/*
 * Shows a parameter's help text in a read-only, line-wrapping text area with a ">>" prefix, and
 * writes each value passed to setData into the project configuration under the parameter's key.
 */
package com.mathworks.toolbox.compiler.widgets;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * This class implements the parameter help text widget.
 */
public class ParamHelpTextWidget extends AbstractParamWidget<String> {

    private final MJTextArea fHelpTextField;

    private Project fProject;
    private Param fHelpTextParam;

    public ParamHelpTextWidget(Param helpText, Project project) {
        this.fHelpTextField = new MJTextArea();

        this.fProject = project;
        this.fHelpTextParam = helpText;

        fHelpTextField.setEditable(false);
        fHelpTextField.setLineWrap(true);
    }

    @Override
    public void setData(String data) {
        // For data "myapp -h" the area shows ">>myapp -h" while the configuration stores "myapp
        // -h".
        String cmdString = ">>";
        fHelpTextField.setText(cmdString + data);

        // The configuration is fetched from the project on every call.
        Configuration config = fProject.getConfiguration();
        config.setParamAsString(fHelpTextParam.getKey(), data);
    }

    @Override
    public String getData() {
        // Returns the shown text including the ">>" prefix, so it differs from the value setData
        // received.
        return fHelpTextField.getText();
    }

    @Override
    public Component getComponent() {
        return fHelpTextField;
    }

    public JTextComponent getField() {
        return fHelpTextField;
    }

    /**
     * Enables/disables the text field
     */
    public void setEnabled(boolean enable) {
        fHelpTextField.setEnabled(enable);
    }
}
