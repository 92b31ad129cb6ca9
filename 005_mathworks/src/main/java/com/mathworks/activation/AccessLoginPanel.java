package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Card for an e-mail address that already has an access login: the student types its password.
 */
public class AccessLoginPanel extends ActivatorPanel {

    private static AccessLoginPanel theInstance;

    private final ActivatorLabel emailValue = new ActivatorLabel();
    private final PasswordPanel passwordPanel;

    static AccessLoginPanel getInstance() {
        if (theInstance == null) {
            theInstance = new AccessLoginPanel();
        }
        return theInstance;
    }

    private AccessLoginPanel() {
        super("Access Login", new BorderLayout());
        ComponentListener listener = new ComponentListener();
        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setActionCommand("back");
        backButton.addActionListener(listener);
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        MJButton nextButton = new MJButton(myRes.getString("button.next"));
        nextButton.setActionCommand("next");
        nextButton.addActionListener(listener);
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(listener);
        JPanel buttonPanel = layoutButtons(new MJButton[] { backButton, nextButton, cancelButton });

        ActivatorLabel boldLabel = new ActivatorLabel(myRes.getString("login.text.bold"));
        boldLabel.setFont(BOLD_FONT);
        ActivatorEditorPane text = new ActivatorEditorPane(myRes.getString("login.html"));
        ActivatorLabel emailLabel = new ActivatorLabel(myRes.getString("create.email"));
        emailValue.setFont(BOLD_FONT);
        passwordPanel = new PasswordPanel(myRes.getString("login.password"));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 4;
        panel.add(getImageLinkPanel(), gbc);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(SPACE, 0, 0, SPACE);
        panel.add(boldLabel, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, SPACE, SPACE);
        panel.add(text, gbc);
        gbc.gridy++;
        gbc.gridwidth = 1;
        panel.add(emailLabel, gbc);
        gbc.gridx = 2;
        gbc.weightx = 1.0;
        panel.add(emailValue, gbc);
        gbc.gridx = 1;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.weighty = 1.0;
        panel.add(passwordPanel, gbc);

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        ActivatorFocus focus = new ActivatorFocus();
        focus.addComponents(new Component[] {
            passwordPanel.getInputField(), backButton, nextButton, cancelButton
        });
        setFocusTraversalPolicy(focus);
        setDefaults(nextButton, passwordPanel.getInputField(), myRes.getString("login.title"));
    }

    void activatePanel() {
        String user = StudentActivator.getActivationInfo().getEmail();
        if (!emailValue.getText().equals(user)) {
            emailValue.setText(user);
            passwordPanel.setValue("");
        }
        ActivatorCardPanel.getInstance().selectPanel(this);
    }

    private final class ComponentListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equalsIgnoreCase("next")) {
                String password = passwordPanel.getValue();
                if (password.length() == 0) {
                    ActivatorOptionPane.show(fDialog, myRes.getString("passworderror0.text"),
                        myRes.getString("passworderror.title"), 0, -1);
                    return;
                }
                AccessLogin.getInstance().setPassword(password);
                AccessLoginInfoPanel.getInstance().activatePanel();
            } else if (command.equalsIgnoreCase("back")) {
                SerialNumPanel.getInstance().activatePanel();
            } else if (command.equalsIgnoreCase("cancel")) {
                doQuit();
            }
        }
    }
}
