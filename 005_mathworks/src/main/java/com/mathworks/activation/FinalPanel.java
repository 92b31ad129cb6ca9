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
 * The last card: the activation is done. Finish ends the wizard; the frame can no longer be
 * cancelled.
 */
public class FinalPanel extends ActivatorPanel {

    private static FinalPanel theInstance;

    static FinalPanel getInstance() {
        if (theInstance == null) {
            theInstance = new FinalPanel();
        }
        return theInstance;
    }

    private FinalPanel() {
        super("final", new BorderLayout());
        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setEnabled(false);
        MJButton finishButton = new MJButton(myRes.getString("button.finish"));
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StudentActivator.doneNow();
            }
        });
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setEnabled(false);
        JPanel buttonPanel = layoutButtons(new MJButton[] { backButton, finishButton, cancelButton });

        ActivatorLabel boldLabel = new ActivatorLabel(myRes.getString("final.text.bold"));
        boldLabel.setFont(BOLD_FONT);
        ActivatorEditorPane text = new ActivatorEditorPane(myRes.getString("final.html"));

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
        focus.addComponents(new Component[] { finishButton });
        setFocusTraversalPolicy(focus);
        setDefaults(finishButton, finishButton, myRes.getString("final.title"));
    }

    void activatePanel() {
        StudentActivator.setCancelEnabled(false);
        ActivatorCardPanel.getInstance().selectPanel(this);
    }
}
