package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;

/**
 * Card for sending the proof of student status now: the student picks the scanned image and Next
 * uploads it to the activation service.
 */
public class OnlineNowPanel extends ActivatorPanel {

    private static OnlineNowPanel theInstance;

    private final TextBrowsePanel browsePanel;

    static OnlineNowPanel getInstance() {
        if (theInstance == null) {
            theInstance = new OnlineNowPanel();
        }
        return theInstance;
    }

    private OnlineNowPanel() {
        super("online now", new BorderLayout());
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

        ActivatorLabel boldLabel = new ActivatorLabel(myRes.getString("online.text.bold"));
        boldLabel.setFont(BOLD_FONT);
        ActivatorEditorPane text = new ActivatorEditorPane(myRes.getString("online.html"));
        browsePanel = new TextBrowsePanel(myRes.getString("online.file"));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 3;
        panel.add(getImageLinkPanel(), gbc);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(SPACE, 0, SPACE, SPACE);
        panel.add(boldLabel, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, SPACE, SPACE);
        panel.add(text, gbc);
        gbc.gridy = 2;
        gbc.weighty = 1.0;
        panel.add(browsePanel, gbc);

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        ActivatorFocus focus = new ActivatorFocus();
        focus.addComponents(new Component[] {
            browsePanel.getInputField(), browsePanel.getBrowseButton(), backButton, nextButton, cancelButton
        });
        setFocusTraversalPolicy(focus);
        setDefaults(nextButton, browsePanel.getInputField(), myRes.getString("online.title"));
    }

    void activatePanel() {
        ActivatorCardPanel.getInstance().selectPanel(this);
    }

    private final class ComponentListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equalsIgnoreCase("next")) {
                String path = browsePanel.getValue().trim();
                if (!new File(path).isFile()) {
                    ActivatorOptionPane.show(fDialog, myRes.getString("online.error.file"),
                        myRes.getString("online.title"), 0, -1);
                    return;
                }
                ProofResponse response = StudentActivationServiceWrapper.sendProof(path);
                if (response.isSuccess()) {
                    StudentActivator.getActivationInfo().setSentStudentProof(true);
                    FinalPanel.getInstance().activatePanel();
                } else {
                    StudentActivator.showErrors(response.getErrors());
                }
            } else if (command.equalsIgnoreCase("back")) {
                StudentProofPanel.getInstance().activatePanel();
            } else if (command.equalsIgnoreCase("cancel")) {
                doQuit();
            }
        }
    }
}
