package com.mathworks.project.impl.settingsui;

import java.awt.Component;
import javax.swing.JComponent;

/** Stand-in for the host's deployment project framework (SettingsPanelBuilder): lays out a settings panel. */
public interface SettingsPanelBuilder {
    void startCategory(String name);

    String getCurrentCategoryName();

    void endCategory();

    void addComponent(SettingComponentDefinition setting);

    void addComponent(Component component, boolean fill);

    void addPadding();

    JComponent getComponent();
}
