/*
 * Stand-in for JIDE's commercial wizard framework (com.jidesoft.wizard, served by no registry): a wizard
 * page whose components stand one under the other; a component added with expand takes the room left.
 * Called members only.
 */
package com.jidesoft.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class DefaultWizardPage extends AbstractWizardPage {

    private int fRows;

    public DefaultWizardPage(String title) {
        super(title);
        setLayout(new GridBagLayout());
    }

    public void addComponent(Component component) {
        addComponent(component, false);
    }

    public void addComponent(Component component, boolean expand) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = fRows++;
        c.weightx = 1;
        c.weighty = expand ? 1 : 0;
        c.fill = expand ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 6, 2, 6);
        add(component, c);
    }

    /** Every button shown and enabled; pages narrow this down after calling it. */
    @Override
    public void setupWizardButtons() {
        for (String name : WizardDialog.BUTTON_NAMES) {
            fireButtonEvent(com.jidesoft.dialog.ButtonEvent.SHOW_BUTTON, name);
            fireButtonEvent(com.jidesoft.dialog.ButtonEvent.ENABLE_BUTTON, name);
        }
    }

    @Override
    public void lazyInitialize() {
    }
}
