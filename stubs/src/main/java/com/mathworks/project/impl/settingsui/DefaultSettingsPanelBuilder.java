package com.mathworks.project.impl.settingsui;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/**
 * Stand-in for the host's deployment project framework (DefaultSettingsPanelBuilder): lays the
 * settings out one under another, each with its label, a category as a titled group, in a
 * scroll pane when asked. Called members only.
 */
public class DefaultSettingsPanelBuilder implements SettingsPanelBuilder {
    private final javax.swing.JComponent fComponent;
    private final javax.swing.JPanel fPanel = newColumn();
    private javax.swing.JPanel fCurrent = fPanel;
    private String fCategoryName;

    public DefaultSettingsPanelBuilder(boolean scroll) {
        fComponent = scroll ? new javax.swing.JScrollPane(fPanel) : fPanel;
    }

    public DefaultSettingsPanelBuilder() {
        this(false);
    }

    private static javax.swing.JPanel newColumn() {
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        return panel;
    }

    public void startCategory(String name) {
        fCategoryName = name;
        fCurrent = newColumn();
        fCurrent.setBorder(javax.swing.BorderFactory.createTitledBorder(name));
        fPanel.add(fCurrent);
    }

    public String getCurrentCategoryName() {
        return fCategoryName;
    }

    public void endCategory() {
        fCategoryName = null;
        fCurrent = fPanel;
    }

    public void addComponent(SettingComponentDefinition setting) {
        if (setting.getLabel() != null) {
            fCurrent.add(new javax.swing.JLabel(setting.getLabel()));
        }
        if (setting.getComponent() != null) {
            setting.getComponent().setToolTipText(setting.getTooltip());
            fCurrent.add(setting.getComponent());
        }
    }

    public void addComponent(java.awt.Component component, boolean fill) {
        fCurrent.add(component);
    }

    public void addPadding() {
        fCurrent.add(javax.swing.Box.createVerticalStrut(8));
    }

    public javax.swing.JComponent getComponent() {
        return fComponent;
    }
}
