package com.mathworks.project.impl.settingsui;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;

import java.awt.Component;

import javax.swing.JCheckBox;

/* Stand-in for the host's deployment project framework (BooleanWidget): the check box of a yes/no setting, with the
 * setting's name as its text unless the label stands outside it. */
public class BooleanWidget extends AbstractParamWidget<Boolean> {
    private final JCheckBox fCheckBox = new JCheckBox();
    private final boolean fExternalLabel;

    public BooleanWidget(Param param, Project project, boolean externalLabel) {
        fExternalLabel = externalLabel;
        if (param != null) {
            fCheckBox.setName(param.getKey());
            if (!externalLabel) {
                fCheckBox.setText(param.getName());
            }
        }
        fCheckBox.addItemListener(e -> fireListeners());
    }

    @Override
    public boolean isExternalLabelRequired() {
        return fExternalLabel;
    }

    public void setData(Boolean data) {
        fCheckBox.setSelected(Boolean.TRUE.equals(data));
    }

    public Boolean getData() {
        return fCheckBox.isSelected();
    }

    public Component getComponent() {
        return fCheckBox;
    }
}
