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
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class WizardFrame extends MJFrame implements ActionListener
{
    /**
     * Loaded during class initialization. A missing key in the label lookups below throws
     * MissingResourceException and leaves the class unusable.
     */
    private static ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.widgets.wizard.resources.RES_Wizard");

    // Actions supported by this wizard frame.
    protected MJAbstractAction fCancelAction = null;
    protected MJAbstractAction fBackAction   = null;
    protected MJAbstractAction fNextAction   = null;
    protected MJAbstractAction fFinishAction = null;
    protected MJAbstractAction fHelpAction   = null;

    // Wizard contents shown in this frame.
    protected IWizardContents fContents = null;

    // Set when the contents can generate code.
    protected ICodeGenerator fCodeGenerator = null;

    // String labels for the wizard action / button / check box.
    private static final String CANCEL        = sBundle.getString("wf.cancel");
    /**
     * These labels double as action names. NavigationAction dispatches by comparing its current
     * name to them, so the labels must all be distinct.
     */
    private static final String NEXT          = sBundle.getString("wf.next");
    private static final String BACK          = sBundle.getString("wf.back");
    private static final String FINISH        = sBundle.getString("wf.finish");
    private static final String HELP          = sBundle.getString("wf.help");
    private static final String GENERATE_CODE = sBundle.getString("wf.generate_code");

    // Navigation controls and contents.
    private JPanel fCurrentPanel = null;
    private MJButton fNextButton;
    private MJButton fFinishButton;
    private MJCheckBox fGenerateCodeCheckBox = null;

    /**
     * This listener is created and registered in the constructor, and removed in goAway().
     * It makes the Close button (x at the upper right) of a WizardFrame act like a hidden
     * Cancel button, so that goAway() is called if a user clicks Close instead of Cancel/Finish.
     */

    private WindowListener fWindowListener;

    public WizardFrame(IWizardContents newContents)
    {
        // newContents must be non-null. Its name becomes the frame title.
        super(newContents.getName());

        fContents = newContents;

        // Create the actions.
        fCancelAction = new NavigationAction(CANCEL, "Cancel");
        fBackAction   = new NavigationAction(BACK,   "Back");
        fNextAction   = new NavigationAction(NEXT,   "Next");
        // A separate Finish button exists only in two-button mode. Otherwise the Next action is
        // relabelled to finish.
        if (fContents.needsBothNextAndFinish()) {
            fFinishAction = new NavigationAction(FINISH, "Finish");
        }
        if (fContents.isHelpAvailable()) {
            fHelpAction   = new NavigationAction(HELP,   "Help");
        }

        // Never disable Cancel even though it's a "NavigationAction".
        setActionEnabled(fCancelAction, true);
        
        // Create the navigation buttons.
        MJButton backButton   = new MJButton(fBackAction);
        backButton.setToolTipText(null);
        MJButton nextButton   = new MJButton(fNextAction);
        nextButton.setToolTipText(null);
        MJButton finishButton = null;
        if (fFinishAction != null) {
            finishButton = new MJButton(fFinishAction);
            finishButton.setToolTipText(null);
        }
        MJButton cancelButton = new MJButton(fCancelAction);
        cancelButton.setToolTipText(null);
        MJButton helpButton   = null;
        if (fHelpAction != null) {
            helpButton = new MJButton(fHelpAction);
            helpButton.setToolTipText(null);
        }

        // The check box exists only for code-generating contents. Layout and goAway test it for
        // null.
        if (fContents instanceof ICodeGenerator) {
            fCodeGenerator = (ICodeGenerator) fContents;
            fGenerateCodeCheckBox = new MJCheckBox(GENERATE_CODE, fCodeGenerator.getGenerateCodeOnFinish());
            fGenerateCodeCheckBox.setName("GenerateMCodeCheckBox");
            fGenerateCodeCheckBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        fCodeGenerator.setGenerateCodeOnFinish(e.getStateChange() == ItemEvent.SELECTED);
                    }
                } // end ItemListener
            );
        }

        // Panel for the navigation buttons.
        MJPanel buttonPanel = new MJPanel();

        // Panel for both the navigation buttons and the optional help button.
        MJPanel navigationPanel = new MJPanel();

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        if (finishButton != null) {
            buttonPanel.add(finishButton);
        }
        if (fGenerateCodeCheckBox != null) {
            buttonPanel.add(fGenerateCodeCheckBox);
        } else {
            // Without the check box, a 12-pixel strut keeps a gap before Cancel.
            buttonPanel.add(Box.createHorizontalStrut(12));
        }
        buttonPanel.add(cancelButton);
        navigationPanel.setLayout(new BorderLayout());

        // Set this frame's size according to the navigation panel and contents sizes.
        Dimension navigationSize = navigationPanel.getPreferredSize();
        Dimension contentsSize   = fContents.getPreferredSize();
        
        // Width is the larger of the contents width and the navigation width plus 32. Height is
        // their sum. For example, contents of 500x350 and navigation of 300x40 give 500x390.
        setSize(Math.max(contentsSize.width, navigationSize.width+32), contentsSize.height+navigationSize.height);

        // If Help is supported, add it to the left of the navigation buttons.
        if (helpButton != null) {
            MJPanel helpPanel = new MJPanel();
            helpPanel.add(helpButton);
            navigationPanel.add(helpPanel, BorderLayout.WEST);
        }

        // Add the navigation buttons.
        navigationPanel.add(buttonPanel, BorderLayout.EAST);

        // Store a reference to the next/finish button
        fNextButton = nextButton;
        // With no separate Finish button, this falls back to Next, so the focus logic never sees
        // null.
        fFinishButton = (finishButton != null) ? finishButton : nextButton;

        // Set the current panel to the wizard contents' first panel.
        setContentsTo(fContents.getStartupPanel());

        // Align the navigation controls at the bottom of the wizard.
        getContentPane().add(navigationPanel, BorderLayout.SOUTH);

        // ActionEvents propagated by the contents indicate navigation state changed.
        fContents.addActionListener(this);

        // Map close button to Cancel functionality.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        fWindowListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        };
        addWindowListener(fWindowListener);

        // Do this last since it requestFocus()'s the next/finish button.
        updateNavigationControls();
    }  // end Constructor

    /**
     * Finish and Help are optional, so their actions may be null.
     */
    private static void setActionEnabled(MJAbstractAction action, boolean enabled)
    {
        if (action != null) {
            action.setEnabled(enabled);
        }
    } // end setActionEnabled

    protected void updateNavigationControls() {
        setActionEnabled(fNextAction,   fContents.isNextAvailable());
        setActionEnabled(fBackAction,   fContents.isBackAvailable());
        if (fContents.needsBothNextAndFinish()) {
            setActionEnabled(fNextAction,   fContents.isNextAvailable());
            setActionEnabled(fFinishAction, fContents.isFinishAvailable());
        }
        else {
            // Single-button mode. Renaming the Next action to FINISH makes the same button call
            // finish(), because dispatch goes by name.
            if (fContents.isFinishAvailable()) {
                fNextAction.setName(FINISH);
            }
            else {
                fNextAction.setName(NEXT);
            }
            setActionEnabled(fNextAction, fContents.isFinishAvailable() || fContents.isNextAvailable());
        }

        // Sets the default (highlighted) button and gives it focus
        if (fNextButton.isEnabled()) {
            getRootPane().setDefaultButton(fNextButton);
            fNextButton.requestFocus();
        }
        else if (fFinishButton.isEnabled()) {
            getRootPane().setDefaultButton(fFinishButton);
            fFinishButton.requestFocus();
        }
    } // end updateNavigationControls

    private void cancel()
    {
        // Each type knows how to clean up.
        fContents.cancel();
        // Teardown always follows a cancel. finish() tears down only when the contents report
        // success, so a rejected finish keeps the wizard open.
        goAway();
    }

    private void finish() {
        // Each type knows how to validate and process results,
        // dependent on whether code generation was requested.
        if (fContents.finish()) {
            goAway();
        }
    }

    private void goAway()
    {
        // Stop navigation events first. After fContents is nulled, updateNavigationControls would
        // throw.
        fContents.removeActionListener(this);
        fContents = null;
        if (fGenerateCodeCheckBox != null) {
            // This also drops the anonymous listener that references fCodeGenerator.
            ItemListener[] itemListeners = fGenerateCodeCheckBox.getItemListeners();
            for (int i = 0; i<itemListeners.length; i++) {
                fGenerateCodeCheckBox.removeItemListener(itemListeners[i]);
            }
            fGenerateCodeCheckBox = null;
        }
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
        setTitle("___gone___");  // Triggers the JFrame.firePropertyChange event.
        getContentPane().removeAll();
        dispose();
    }

    private void showNextPanel()
    {
        // The returned panel must be non-null, as it is passed to setContentsTo.
        setContentsTo(fContents.getNextPanel());
        updateNavigationControls();
    }

    private void showPreviousPanel()
    {
        setContentsTo(fContents.getPreviousPanel());
        updateNavigationControls();
    }

    private void showHelp() {
        fContents.showHelp();
    }

	/**
	 * Replaces whatever panel occupies CENTER. fCurrentPanel is updated last, so the old panel is
	 * the one removed.
	 */
	private void setContentsTo(JPanel newCurrent)
    {
        final Container contentPane = getContentPane();

        newCurrent.setOpaque(true);
        if (fCurrentPanel != null) {
            contentPane.remove(fCurrentPanel);
        }
        contentPane.add(newCurrent, BorderLayout.CENTER);

        // Swap the content pane out and back in to refresh the frame.
        setContentPane(new JPanel());
        setContentPane(contentPane);

        fCurrentPanel = newCurrent;
    }

    private class NavigationAction extends MJAbstractAction
    {
        NavigationAction(String name, String componentName)
        {
            super(name);
            setComponentName(componentName);
        }

        /**
         * Dispatch follows the action's current name, not which button fired. A renamed Next
         * action therefore finishes.
         */
        public void actionPerformed(ActionEvent e) {
            String name = getName();
            if (name.equals(NEXT)) {
                showNextPanel();
            } else if (name.equals(BACK)) {
                showPreviousPanel();
            } else if (name.equals(FINISH)) {
                finish();
            } else if (name.equals(CANCEL)) {
                cancel();
            } else if (name.equals(HELP)) {
                showHelp();
            }
        }
    }   // end private class NavigationAction

    public void actionPerformed(ActionEvent e)
    {
        // ActionEvent does not override equals, so only the shared NAVIGATION_UPDATE_EVENT
        // instance triggers an update. Other events are ignored.
        if (e.equals(IWizardContents.NAVIGATION_UPDATE_EVENT)) {
            updateNavigationControls();
        }
    }
}
