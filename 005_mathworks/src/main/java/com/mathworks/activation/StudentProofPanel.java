/*
 * A singleton step panel in the activator's card sequence asks how the student will prove their
 * status, offering three radio buttons, and routes to the next panel from that choice. One
 * listener serves the Back, Next and Cancel buttons, telling them apart by action command. Next
 * goes to OnlineNowPanel, FinalPanel or PrintPanel, depending on the selected option. Back returns
 * to AccessLoginInfoPanel, and Cancel calls doQuit. Other code can read the choice later through
 * onlineNow and onlineLater.
 */
package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Proof of Student Status Panel
 *
 * @see OnlineNowPanel
 * @see PrintPanel
 */
public class StudentProofPanel extends ActivatorPanel {

    /**
     * Unlike Back and Cancel, this button is kept as a field. It is passed to setDefaults at the
     * end of the constructor.
     */
    private final MJButton nextButton;

    // The radio buttons
    private final JRadioButton onlineNowRB;
    /**
     * These share a ButtonGroup with onlineNowRB, so selecting one clears the others. onlineNowRB
     * starts selected.
     */
    private final JRadioButton onlineLaterRB;
    private final JRadioButton faxMailRB;

    private final ActivatorEditorPane theLabel;

    private static StudentProofPanel theInstance;

    /**
     * The panel is created on the first call. Later calls return that same instance, so its radio
     * selection persists across visits.
     */
    public static StudentProofPanel getInstance()
    {
        if (theInstance == null) {
            theInstance = new StudentProofPanel();
        }
        return theInstance;
    }

    private StudentProofPanel()
    {
        super("Student Proof", new BorderLayout());

        // A single listener handles all three buttons. The action commands set below ("next",
        // "back", "cancel") are what actionPerformed matches on.
        ComponentListener listener = new ComponentListener();

        String text = myRes.getString("button.next");
        nextButton = new MJButton(text);
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        nextButton.setActionCommand("next");
        nextButton.addActionListener(listener);

        text = myRes.getString("button.back");
        MJButton backButton = new MJButton(text);
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        backButton.setActionCommand("back");
        backButton.addActionListener(listener);

        text = myRes.getString("button.cancel");
        MJButton cancelButton = new MJButton(text);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(listener);

        // The order of the array is the order in which the buttons are laid out.
        JPanel buttons = layoutButtons(new MJButton[] {backButton, nextButton, cancelButton});
        JPanel link = getImageLinkPanel();

        text = myRes.getString("proof.bold");
        ActivatorLabel label = new ActivatorLabel(text);
        label.setFont(BOLD_FONT);
        String message = myRes.getString("proofPanel.html");
        theLabel = new ActivatorEditorPane(message);

        text = myRes.getString("proof.now.rb");
        onlineNowRB = new JRadioButton(text, true);
        onlineNowRB.setFont(BOLD_FONT);
        text = myRes.getString("proof.now.text");
        ActivatorLabel onlineNowLabel = new ActivatorLabel(text);

        text = myRes.getString("proof.later.rb");
        onlineLaterRB = new JRadioButton(text);
        onlineLaterRB.setFont(BOLD_FONT);
        text = myRes.getString("proof.later.text");
        ActivatorLabel onlineLaterLabel = new ActivatorLabel(text);

        text = myRes.getString("proof.fax.rb");
        faxMailRB = new JRadioButton(text);
        faxMailRB.setFont(BOLD_FONT);
        text = myRes.getString("proof.fax.text");
        ActivatorLabel faxMailLabel = new ActivatorLabel(text);

        ButtonGroup group = new ButtonGroup();
        group.add(onlineNowRB);
        group.add(onlineLaterRB);
        group.add(faxMailRB);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // The image link sits in column 0 and spans 10 rows. That covers the eight rows (0 to 7)
        // stacked in column 1 beside it.
        constraints.gridheight = 10;
        constraints.weightx = 1;
        panel.add(link, constraints);
        // Every later component goes in column 1, one row each, stretched horizontally.
        constraints.gridx = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(SPACE, 0, 0, SPACE);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(label, constraints);
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, SPACE, SPACE);
        panel.add(theLabel, constraints);
        constraints.gridy++;
        constraints.insets = new Insets(0, 0, 0, SPACE);
        panel.add(onlineNowRB, constraints);
        constraints.gridy++;
        // Each description label is indented by 2 * SPACE so it reads as belonging to the radio
        // button above it.
        constraints.insets = new Insets(0, 2 * SPACE, 0, SPACE);
        panel.add(onlineNowLabel, constraints);
        constraints.gridy++;
        constraints.insets = new Insets(0, 0, 0, SPACE);
        panel.add(onlineLaterRB, constraints);
        constraints.gridy++;
        constraints.insets = new Insets(0, 2 * SPACE, 0, SPACE);
        panel.add(onlineLaterLabel, constraints);
        constraints.gridy++;
        constraints.insets = new Insets(0, 0, 0, SPACE);
        panel.add(faxMailRB, constraints);
        constraints.gridy++;
        // Only the last row takes extra vertical space, so the earlier rows stay packed at the
        // top.
        constraints.weighty = 1;
        constraints.insets = new Insets(0, 2 * SPACE, 0, SPACE);
        panel.add(faxMailLabel, constraints);
        // Add them to the panel
        add(panel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        ActivatorFocus focus = new ActivatorFocus();
        // Keyboard focus moves through the three options first and then through the buttons, in
        // their layout order.
        Component[] focusComponents = {onlineNowRB, onlineLaterRB, faxMailRB,
            backButton, nextButton, cancelButton};
        focus.addComponents(focusComponents);
        setFocusTraversalPolicy(focus);
        text = myRes.getString("proof.title");
        // The Next button, the initially selected option and the localized title are handed to
        // setDefaults.
        setDefaults(nextButton, onlineNowRB, text);
    }

    void activatePanel()
    {
        ActivatorCardPanel panel = ActivatorCardPanel.getInstance();
        // The shared card panel is asked to show this panel.
        panel.selectPanel(StudentProofPanel.this);
    }

    private final class ComponentListener implements ActionListener {
        /**
         * Based on whatever radio button is selected, load the corresponding
         * panel and prepare it for activation.
         */
        public void actionPerformed(ActionEvent event)
        {
            String command = event.getActionCommand();
            // The match ignores case. Commands other than the three set in the constructor do
            // nothing.
            if (command.equalsIgnoreCase("next")) {
                if (onlineNowRB.isSelected()) {
                    OnlineNowPanel.getInstance().activatePanel();
                } else if (onlineLaterRB.isSelected()) {
                    FinalPanel.getInstance().activatePanel();
                } else {
                    PrintPanel.getInstance().activatePanel();
                }
            } else if (command.equalsIgnoreCase("back")) {
                AccessLoginInfoPanel.getInstance().activatePanel();
            } else if (command.equalsIgnoreCase("cancel")) {
                doQuit();
            }
        }
    }

    /**
     * Sends <code>true</code> or <code>false</code> back depending on whether
     * or not the radio button for online proof now has been checked.
     *
     * @return whether online proof now is selected
     */
    boolean onlineNow()
    {
        // Other panels call this to learn whether the online-now option was chosen.
        return onlineNowRB.isSelected();
    }

    /**
     * Sends <code>true</code> or <code>false</code> back depending on whether
     * or not the radio button for online proof later has been checked.
     *
     * @return whether online proof later is selected
     */
    boolean onlineLater()
    {
        // When both this and onlineNow return false, the fax/mail option is the one chosen, or
        // none is selected.
        return onlineLaterRB.isSelected();
    }
}
