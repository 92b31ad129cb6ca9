package com.mathworks.project.impl.settingsui;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/* Stand-in for the host's deployment project framework (CustomRadioListWidget): a setting that is a list of
 * choices (the platforms an app runs on), one button a choice; the checked ones are its value. */
public class CustomRadioListWidget extends AbstractParamWidget<List<String>> {
    private final MJPanel fPanel = new MJPanel(new GridLayout(0, 1));
    private final List<MJCheckBox> fButtons = new ArrayList<MJCheckBox>();

    public CustomRadioListWidget(Collection<String> choices) {
        for (String choice : choices) {
            addButton(choice);
        }
    }

    private MJCheckBox addButton(String choice) {
        MJCheckBox button = new MJCheckBox(choice);
        button.setName(choice);
        button.addActionListener(e -> fireListeners());
        fButtons.add(button);
        fPanel.add(button);
        return button;
    }

    /** The choices become these (each chosen). */
    public void changeRadioButtonBehavior(Set<String> choices) {
        fButtons.clear();
        fPanel.removeAll();
        for (String choice : choices) {
            addButton(choice).setSelected(true);
        }
        fPanel.revalidate();
        fireListeners();
    }

    public void setData(List<String> data) {
        for (MJCheckBox button : fButtons) {
            button.setSelected(data != null && data.contains(button.getText()));
        }
    }

    public List<String> getData() {
        List<String> data = new ArrayList<String>();
        for (MJCheckBox button : fButtons) {
            if (button.isSelected()) {
                data.add(button.getText());
            }
        }
        return data;
    }

    public Component getComponent() {
        return fPanel;
    }
}
