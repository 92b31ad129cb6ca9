/*
 * Lays out the final wizard step: a bold message and a start checkbox above a button bar that
 * holds only a Finish button. User actions pass straight to the FinalPanelController. The Finish
 * button calls nextButton, and checkbox changes call startMatlab with the new selected state. The
 * controller drives the panel back through the FinalPanel methods. updateLabelToAdviseRestart
 * swaps the bold message for a restart notice.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

final class FinalPanelImpl extends CommercialActivationPanel implements FinalPanel {
    private final JButton fNextButton;
    private final JCheckBox startMatlabCheckBox;
    private final JEditorPane boldLabel;

    FinalPanelImpl(final InstWizardIntf wizard, final FinalPanelController controller) {
        super(wizard, CommercialActivationComponentName.FINAL_PANEL);

        // Finish sends the controller the same nextButton call that other steps' Next buttons
        // send.
        fNextButton = wizard.getButtonFactory().createButton(WIButtonProperties.FINISH, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.FINAL_FINISH_BUTTON);

        final InstUtilResourceBundle res = getResources();

        // This local shadows the field of the same name, so the field is set through
        // this.boldLabel just below.
        final String boldLabel = res.getString("final.bold");
        final SwingComponentFactory swing = wizard.getSwingComponentFactory();
        this.boldLabel = swing.createWIEditorPane(wizard, boldLabel, CommercialActivationComponentName.FINAL_COMPLETE_LABEL);

        startMatlabCheckBox = swing.createCheckBox(res.getString("final.matlab"), CommercialActivationComponentName.FINAL_START_MATLAB_CHECKBOX);
        // Swing fires item events on programmatic changes too, so setStartMatlabSelected also
        // reaches controller.startMatlab whenever it actually flips the state.
        startMatlabCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int stateChange = e.getStateChange();
                controller.startMatlab(stateChange == ItemEvent.SELECTED);
            }
        });

        // Finish is the only button, passed in the first array; the second array is empty.
        add(layoutButtons(new JButton[]{fNextButton}, new JButton[0]), BorderLayout.SOUTH);

        final JPanel gridBagPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2;
        add(gridBagPanel, BorderLayout.NORTH);

        final GridBagConstraints gb = new GridBagConstraints();
        gb.gridy = 0;
        gb.anchor = GridBagConstraints.NORTHEAST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        final int msgWidth = getMainImageWidth();
        // The left inset equals the main image width, so the text starts clear of the image. With
        // a space of 10, for example, this row gets 10 above and 5 below.
        gb.insets = new Insets(space, msgWidth, halfSpace, space);

        gb.gridx = 1;
        gb.gridheight = 1;

        // weightx is not reset later, so both rows in column 1 take the panel's spare width.
        gb.weightx = 1;
        gridBagPanel.add(this.boldLabel, gb);

        gb.gridy++;
        // The last row takes all spare height, which keeps both rows packed at the top. Its insets
        // mirror the first row's: half a space above and a full space below.
        gb.weighty = 1;
        gb.insets = new Insets(halfSpace, msgWidth, space, space);
        gridBagPanel.add(startMatlabCheckBox, gb);

        String titleText = res.getString("final.title");
        setDefaults(fNextButton, fNextButton, titleText);

        // Both components are made non-opaque so the panel's own background shows through them.
        gridBagPanel.setOpaque(false);
        startMatlabCheckBox.setOpaque(false);
    }

    public void setStartMatlabSelected(boolean selected) {
        startMatlabCheckBox.setSelected(selected);
    }

    public void setStartMatlabVisible(boolean visible) {
        startMatlabCheckBox.setVisible(visible);
    }

    /**
     * Only the editor pane's text is replaced; the checkbox and the buttons are left as they are.
     */
    public void updateLabelToAdviseRestart() {
        String restartText = getResources().getString("final.restart");
        boldLabel.setText(restartText);
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    public void setNextButtonEnabled(boolean enabled) {
        fNextButton.setEnabled(enabled);
    }

    public WIPanel getPanel() {
        return this;
    }

    /**
     * Package-private access to the checkbox, outside the FinalPanel interface.
     */
    JCheckBox getStartMatlabCheckBox() {
        return startMatlabCheckBox;
    }
}
