package com.mathworks.instwiz;

import com.mathworks.wizard.ui.ComponentName;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Makes the wizard's buttons: text, mnemonic and name from their properties.
 */
public class ButtonFactory {

    private final InstWizardIntf fApp;

    public ButtonFactory(InstWizardIntf app) {
        fApp = app;
    }

    public JButton createButton(ButtonProperties properties, Action action, ComponentName name) {
        JButton button = new JButton(action);
        button.setText(properties.getText(fApp.getResources()));
        fApp.getArchGui().configureButton(button, properties.getMnemonic(fApp.getResources()));
        button.getAccessibleContext().setAccessibleName(properties.getAccessibleName(fApp.getResources()));
        button.setName(name.toString());
        return button;
    }

    /**
     * Cancel asks whether to quit the program.
     */
    public JButton createCancelButton(ComponentName name) {
        return createButton(WIButtonProperties.CANCEL, new DefaultCancelAction(fApp), name);
    }
}
