package com.mathworks.deployment.widgets;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.toolstrip.components.TSList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

/* Stand-in for the host's deployment framework (not in any part): a setting of several options as a toolstrip
 * list; the chosen option's key is the setting's value. */
public class ToolstripListWidget extends AbstractParamWidget<String> {
    private final DefaultListModel<String> fModel = new DefaultListModel<String>();
    private final TSList fList = new TSList(fModel);
    private final List<String> fKeys = new ArrayList<String>();

    public ToolstripListWidget(Param param, Project project) {
        fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Map<String, String> options = param == null ? null : param.getOptions();
        if (options != null) {
            for (Map.Entry<String, String> option : options.entrySet()) {
                fKeys.add(option.getKey());
                fModel.addElement(option.getValue());
            }
        }
        if (param != null) {
            fList.setName(param.getKey());
        }
        fList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                fireListeners();
            }
        });
    }

    public void setData(String data) {
        int index = fKeys.indexOf(data);
        if (index < 0) {
            fList.clearSelection();
        } else {
            fList.setSelectedIndex(index);
        }
    }

    /** The chosen option's key, or null where none is chosen. */
    public String getData() {
        int index = fList.getSelectedIndex();
        return index < 0 ? null : fKeys.get(index);
    }

    public Component getComponent() {
        return fList;
    }
}
