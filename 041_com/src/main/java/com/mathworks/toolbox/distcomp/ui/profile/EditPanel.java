/*
 * Shows a caller-supplied component in a scroll pane above a bottom bar that switches between view
 * mode (warning label and Edit button) and edit mode (Done and Cancel, with a glass pane over the
 * window). Button actions call the subclass hooks, then rebuild the bar and set fIsEditing. Done
 * is two-phase: its click disables both buttons, and the result arrives later through
 * doneSuccessful or doneFailed, which run their work on the event dispatch thread.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The layout for the ProfilePanel to display in edit mode
 * 
 * 
 */
@SuppressWarnings("serial")
public abstract class EditPanel extends StyleGuideEmptyPanel {
    /**
     * Holds the caller's component and is the view of the scroll pane; setMainSection replaces its
     * contents wholesale.
     */
    private AbstractStyleGuidePanel fMainSection;
    private AbstractStyleGuidePanel fModeControlSection;

    private MJLabel fProfileWarning;

    /**
     * True from showEditPanel until Cancel, cancelEditing or doneSuccessful; cancelEditing uses it
     * to skip the cancel hook when the panel is not editing.
     */
    private boolean fIsEditing = false;

    private JButton fEditButton;
    private JButton fCancelButton;
    private JButton fDoneButton;

    private static final ResourceBundle sRes = ResourceBundle
        .getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private JScrollPane fScrollPane;
    private final LightBoxGlassPane fGlassPane;

    /**
     * The two create methods must run first: the scroll pane wraps fMainSection, and the buttons
     * named at the end of the constructor are only built in createModeControlSection.
     */
    public EditPanel(JComponent mainComponent, final ProfileInfo profileInfo) {
        createMainSection(mainComponent);
        createModeControlSection(profileInfo);
        fGlassPane = new LightBoxGlassPane(this);

        fScrollPane = new MJScrollPane(fMainSection);
        fScrollPane.setBorder(null);
        fScrollPane.getVerticalScrollBar().setUnitIncrement(10);

        addLine(fScrollPane, 8);
        addLine(fModeControlSection);

        // Position the ScrollPane back to the top after the panel has been
        // laid out
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
        	fScrollPane.getVerticalScrollBar().setValue(0);
            }
        });

        // This makes sure that all component within an edit panel can also be
        // accessed via tab-based navigation
        setFocusCycleRoot(true);

        // Add identifier names to aid in testing
        fEditButton.setName("EditPanel.EditButton");
        fDoneButton.setName("EditPanel.DoneButton");
        fCancelButton.setName("EditPanel.CancelButton");
    }

    private void createMainSection(JComponent mainComponent) {
        fMainSection = new StyleGuideEmptyPanel();
        fMainSection.addLine(mainComponent, 8);

        // Ensures that the panel still receives focus when clicked on.
        fMainSection.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
        	fMainSection.requestFocusInWindow();
            }
        });
    }

    private void createModeControlSection(final ProfileInfo profileInfo) {
        fModeControlSection = new StyleGuidePanel();
        PartialEtchedBorder etchedBorder = new PartialEtchedBorder(1, 1);
        fModeControlSection.setBorder(etchedBorder);

        fEditButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.EditButton")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showEditPanel();
            }
        });

        fCancelButton = new JButton(
            new MJAbstractAction(sRes.getString("EditPanel.CancelButton")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    handleCancelButtonClicked();
                    updateToEditButton();
                    fIsEditing = false;
                }
            });

        fDoneButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.DoneButton")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Both buttons stay disabled, and fIsEditing stays true, until doneFailed
                // re-enables them or doneSuccessful returns to view mode, so a second Done or a
                // Cancel cannot start while the first result is pending.
                fCancelButton.setEnabled(false);
                fDoneButton.setEnabled(false);
                handleDoneButtonClicked();
            }
        });

        // Only one warning is shown: the set-as-default message takes precedence over the
        // operating system message.
        if (!profileInfo.supportsSetAsDefault()) {
            fProfileWarning = new MJLabel(MessageFormat.format(
                sRes.getString("EditPanel.UnableToSetAsDefault"), profileInfo.getSchedulerType()),
                ParallelIcon.INFO.getIcon(), SwingConstants.CENTER);
        } else if (!isSchedulerFunctionalOnThisOperatingSystem(profileInfo)) {
            // Names the platform the profile needs: for an HPCServer profile on a non-Windows
            // machine isWindows is false, so the message says Windows.
            final String alternateOperatingSystem = (PlatformInfo.isWindows()) ? sRes
                .getString("EditPanel.Unix") : sRes.getString("EditPanel.Windows");
            fProfileWarning = new MJLabel(MessageFormat.format(
                sRes.getString("EditPanel.MustBeUsedOnOperatingSystem"),
                profileInfo.getSchedulerType(), alternateOperatingSystem),
                ParallelIcon.WARNING.getIcon(), SwingConstants.CENTER);
        } else {
            // An empty label keeps the view-mode row the same two cells, label then Edit button,
            // when there is nothing to warn about.
            fProfileWarning = new MJLabel("", SwingConstants.CENTER);
        }
        fProfileWarning.setName("EditPanel.ProfileWarning");
        fModeControlSection.addLine(new JComponent[][] { { fProfileWarning, fEditButton } }, 0, 0);
    }

    /**
     * Returns false if it is known that the profile cannot function on the current operating system.
     * This method should be extended if there are more stark restrictions as to what profiles can
     * function on which operating systems.
     */
    private boolean isSchedulerFunctionalOnThisOperatingSystem(final ProfileInfo profileInfo) {
        // Matching is by exact string: only the scheduler type HPCServer is restricted, to
        // Windows; every other type returns true on any platform.
        switch (profileInfo.getSchedulerType()) {
        case "HPCServer":
            return (PlatformInfo.isWindows());
        default:
            return true;
        }
    }

    /**
     * Bring up the edit panel for the profile.
     */
    public void showEditPanel() {
        handleEditButtonClicked();
        updateToDoneCancelButtons();
        fIsEditing = true;
        // Give focus to current panel rather than the button, otherwise if
        // enter is pressed, the ActionListener will get triggered again.
        // This is also to ensure that key-input is forwarded to the correct
        // component.
        fMainSection.requestFocusInWindow();
    }

    /**
     * Closes edit mode from outside the buttons; when not editing it only clears the flag, so
     * repeated calls run the cancel hook at most once.
     */
    void cancelEditing() {
        assert SwingUtilities.isEventDispatchThread() : "Cancel editing should only be called from the EDT thread";
        if (fIsEditing) {
            handleCancelButtonClicked();
            updateToEditButton();
        }
        fIsEditing = false;
    }

    /**
     * Only the Edit button is affected; since the same button object is re-added on each return to
     * view mode, the setting persists across mode switches.
     */
    public void setEditEnabled(final boolean isEnabled) {
        fEditButton.setEnabled(isEnabled);
    }

    /**
     * The done was sucessful, clear the state of the panel.
     */
    public void doneSuccessful() {
        // Runs the subclass hook, then restores the Edit bar; Done and Cancel are left disabled
        // here and are re-enabled by updateToDoneCancelButtons on the next edit.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                handleDoneSuccessful();
                updateToEditButton();
                fIsEditing = false;
            }
        });
    }

    /**
     * The done failed, re-enable the options
     */
    public void doneFailed() {
        // Leaves the panel in edit mode with fIsEditing still true, so the user can retry Done or
        // cancel.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fDoneButton.setEnabled(true);
                fCancelButton.setEnabled(true);
            }
        });
    }

    /**
     * Called on Edit before the bar changes; the other hooks run on Cancel or cancelEditing, on
     * Done after both buttons are disabled, and from doneSuccessful before the bar returns to view
     * mode.
     */
    abstract void handleEditButtonClicked();

    abstract void handleCancelButtonClicked();

    abstract void handleDoneButtonClicked();

    abstract void handleDoneSuccessful();

    public void setMainSection(final JComponent mainComponent) {
        // The scroll value is read before the contents are removed and restored on a later
        // event-dispatch pass, so it is applied against the new layout rather than the emptied
        // one.
        final int verticalPosition = fScrollPane.getVerticalScrollBar().getValue();
        fMainSection.removeAll();
        fMainSection.addLine(mainComponent, 8);

        fMainSection.revalidate();
        fMainSection.repaint();

        // Put the position back in place
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
        	fScrollPane.getVerticalScrollBar().setValue(verticalPosition);
            }
        });
    }

    private void updateToDoneCancelButtons() {
        fDoneButton.setEnabled(true);
        fCancelButton.setEnabled(true);
        fModeControlSection.removeAll();
        // The null first cell stands where the warning label sits in view mode.
        fModeControlSection.addLine(new JComponent[][] { { null, fDoneButton, fCancelButton } }, 0, 0);

        activateGlassPane();
    }

    private void updateToEditButton() {
        fModeControlSection.removeAll();
        fModeControlSection.addLine(new JComponent[][] { { fProfileWarning, fEditButton } }, 0, 0);

        deactivateGlassPane();
    }

    private void activateGlassPane() {
        // The glass pane is installed only on a JDialog or JFrame owner; for any other window, or
        // none, just its visibility is set.
        Window window = SwingUtilities.windowForComponent(EditPanel.this);
        if (window instanceof JDialog || window instanceof JFrame) {
            ((RootPaneContainer) window).setGlassPane(fGlassPane);
        }
        fGlassPane.setVisible(true);
    }

    private void deactivateGlassPane() {
        // Only hides the glass pane; it remains set as the window's glass pane until the next
        // activation.
        fGlassPane.setVisible(false);
    }
}
