package com.mathworks.deployment.widgets;

import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/* Stand-in for the host's deployment framework (not in any part): the support packages that the file analysis
 * found the app to need, each a check box; the checked ones are the setting's value. The installer options panel
 * shows while there is a package to choose. */
public class SupportPackageWidget extends AbstractParamWidget<List<String>> {
    private final JPanel fPanel = new JPanel();
    private final Map<String, JCheckBox> fBoxes = new LinkedHashMap<String, JCheckBox>();
    private final TwistOpenPanel fOptionsPanel;

    public SupportPackageWidget(Param param, Project project, ParamWidget installNotes, TwistOpenPanel optionsPanel) {
        fOptionsPanel = optionsPanel;
        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
        if (param != null) {
            fPanel.setName(param.getKey());
        }
    }

    /** Shows the packages found, keeping the choice of those still there. */
    public void updatePackageList(Map<String, SupportPackageData> packages) {
        List<String> chosen = getData();
        fBoxes.clear();
        fPanel.removeAll();
        for (SupportPackageData data : packages.values()) {
            JCheckBox box = new JCheckBox(data.getName(), chosen.contains(data.getName()) || data.getEnabled());
            box.addItemListener(e -> fireListeners());
            fBoxes.put(data.getName(), box);
            fPanel.add(box);
        }
        if (fOptionsPanel != null) {
            fOptionsPanel.setVisible(!fBoxes.isEmpty());
        }
        fPanel.revalidate();
        fPanel.repaint();
    }

    public void setData(List<String> names) {
        for (Map.Entry<String, JCheckBox> entry : fBoxes.entrySet()) {
            entry.getValue().setSelected(names != null && names.contains(entry.getKey()));
        }
    }

    public List<String> getData() {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, JCheckBox> entry : fBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    public Component getComponent() {
        return fPanel;
    }
}
