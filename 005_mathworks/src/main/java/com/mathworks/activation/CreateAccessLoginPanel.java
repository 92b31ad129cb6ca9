/*
 * Builds the wizard card where the user sets and confirms a password for the email shown, then
 * passes that password to AccessLogin. The constructor builds the image and link column, the text,
 * the email row, two password fields and a back/next/cancel row, then sets focus order and
 * defaults. activatePanel refreshes the email and selects this card. The button listener checks
 * the passwords before moving on to AccessLoginInfoPanel, goes back to SerialNumPanel, or asks
 * whether to quit.
 */
package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * CreateAccessLoginPanel - Link in the card panel.
 *
 */
public class CreateAccessLoginPanel
    extends ActivatorPanel {
    /**
     * A single shared instance is created on the first getInstance call, so every visit reuses the
     * same fields and any passwords already typed.
     */
    private static CreateAccessLoginPanel theInstance;

    // Buttons
    private final MJButton nextButton;

    // Info text fields
    private final ActivatorLabel emailValue = new ActivatorLabel();

    // Password definitions
    private final PasswordPanel passwordPanel1;
    private final PasswordPanel passwordPanel2;

    static CreateAccessLoginPanel getInstance() {
        if (theInstance == null) {
            theInstance = new CreateAccessLoginPanel();
        }
        return theInstance;
    }

    private CreateAccessLoginPanel() {
        super("Create Access Login", new BorderLayout());
        ComponentListener listener = new ComponentListener();
        String txt = myRes.getString("button.next");
        nextButton = new MJButton(txt);
        nextButton.setActionCommand("next");
        nextButton.addActionListener(listener);
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));

        txt = myRes.getString("button.back");
        MJButton backButton = new MJButton(txt);
        backButton.setActionCommand("back");
        backButton.addActionListener(listener);
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));

        txt = myRes.getString("button.cancel");
        MJButton cancelButton = new MJButton(txt);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(listener);

        // The array order sets the layout: back goes in column 0 after the wide left indent, next
        // in column 1, and cancel is pushed right in column 2.
        JPanel buttonPanel = layoutButtons(new MJButton[] { backButton, nextButton, cancelButton });

        // The panel contains an image and at the right there is:
        // A Bold paragraph that explains the panel,
        // An HTML paragraph of text
        // The email address associated with this license
        // A text field to enter a password
        // A text field to reenter the same password
        // A note below the password fields.

        // Bold paragraph (at the top)
        txt = myRes.getString("create.text.bold");
        ActivatorLabel label1 = new ActivatorLabel(txt);
        label1.setFont(BOLD_FONT);

        txt = myRes.getString("create.html");
        ActivatorEditorPane label2 = new ActivatorEditorPane(txt);

        // Layout the image at the left
        JPanel imagePanel = ActivatorPanel.getImageLinkPanel();

        // Show Email address from activation info
        txt = myRes.getString("create.email");
        ActivatorLabel label3 = new ActivatorLabel(txt);
        // Only the font is set here; activatePanel fills in the text from the activation info.
        emailValue.setFont(BOLD_FONT);

        txt = myRes.getString("create.note");
        ActivatorLabel label4 = new ActivatorLabel(txt);

        // Enter a password twice
        txt = myRes.getString("create.password");
        passwordPanel1 = new PasswordPanel(txt);

        txt = myRes.getString("create.reenter");
        passwordPanel2 = new PasswordPanel(txt);

        // Resize the password input fields to fit the space left beside the widest label.
        ActivatorLabel[] labels = { passwordPanel1.getLabel(), passwordPanel2.getLabel() };
        JComponent[] inputs = { passwordPanel1.getInputField(), passwordPanel2.getInputField() };
        int maxWidth = 0;
        for (int i = 0; i < labels.length; i++) {
            Dimension d = labels[i].getPreferredSize();
            int w = (int) d.getWidth();
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        // Each input gets the displayable width minus the widest label and six SPACE gaps, and
        // keeps its own height; e.g. a displayable width of 400, a widest label of 120 and SPACE
        // 10 give 400 - 120 - 60 = 220 pixels.
        int w = ActivatorPanel.getDisplayableWidth();
        w = w - maxWidth - 6 * SPACE;
        for (int i = 0; i < inputs.length; i++) {
            JComponent c = inputs[i];
            Dimension d = c.getPreferredSize();
            int h = (int) d.getHeight();
            c.setPreferredSize(new Dimension(w, h));
        }

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The image column spans all six rows on the right: bold text, HTML text, email, the two
        // password rows and the note.
        gbc.gridheight = 6;
        panel.add(imagePanel, gbc);

        gbc.gridx = 1;
        gbc.gridheight = 1;
        // Text rows span columns 1 and 2; the email row below splits them into a caption and a
        // value.
        gbc.gridwidth = 2;
        gbc.insets = new Insets(SPACE, 0, 0, SPACE);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(label1, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, SPACE, SPACE);
        panel.add(label2, gbc);

        gbc.gridy++;
        gbc.gridwidth = 1;
        panel.add(label3, gbc);
        gbc.gridx = 2;
        // weightx stays 1.0 for every later add, so column 2 takes any extra width.
        gbc.weightx = 1.0;
        panel.add(emailValue, gbc);
        gbc.gridx = 1;

        gbc.gridy++;
        gbc.gridwidth = 2;
        panel.add(passwordPanel1, gbc);
        gbc.gridy++;
        panel.add(passwordPanel2, gbc);

        gbc.gridx = 2;
        gbc.gridy++;
        gbc.gridwidth = 1;
        // Only the last row gets vertical weight, so all spare height falls below the note and the
        // content stays at the top.
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, SPACE, 0);
        panel.add(label4, gbc);

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Replaces the policy set by the superclass constructor with an explicit tab order: first
        // password, second password, back, next, cancel.
        ActivatorFocus focus = new ActivatorFocus();
        JComponent comp = passwordPanel1.getInputField();
        focus.addComponents(new Component[] {
            comp, passwordPanel2.getInputField(), backButton, nextButton, cancelButton
        });
        setFocusTraversalPolicy(focus);
        txt = myRes.getString("create.title");
        // Stored for ActivatorPanel.activate, which makes next the default button, focuses the
        // first password field and sets the frame title.
        setDefaults(nextButton, comp, txt);
    }

    void activatePanel() {

        String user = StudentActivator.getActivationInfo().getEmail();
        // If not already here, set email and clear the passwords
        if (!emailValue.getText().equals(user)) {
            emailValue.setText(user);
            passwordPanel1.setValue("");
            passwordPanel2.setValue("");
        }
        ActivatorCardPanel cards = ActivatorCardPanel.getInstance();
        cards.selectPanel(this);
    }

    // ComponentListeners
    //    Handles the next, back, and cancel buttons on the
    //    panel.
    private final class ComponentListener
        implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            String cmd = actionEvent.getActionCommand();

            // Commands are compared without regard to case; an unknown command does nothing.
            if (cmd.equalsIgnoreCase("next")) {
                String password1 = passwordPanel1.getValue();
                String password2 = passwordPanel2.getValue();
                String title = myRes.getString("passworderror.title");

                // The checks run in order, and the first failure shows its message and stops; if
                // only the second field is filled, the length check below reports it.
                if (password1.length() == 0 && password2.length() == 0) {
                    String message = myRes.getString("passworderror0.text");
                    ActivatorOptionPane.show(fDialog, message, title, 0, -1);
                    return;
                }
                // Only the first password's length is checked here, e.g. "abc" fails with three
                // characters; a differing second entry is caught by the next test.
                if (password1.length() < 6) {
                    String message = myRes.getString("passworderror1.text");
                    ActivatorOptionPane.show(fDialog, message, title, 0, -1);
                    return;
                }
                // The match ignores case, so "Secret1" and "secret1" pass, and the first field's
                // text is what gets stored.
                if (!password1.equalsIgnoreCase(password2)) {
                    String message = myRes.getString("passworderror2.text");
                    ActivatorOptionPane.show(fDialog, message, title, 0, -1);
                    return;
                }

                // passed all tests, set password and display next panel
                AccessLogin info = AccessLogin.getInstance();
                // The password is saved on the shared AccessLogin before the next card is
                // activated.
                info.setPassword(password1);
                AccessLoginInfoPanel panel = AccessLoginInfoPanel.getInstance();
                panel.activatePanel();
            } else if (cmd.equalsIgnoreCase("cancel")) {
                // Quit - exit application
                doQuit();
            } else if (cmd.equalsIgnoreCase("back")) {
                // back - display serial number entry panel
                SerialNumPanel panel = SerialNumPanel.getInstance();
                // Back returns to the serial number card without saving or clearing the passwords.
                panel.activatePanel();
            }
        } // end actionPerformed( )
    }
}
