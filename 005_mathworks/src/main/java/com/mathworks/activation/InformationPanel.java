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
 * The first card: what activation is and what it needs. Next asks for the network access the
 * first time, and goes on to the serial number once the activation service is bound.
 */
public class InformationPanel extends ActivatorPanel {

    private static InformationPanel theInstance;

    static InformationPanel getInstance() {
        if (theInstance == null) {
            theInstance = new InformationPanel();
        }
        return theInstance;
    }

    private InformationPanel() {
        super("information", new BorderLayout());
        ComponentListener listener = new ComponentListener();
        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setEnabled(false);
        MJButton nextButton = new MJButton(myRes.getString("button.next"));
        nextButton.setActionCommand("next");
        nextButton.addActionListener(listener);
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(listener);
        JPanel buttonPanel = layoutButtons(new MJButton[] { backButton, nextButton, cancelButton });

        ActivatorLabel boldLabel = new ActivatorLabel(myRes.getString("info.text.bold"));
        boldLabel.setFont(BOLD_FONT);
        ActivatorEditorPane text = new ActivatorEditorPane(myRes.getString("info.html"));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 2;
        panel.add(getImageLinkPanel(), gbc);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(SPACE, 0, SPACE, SPACE);
        panel.add(boldLabel, gbc);
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, SPACE, SPACE);
        panel.add(text, gbc);

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        ActivatorFocus focus = new ActivatorFocus();
        focus.addComponents(new Component[] { nextButton, cancelButton });
        setFocusTraversalPolicy(focus);
        setDefaults(nextButton, nextButton, myRes.getString("info.title"));
    }

    void activatePanel() {
        ActivatorCardPanel.getInstance().selectPanel(this);
    }

    private final class ComponentListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equalsIgnoreCase("next")) {
                if (StudentActivationServiceWrapper.hasNetworkAccess()) {
                    SerialNumPanel.getInstance().activatePanel();
                } else {
                    NetworkAccessPanel.getInstance().activatePanel();
                }
            } else if (command.equalsIgnoreCase("cancel")) {
                doQuit();
            }
        }
    }
}
