package com.mathworks.activation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Row with a label and a password field. Only the field takes extra width.
 */
class PasswordPanel extends JPanel {

    private final ActivatorLabel label = new ActivatorLabel();
    private final JPasswordField passwordField = new JPasswordField();

    PasswordPanel(String title) {
        label.setText(title);
        passwordField.setMargin(ActivatorPanel.TEXTFIELD_INSETS);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(label, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = new Insets(0, ActivatorPanel.SPACE, 0, 0);
        add(passwordField, gbc);
    }

    ActivatorLabel getLabel() {
        return label;
    }

    JComponent getInputField() {
        return passwordField;
    }

    String getValue() {
        return new String(passwordField.getPassword());
    }

    void setValue(String value) {
        passwordField.setText(value);
    }
}
