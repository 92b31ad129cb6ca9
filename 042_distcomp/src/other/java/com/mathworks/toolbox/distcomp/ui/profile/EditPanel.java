package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A style guide panel with Edit, Done and Cancel buttons and the ability to turn into an edit mode when Edit is
 * clicked or a done mode when Done or Cancel is clicked.
 */
@SuppressWarnings("serial")
public abstract class EditPanel extends StyleGuideEmptyPanel {

    private AbstractStyleGuidePanel fMainSection;

    /** Contains the Edit, and, when enabled, the Done and Cancel buttons. */
    private AbstractStyleGuidePanel fModeControlSection;

    /** true when the pane is being edited */
    private boolean fIsEditing = false;

    private JButton fEditButton;
    private JButton fCancelButton;
    private JButton fDoneButton;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private JScrollPane fScrollPane;
    
    /**
     * The glass pane that is used to replace the current frame's glass pane while in edit mode, so that
     * the rest of the UI is blocked and the panel in edit mode appears more prominent.
     */
    private final LightBoxGlassPane fGlassPane;

    /**
     * Order matters here. The main section must exist before the scroll pane wraps it. The mode
     * control section creates the buttons named at the end of this method.
     */
    public EditPanel(final JComponent mainPanelComponent) {
        createMainSection(mainPanelComponent);
        createModeControlSection();

        fGlassPane = new LightBoxGlassPane(this);
        fScrollPane = new MJScrollPane(fMainSection);
        fScrollPane.setBorder(null);
        // Scrolls 10 pixels per unit step, for example one arrow click.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(10);

        addLine(fScrollPane, 8);
        addLine(fModeControlSection);

        // Deferred until after the first layout, so the panel opens scrolled to the top.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fScrollPane.getVerticalScrollBar().setValue(0);
            }
        });

        // Keeps Tab traversal inside this panel.
        setFocusCycleRoot(true);
        fEditButton.setName("EditPanel.EditButton");
        fDoneButton.setName("EditPanel.DoneButton");
        fCancelButton.setName("EditPanel.CancelButton");
    }

    /** Create the main section of the panel */
    private void createMainSection(final JComponent mainPanelComponent) {
        fMainSection = new StyleGuideEmptyPanel();
        fMainSection.addLine(mainPanelComponent, 8);
    }

    /**
     * Creates the mode control panel, which starts off with an "Edit" button in the bottom right. When
     * edit mode is entered the Edit button is replaced by a Done button, with an associated Cancel
     * button.
     */
    private void createModeControlSection() {
        fModeControlSection = new StyleGuidePanel();

        PartialEtchedBorder partialEtchedBorder = new PartialEtchedBorder(1, 1);
        fModeControlSection.setBorder(partialEtchedBorder);

        fEditButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.EditButton")) {
            public void actionPerformed(final ActionEvent e) {
                showEditPanel();
            }
        });
        fCancelButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.CancelButton")) {
            public void actionPerformed(final ActionEvent e) {
                // The flag is cleared only after the subclass has reverted its changes and the
                // Edit button is back.
                handleCancelButtonClicked(); // Just cancel changes
                updateToEditButton(); // Switch frame back into mode with just the Edit button
                fIsEditing = false;
            }
        });

        // After Done, the panel stays in edit mode with both buttons disabled. The subclass must
        // later call either doneSuccessful or doneFailed, or the glass pane stays up and the
        // buttons stay disabled.
        fDoneButton = new JButton(new MJAbstractAction(sRes.getString("EditPanel.DoneButton")){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disable buttons if an event has started so that concurrent save/cancel operations can't start.
                fCancelButton.setEnabled(false);
                fDoneButton.setEnabled(false);
                handleDoneButtonClicked();
            }
        });


        fModeControlSection.addLine(new JComponent[][] {{null, fEditButton }}, 0, 0);
    }

    /** Change the panel into "edit" mode. */
    public void showEditPanel() {
        handleEditButtonClicked();
        updateToDoneCancelButtons();
        fIsEditing = true;
    }

    /** Cancels the current editing operation, if there is one. Must be called from the EDT. */
    void cancelEditing() {
        // Calling this when not editing does nothing except reset the flag.
        assert SwingUtilities.isEventDispatchThread() : "Cancel editing should only be called from the EDT thread";

        if (fIsEditing) {
            handleCancelButtonClicked();
            updateToEditButton();
        }

        fIsEditing = false;
    }

    /**
     * Safe to call from any thread. The mode change is run on the event dispatch thread.
     */
    public void doneSuccessful() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                handleDoneSuccessful();
                updateToEditButton();
                fIsEditing = false;
            }
        });
    }

    /**
     * Update the state of the frame when an edit attempt has failed (rather than being cancelled)
     */
    public void doneFailed()  {
        // Only the buttons are restored. The panel stays in edit mode so the user can retry Done
        // or Cancel.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Re-enable the Done and Cancel buttons.
                fDoneButton.setEnabled(true);
                fCancelButton.setEnabled(true);
            }
        });
    }

    /** Called when the Edit button is clicked */
    abstract void handleEditButtonClicked();

    /** Called when the Cancel button is clicked */
    abstract void handleCancelButtonClicked();

    /** Called when the Done button is clicked */
    abstract void handleDoneButtonClicked();

    /** Called when the attempt to save the data has succeeded */
    abstract void handleDoneSuccessful();

    /** Make the specified component the main section of the panel. Maintains scroll position */
    public void setMainSection(final JComponent newComponent) {
        // Read before removeAll, because the relayout can reset the scroll bar. The value is
        // restored afterwards. For example, a value of 120 is put back once the new content is
        // laid out.
        final int verticalPosition = fScrollPane.getVerticalScrollBar().getValue();

        fMainSection.removeAll();
        fMainSection.addLine(newComponent, 8);
        fMainSection.revalidate();
        fMainSection.repaint();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fScrollPane.getVerticalScrollBar().setValue(verticalPosition);
            }
        });
    }

    /**
     * Update the mode control panel to the state where the Done and Cancel buttons are shown.
     */
    private void updateToDoneCancelButtons() {
        // Both buttons are re-enabled because an earlier Done may have left them disabled.
        fDoneButton.setEnabled(true);
        fCancelButton.setEnabled(true);

        fModeControlSection.removeAll();
        fModeControlSection.addLine(new JComponent[][] {{ null, fDoneButton, fCancelButton }}, 0, 0);
        fDoneButton.requestFocus();

        activateGlassPane();
    }

    /**
     * Update the mode control panel to the state where only the Edit button is shown.
     */
    private void updateToEditButton() {
        fModeControlSection.removeAll();
        fModeControlSection.addLine(new JComponent[][] {{ null, fEditButton }}, 0, 0);

        deactivateGlassPane();
    }

    /**
     * Replace this frame's glass pane with a light box so that focus is limited to this frame, and the
     * overall UI appears dimmed.
     */
    private void activateGlassPane() {
        // The light box is installed only on a JDialog or JFrame. Other window types keep their
        // own glass pane.
        Window activeWindow = SwingUtilities.windowForComponent(this);
        
        if (activeWindow instanceof JDialog || activeWindow instanceof JFrame) {
            // Swap out the current glass pane for the light box
            ((RootPaneContainer) activeWindow).setGlassPane(fGlassPane);
        }

        fGlassPane.setVisible(true);
    }

    private void deactivateGlassPane() {
        // The light box is only hidden. It remains the window's glass pane until it is replaced.
        fGlassPane.setVisible(false);
    }
}
