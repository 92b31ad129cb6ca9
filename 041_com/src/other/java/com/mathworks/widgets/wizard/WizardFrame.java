/*
 * Wraps an IWizardContents in a frame with Back, Next and Cancel buttons, plus optional Finish,
 * Help and generate-code controls, and forwards each press to the contents. Each NavigationAction
 * dispatches on its current name, so renaming the Next action to the Finish label turns it into a
 * finish command. The contents signal state changes by sending NAVIGATION_UPDATE_EVENT to
 * actionPerformed, which re-reads their availability flags and resets enablement and the default
 * button. Cancel, window closing and a successful finish all end in goAway, which detaches
 * listeners, drops references and disposes the frame.
 */
package com.mathworks.widgets.wizard;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A frame which lays out contents from an IWizardContents and allows the user
 * to operate on them.
 *
 */
public class WizardFrame extends MJFrame implements ActionListener {
    private static ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.widgets.wizard.resources.RES_Wizard");

    protected MJAbstractAction fCancelAction = null;
    protected MJAbstractAction fBackAction = null;
    protected MJAbstractAction fNextAction = null;
    protected MJAbstractAction fFinishAction = null;
    protected MJAbstractAction fHelpAction = null;

    protected IWizardContents fContents = null;
    protected ICodeGenerator fCodeGenerator = null;

    /**
     * These labels double as commands: NavigationAction compares its name against them in the
     * order NEXT, BACK, FINISH, CANCEL, HELP. If two labels localize to the same text, the earlier
     * branch wins.
     */
    private static final String CANCEL =
        sBundle.getString("wf.cancel");
    private static final String NEXT =
        sBundle.getString("wf.next");
    private static final String BACK =
        sBundle.getString("wf.back");
    private static final String FINISH =
        sBundle.getString("wf.finish");
    private static final String HELP =
        sBundle.getString("wf.help");
    private static final String GENERATE_CODE =
        sBundle.getString("wf.generate_code");

    private JPanel fCurrentPanel = null;
    private MJButton fNextButton;
    private MJButton fFinishButton;
    private MJCheckBox fGenerateCodeCheckBox = null;
    /**
     * Kept so goAway can remove exactly this listener.
     */
    private WindowListener fWindowListener;

    /**
     * contents must not be null, since its name is read for the title before anything else
     * happens.
     */
    public WizardFrame(IWizardContents contents) {
        super(contents.getName());
        fContents = contents;

        // These actions will be the only ones available.
        fCancelAction = new NavigationAction(CANCEL, "Cancel");
        fBackAction = new NavigationAction(BACK, "Back");
        fNextAction = new NavigationAction(NEXT, "Next");
        // A separate Finish action exists only when the contents ask for both buttons; otherwise
        // the Next action doubles as Finish.
        if (fContents.needsBothNextAndFinish()) {
            fFinishAction = new NavigationAction(FINISH, "Finish");
        }
        if (fContents.isHelpAvailable()) {
            fHelpAction = new NavigationAction(HELP, "Help");
        }

        // Cancel stays enabled throughout; Back, Next and Finish get their state from
        // updateNavigationControls at the end of the constructor.
        setActionEnabled(fCancelAction, true);

        // allocate the button objects based upon the actions
        MJButton backButton = new MJButton(fBackAction);
        backButton.setToolTipText(null);

        MJButton nextButton = new MJButton(fNextAction);
        nextButton.setToolTipText(null);

        MJButton finishButton = null;
        if (fFinishAction != null) {
            finishButton = new MJButton(fFinishAction);
            finishButton.setToolTipText(null);
        }

        MJButton cancelButton = new MJButton(fCancelAction);
        cancelButton.setToolTipText(null);

        MJButton helpButton = null;
        if (fHelpAction != null) {
            helpButton = new MJButton(fHelpAction);
            helpButton.setToolTipText(null);
        }

        // Contents that also implement ICodeGenerator get a check box that starts from the
        // generator's flag. Each toggle writes the new state straight back to the generator.
        if (fContents instanceof ICodeGenerator) {
            fCodeGenerator = (ICodeGenerator) fContents;
            fGenerateCodeCheckBox = new MJCheckBox(GENERATE_CODE,
                                                   fCodeGenerator.getGenerateCodeOnFinish());
            fGenerateCodeCheckBox.setName("GenerateMCodeCheckBox");
            fGenerateCodeCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    fCodeGenerator.setGenerateCodeOnFinish(e.getStateChange() == ItemEvent.SELECTED);
                }
            });
        }

        // layout the buttons in a panel
        MJPanel buttonPanel = new MJPanel();
        MJPanel contentPanel = new MJPanel();

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        if (finishButton != null) {
            buttonPanel.add(finishButton);
        }
        if (fGenerateCodeCheckBox != null) {
            buttonPanel.add(fGenerateCodeCheckBox);
        }
        else {
            // Without the check box, a 12-pixel strut keeps Cancel apart from the navigation
            // buttons.
            buttonPanel.add(Box.createHorizontalStrut(12));
        }
        buttonPanel.add(cancelButton);
        contentPanel.setLayout(new BorderLayout());

        // make sure the panel is wide enough for the contents
        Dimension d1 = contentPanel.getPreferredSize();
        Dimension size = fContents.getPreferredSize();
        setSize(Math.max(size.width, d1.width+32), size.height + d1.height);

        if (helpButton != null) {
            MJPanel helpPanel = new MJPanel();
            helpPanel.add(helpButton);
            contentPanel.add(helpPanel, BorderLayout.WEST);
        }

        contentPanel.add(buttonPanel, BorderLayout.EAST);
        fNextButton = nextButton;
        // When there is no separate Finish button, fFinishButton aliases the Next button, so the
        // default-button logic below needs no null check.
        fFinishButton = (finishButton != null ? finishButton : nextButton);

        // show the startup panel
        setContentsTo(fContents.getStartupPanel());

        // add the contents
        getContentPane().add(contentPanel, BorderLayout.SOUTH);

        fContents.addActionListener(this);
        // The close box is routed through cancel(), so the contents are told to cancel before the
        // frame goes away.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        fWindowListener = new WindowAdapter() {
                              public void windowClosing(WindowEvent e) {
                                  cancel();
                              }
                          };
        addWindowListener(fWindowListener);

        // enable/disable buttons for the initial state
        updateNavigationControls();
    }

    private static void setActionEnabled(MJAbstractAction action, boolean enabled) {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    protected void updateNavigationControls() {
        // set enabled on next & back as required
        setActionEnabled(fNextAction, fContents.isNextAvailable());
        setActionEnabled(fBackAction, fContents.isBackAvailable());

        // In single-button mode, Next is relabelled FINISH whenever finish is available, and
        // pressing it then calls finish() instead of showNextPanel(). It is enabled if either flag
        // holds: with next false and finish true, the button reads FINISH, is enabled and becomes
        // the default.
        if (fContents.needsBothNextAndFinish()) {
            setActionEnabled(fNextAction, fContents.isNextAvailable());
            setActionEnabled(fFinishAction, fContents.isFinishAvailable());
        }
        else {
            // re-name the button from next to finish
            if (fContents.isFinishAvailable()) {
                fNextAction.setName(FINISH);
            }
            else {
                fNextAction.setName(NEXT);
            }
            setActionEnabled(fNextAction,
                             fContents.isFinishAvailable() ||
                             fContents.isNextAvailable());
        }

        // Update the default "Enter key" button. Default to the next button,
        // and then the finish button but only if it should be available.
        // Finally, ensure that the default button has the focus.
        if (fNextButton.isEnabled()) {
            getRootPane().setDefaultButton(fNextButton);
            fNextButton.requestFocus();
        }
        else if (fFinishButton.isEnabled()) {
            // If neither button is enabled, the root pane keeps whatever default button it had
            // before.
            getRootPane().setDefaultButton(fFinishButton);
            fFinishButton.requestFocus();
        }
    }

    /**
     * The contents are notified before teardown, because goAway nulls fContents.
     */
    private void cancel() {
        fContents.cancel();
        goAway();
    }

    /**
     * When the contents' finish returns false, the frame stays open in its current state.
     */
    private void finish() {
        if (fContents.finish()) {
            goAway();
        }
    }

    /**
     * Must be the last call on the frame, because fContents, the actions and the button fields are
     * all null afterwards.
     */
    private void goAway() {
        //
        // Null out and dereference anything that could keep memory alive.
        // Also, remove the listeners on the contents, the check box and
        // the window.
        //
        fContents.removeActionListener(this);
        fContents = null;

        if (fGenerateCodeCheckBox != null) {
          // Removes every item listener, including the anonymous one that holds the code
          // generator.
          ItemListener[] l = fGenerateCodeCheckBox.getItemListeners();
          for (int i = 0; i < l.length; i++)
             fGenerateCodeCheckBox.removeItemListener(l[i]);
          fGenerateCodeCheckBox = null;
        }

        // clear the default button so the root pane drops its reference
        getRootPane().setDefaultButton(null);

        fNextButton = null;
        fFinishButton = null;
        fCancelAction = null;
        fBackAction = null;
        fNextAction = null;
        fFinishAction = null;
        fHelpAction = null;

        removeWindowListener(fWindowListener);
        fWindowListener = null;

        fCurrentPanel = null;

        setTitle("___gone___");
        getContentPane().removeAll();
        dispose();
    }

    private void showNextPanel() {
        setContentsTo(fContents.getNextPanel());
        updateNavigationControls();
    }

    private void showPreviousPanel() {
        setContentsTo(fContents.getPreviousPanel());
        updateNavigationControls();
    }

    private void showHelp() {
        fContents.showHelp();
    }

    /**
     * panel must not be null. Briefly swapping in a throwaway pane and then restoring the original
     * one re-adds the content pane to the root pane, so the changed center panel is laid out
     * again. fCurrentPanel records what to remove on the next swap.
     */
    private void setContentsTo(JPanel panel) {
        Container content = getContentPane();
        panel.setOpaque(true);

        if (fCurrentPanel != null) {
            content.remove(fCurrentPanel);
        }
        content.add(panel, BorderLayout.CENTER);
        setContentPane(new JPanel());
        setContentPane(content);
        fCurrentPanel = panel;
    }

    private class NavigationAction extends MJAbstractAction {

        NavigationAction(String name, String componentName) {
            super(name);
            setComponentName(componentName);
        }

        /**
         * getName returns the current label, which updateNavigationControls may have switched
         * between NEXT and FINISH.
         */
        public void actionPerformed(ActionEvent e) {
            String value = getName();
            if (value.equals(NEXT)) {
                showNextPanel();
            }
            else if (value.equals(BACK)) {
                showPreviousPanel();
            }
            else if (value.equals(FINISH)) {
                finish();
            }
            else if (value.equals(CANCEL)) {
                cancel();
            }
            else if (value.equals(HELP)) {
                showHelp();
            }
        }
    }

    /**
     * ActionEvent does not override equals, so only the shared NAVIGATION_UPDATE_EVENT instance
     * triggers a refresh; every other event is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.equals(IWizardContents.NAVIGATION_UPDATE_EVENT)) {
            updateNavigationControls();
        }
    }
}
