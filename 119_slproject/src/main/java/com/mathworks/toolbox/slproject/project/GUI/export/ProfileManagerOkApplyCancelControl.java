/*
 * Builds the OK, Cancel and Apply buttons for the profile manager window. OK and Apply both save
 * the shared wrapper on the project executor; OK then closes the window on the event thread once
 * the save succeeds, and Cancel closes without saving. Apply is enabled only while the wrapper
 * reports that it needs saving, and this is rechecked each time the wrapper broadcasts a change.
 */
package com.mathworks.toolbox.slproject.project.GUI.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProfileManagerOkApplyCancelControl implements ComponentBuilder {
    private final EventBroadcastingExportSavableProfileManager fProfileManager;
    public static final String CANCEL_NAME = "ShareManagerCloseButton";
    public static final String APPLY_NAME = "ShareManagerApplyButton";
    public static final String OK_NAME = "ShareManagerOkButton";
    private final JPanel fRoot;
    private final JButton fApplyButton;

    public ProfileManagerOkApplyCancelControl(
        final ShareExtensionWindowManager formManager,
        final EventBroadcastingExportSavableProfileManager profileManager
    ) {
        fProfileManager = profileManager;
        // This button carries the OK label and name, and it closes the window after a successful
        // save.
        final JButton applyButton = new MJButton(SlProjectResources.getString("ui.button.ok"));
        applyButton.setName(OK_NAME);
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveAsync(profileManager, formManager, new Runnable() {
                    @Override
                    public void run() {
                        formManager.remove();
                    }
                });
            }
        });
        fApplyButton = new MJButton(SlProjectResources.getString("ui.button.apply"));
        fApplyButton.setName(APPLY_NAME);
        fApplyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Apply passes no follow-up, so the window stays open after saving.
                saveAsync(profileManager, formManager, null);
            }
        });
        final JButton cancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        cancelButton.setName(CANCEL_NAME);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(formManager);
            }
        });
        fRoot = ButtonLayouts.createPanelForDialogBottom(
                new JButton[]{
                        applyButton,
                        cancelButton,
                        fApplyButton }
        );
        // Keeps Apply in step with the wrapper, and the call after it sets the initial state
        // because no change event has fired yet.
        profileManager.add(new EventBroadcastingExportSavableProfileManager.Listener() {
            @Override
            public void profilesChanged() {
                setApplyState();
            }
        });
        setApplyState();
    }

    /**
     * Posting to the event thread lets this run from a listener fired on any thread, while the
     * button is touched only on the event thread.
     */
    private void setApplyState() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fApplyButton.setEnabled(fProfileManager.needsSave());
            }
        });
    }

    private static void close(final ShareExtensionWindowManager formManager) {
        formManager.remove();
    }

    private static void saveAsync(
        final EventBroadcastingExportSavableProfileManager profileManager,
        final ViewContext viewContext,
        final Runnable execOnEDTAfter
    ) {
        // The save runs on the project executor, off the event thread. The follow-up is posted
        // only if save returns normally, and a ProjectException goes to the view context instead,
        // leaving the window open.
        ProjectExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    profileManager.save();
                    if (execOnEDTAfter != null) {
                        SwingUtilities.invokeLater(execOnEDTAfter);
                    }
                } catch (ProjectException e) {
                    viewContext.handle(e);
                }
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
