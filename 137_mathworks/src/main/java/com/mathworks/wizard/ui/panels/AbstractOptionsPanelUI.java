/*
 * Base for wizard options panels that builds a shared opt-in group and writes the user's choice
 * back. createOptInOptionsPanel makes a titled panel holding a checkbox and a privacy-policy label
 * formatted with the release and architecture strings. The checkbox's initial state and enabled
 * flag come from the UdcUtil singleton. Subclasses must assign the panel field, which getPanel
 * returns as is. They must also call createOptInOptionsPanel before applyOptInSelection, since the
 * latter reads the checkbox the former creates.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install.udc.UdcUtil;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Common behaviour for the options panel.
 */
abstract class AbstractOptionsPanelUI extends AbstractPanelUI {
    protected JPanel panel;
    protected final Platform platform;
    private AbstractButton optInCheckBox;

    /**
     * Creates an optionsPanelUI.
     *
     * @param bundle the resource bundle containing the localised strings
     * @param factory component factory
     * @param platform the Platform
    */
    AbstractOptionsPanelUI(final ResourceBundle bundle, SwingComponentFactory factory, Platform platform) {
        super(bundle, factory, WizardResourceKeys.OPTIONS_TITLE.getString());
        this.platform = platform;
    }

    protected JPanel createOptInOptionsPanel(SwingComponentFactory factory) {
        JPanel optInPanel = factory.createTitledBorderPanel(WizardResourceKeys.OPT_IN_TITLE.getString(), WizardComponentName.OPT_IN_BORDER_PANEL);
        optInCheckBox = factory.createCheckBox(WizardResourceKeys.OPT_IN_CHECKBOX_TEXT.getString(), WizardComponentName.OPT_IN_CHECKBOX);
        // Pre-selected from the service's checked value; the user can change it only when
        // isSelectable is true.
        optInCheckBox.setSelected(UdcUtil.getInstance().isValueFromServiceChecked());
        optInCheckBox.setEnabled(UdcUtil.getInstance().isSelectable());

        String release = InstutilResourceKeys.RELEASE.getString(new Object[0]);
        String archString = this.platform.getArchString();
        JComponent privacyPolicyLabel = factory.createLabel(WizardResourceKeys.PRIVACY_POLICY_LABEL.getString(release, archString), WizardComponentName.PRIVACY_POLICY_LABEL);

        // One constraints object is reused: the checkbox takes the first cell, then gridy 1 and
        // gridx 0 put the label beneath it, and weightx 1 with horizontal fill stretches both
        // across the width.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 5, 0, 0);
        constraints.weightx = 1;
        optInPanel.add(optInCheckBox, constraints);

        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.insets = new Insets(1, 2, 0, 0);
        optInPanel.add(privacyPolicyLabel, constraints);
        // Hidden, not omitted, when isDduxEnabled is false, so the checkbox still exists and
        // applyOptInSelection still pushes its initial value.
        optInPanel.setVisible(UdcUtil.getInstance().isDduxEnabled());
        return optInPanel;
    }

    @Override
	public JComponent getInitialFocus(JComponent defaultFocus){
        return defaultFocus;
    }

    @Override
	public String getAccessibleName() {
        return WizardResourceKeys.OPTIONS_ACCESSIBLE.getString();
    }

    @Override
	public JPanel getPanel() {
        return panel;
    }

    protected void applyOptInSelection() {
        UdcUtil.getInstance().setDduxSelected(optInCheckBox.isSelected());
    }
}
