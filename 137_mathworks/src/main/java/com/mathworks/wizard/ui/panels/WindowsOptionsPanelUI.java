/*
 * Builds the Windows install options page: an intro label, a titled panel with desktop and Start
 * menu shortcut checkboxes, and the opt-in panel from the superclass. Each checkbox is associated
 * with its install option model at creation. On apply, the opt-in selection is applied first, then
 * both checkbox states are recorded in the usage data collector.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.install.udc.UsageDataCollectorKey;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WindowsOptionsPanelUI extends AbstractOptionsPanelUI {
    /**
     * The checkbox fields are set by createMatlabShortcutPanel, which the constructor calls, so
     * they are non-null by the time apply runs.
     */
    private UsageDataCollector usageDataCollector;
    private AbstractButton desktopCheckBox;
    private AbstractButton startMenuCheckBox;

    WindowsOptionsPanelUI(ResourceBundle rb, SwingComponentFactory factory,
                          PanelBuilder panelBuilder, InstallOptionModel desktop,
                          InstallOptionModel startMenu, UsageDataCollector usageDataCollector, Platform platform) {
        super(rb, factory, platform);
        this.usageDataCollector = usageDataCollector;
        JComponent topLabel = factory.createLabel(rb.getString("options.text"), WizardComponentName.OPTIONS_LABEL_TOP);
        JPanel shortcutPanel = createMatlabShortcutPanel(rb, factory, desktop, startMenu);
        JPanel optInPanel = createOptInOptionsPanel(factory);
        // The rows stack top to bottom in call order: intro text, shortcuts, opt-in options; the
        // result is assigned to the inherited panel field.
        panel = panelBuilder.addRow(topLabel)
                            .addRow(shortcutPanel)
                            .addRow(optInPanel)
                            .buildPanel();
    }

    private JPanel createMatlabShortcutPanel(ResourceBundle rb, SwingComponentFactory factory,
                                             InstallOptionModel desktop,
                                             InstallOptionModel startMenu) {
        JPanel shortcutPanel = factory.createTitledBorderPanel(rb.getString(
                "options.shortcuts"), WizardComponentName.OPTIONS_SHORTCUTS_PANEL_NAME);
        desktopCheckBox = factory.createCheckBox(rb.getString("options.desktop"),
                                                     WizardComponentName.OPTIONS_DESKTOP_CB);
        // Links the checkbox to the desktop option model, so the model follows its selection
        // without any extra code in apply.
        factory.createAssociation(desktopCheckBox, desktop);
        startMenuCheckBox = factory.createCheckBox(rb.getString("options.startmenu"),
                                                       WizardComponentName.OPTIONS_STARTMENU_CB);
        factory.createAssociation(startMenuCheckBox, startMenu);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A 5-pixel left inset indents both checkboxes inside the titled border; weightx 1 with
        // horizontal fill lets them take the panel's full width.
        c.insets = new Insets(0, 5, 0, 0);
        c.weightx = 1;
        shortcutPanel.add(desktopCheckBox, c);
        // The first checkbox keeps the default gridy; setting gridy to 1 on the shared constraints
        // places the Start menu checkbox on the row below it.
        c.gridy = 1;
        shortcutPanel.add(startMenuCheckBox, c);

        return shortcutPanel;
    }

    public boolean apply() {
        // Runs before the usage data is added, so the opt-in choice is settled before any shortcut
        // data is recorded.
        applyOptInSelection();
        usageDataCollector.addData(UsageDataCollectorKey.USAGE_DATA_DESKTOP_SHORTCUT_SELECTED,
                                   desktopCheckBox.isSelected());
        usageDataCollector.addData(UsageDataCollectorKey.USAGE_DATA_START_MENU_SHORTCUT_SELECTED,
                                   startMenuCheckBox.isSelected());
        return true;
    }
}
