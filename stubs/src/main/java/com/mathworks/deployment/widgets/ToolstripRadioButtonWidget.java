package com.mathworks.deployment.widgets;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSRadioButton;

import java.awt.Component;

import javax.swing.AbstractButton;

/* Stand-in for the host's deployment framework (not in any part): a yes/no setting as a toolstrip radio button,
 * which a button group joins to the other choices. */
public class ToolstripRadioButtonWidget extends AbstractParamWidget<Boolean> {
    private final TSRadioButton fButton;

    public ToolstripRadioButtonWidget(Param param, Project project, String text) {
        fButton = new TSRadioButton(text);
        if (param != null) {
            fButton.setName(param.getKey());
        }
        fButton.addItemListener(e -> fireListeners());
    }

    public AbstractButton getGroupableButton() {
        return fButton;
    }

    public TSComponent getToolstripComponent() {
        return fButton;
    }

    public void setData(Boolean data) {
        fButton.setSelected(Boolean.TRUE.equals(data));
    }

    public Boolean getData() {
        return fButton.isSelected();
    }

    public Component getComponent() {
        return fButton;
    }
}
