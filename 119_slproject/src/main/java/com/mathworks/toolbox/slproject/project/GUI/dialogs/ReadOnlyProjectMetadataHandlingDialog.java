/*
 * Implements ReadOnlyFileHandler by asking the user how read-only files should be made writable,
 * and then passing the files to the chosen handler. makeWritable opens RequestDialog on the event
 * dispatch thread through invokeAndWait and waits for it to close. The dialog offers one radio
 * button per handler from ReadOnlyFileHandlerSet. Choosing a button updates
 * fDelegateReadOnlyFileHandler and notifies subscribed listeners, which keeps the selection and
 * the "always" check box in step. After the dialog closes, the calling thread uses the chosen
 * handler only if OK was pressed, and otherwise an ErrorReportingReadOnlyFileHandler. It can also
 * store the choice as the write-permissions preference.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.DescriptiveReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ErrorReportingReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ReadOnlyFileHandlerSet;
import com.mathworks.toolbox.slproject.project.prefs.global.project.WritePermissionsPreference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static javax.swing.GroupLayout.PREFERRED_SIZE;

public class ReadOnlyProjectMetadataHandlingDialog implements ReadOnlyFileHandler {

    /**
     * Sorts a copy so that the caller's collection is left unchanged. Each absolute path is
     * followed by a newline, including the last one, and an empty collection gives an empty
     * string.
     */
    private static String generateList(Collection<File> files) {
        List<File> sortedFiles = new ArrayList<File>(files);
        Collections.sort(sortedFiles);
        StringBuilder builder = new StringBuilder();
        for (File file : sortedFiles) {
            builder.append(file.getAbsoluteFile());
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * The callback through which a change of delegate handler reaches the open RequestDialog.
     */
    private interface ConfigUpdateListener {
        void update();
    }

    /**
     * Written on the event dispatch thread by radio buttons and read on the thread that called
     * makeWritable, hence volatile. It starts as an ErrorReportingReadOnlyFileHandler.
     */
    private volatile DescriptiveReadOnlyFileHandler fDelegateReadOnlyFileHandler;
    /**
     * Copy-on-write: dispatchUpdate iterates a snapshot, so subscribing or unsubscribing during a
     * dispatch does not throw ConcurrentModificationException.
     */
    private final Collection<ConfigUpdateListener> fListeners;
    private final WritePermissionsPreference fPreference;
    private final Collection<DescriptiveReadOnlyFileHandler> fReadOnlyHandlers;
    private final String fDescription;
    private final Component fParentComponent;
    /**
     * fUserConfirmed is set only by OK. fSaveChoice follows the check box and is forced to false
     * when the selected handler cannot be stored.
     */
    private volatile boolean fUserConfirmed = false;
    private volatile boolean fSaveChoice = false;


    public ReadOnlyProjectMetadataHandlingDialog(ProjectManagementSet projectSet, String description, Component parentComponent) {
        fDescription = description;
        fParentComponent = parentComponent;
        fPreference = new WritePermissionsPreference();

        fReadOnlyHandlers = new ReadOnlyFileHandlerSet(projectSet).getHandlers();
        fDelegateReadOnlyFileHandler = new ErrorReportingReadOnlyFileHandler();
        fListeners = new CopyOnWriteArrayList<ConfigUpdateListener>();
    }

    private void subscribe(ConfigUpdateListener listener) {
        fListeners.add(listener);
    }

    private void unSubscribe(ConfigUpdateListener listener) {
        fListeners.remove(listener);
    }

    /**
     * invokeAndWait throws if it is called on the event dispatch thread, so this must be called
     * from another thread. Both fields are reset first, so each call starts with nothing confirmed
     * and the error-reporting handler as the delegate.
     */
    public void makeWritable(final Collection<File> files) throws ProjectException {
        fUserConfirmed = false;
        fDelegateReadOnlyFileHandler = new ErrorReportingReadOnlyFileHandler();
        askUserToSetDelegateFileHandler(files);

        // If the dialog was closed without OK, a fresh error-reporting handler is used, whatever
        // radio button was chosen.
        final DescriptiveReadOnlyFileHandler handler = fUserConfirmed ? fDelegateReadOnlyFileHandler
                : new ErrorReportingReadOnlyFileHandler();

        // The choice is stored only when all three hold. For example, ticking "always", choosing a
        // storable handler and pressing OK stores it. Closing the window instead stores nothing.
        if (fSaveChoice && fUserConfirmed && handler.canStore()) {
            fPreference.setValue(handler);
        }
        
        handler.makeWritable(files);
    }

    private void askUserToSetDelegateFileHandler(final Collection<File> files) throws ProjectException {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The dialog is built, shown and disposed within one Runnable on the event
                    // dispatch thread. dispose also unsubscribes its listener, so listeners do not
                    // pile up across calls.
                    final RequestDialog dialog = new RequestDialog(fDescription, files, fParentComponent);
                    dialog.setVisible(true);
                    dialog.dispose();
                }
            });
        } catch (InvocationTargetException e) {
            // Both failures of invokeAndWait are wrapped as CoreProjectException, the
            // ProjectException that makeWritable declares.
            throw new CoreProjectException(e);
        } catch (InterruptedException e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * The delegate is set before listeners are notified, so updateDialog reads the new handler.
     */
    private void setDelegateReadOnlyFileHandler(DescriptiveReadOnlyFileHandler handler) {
        fDelegateReadOnlyFileHandler = handler;
        dispatchUpdate();
    }

    private void dispatchUpdate() {
        for (ConfigUpdateListener listener : fListeners) {
            listener.update();
        }
    }

    /**
     * The modal-style request window. Its radio buttons, check box and OK button write the outer
     * class's delegate, fSaveChoice and fUserConfirmed fields.
     */
    private class RequestDialog extends ProjectDialog {

        private final Collection<JRadioButton> fRadioButtons;
        private final JComponent fHeader;
        private final JComponent fOkButton;
        private final JComponent fFileList;
        private final ConfigUpdateListener fDialogListener;
        private final JCheckBox fAlwaysPerformThisActionTickBox;

        private RequestDialog(String description, Collection<File> files, Component parent) {
            super(SlProjectResources.getString("file.readOnlyMetadata.dialog.title"), parent);
            setName("ReadOnlyFileHandlerDialog");
            fHeader = createHeader(description);
            fFileList = createFileList(files);
            fOkButton = createOkButton();
            fAlwaysPerformThisActionTickBox = createAlwaysPerformThisActionTickBox();
            fRadioButtons = createRadioButtons();
            // layoutGUI needs every component above, including the radio buttons, to exist
            // already.
            layoutGUI();
            setSize(ResolutionUtils.scaleSize(600), ResolutionUtils.scaleSize(350));
            fDialogListener = new ConfigUpdateListener() {
                public void update() {
                    updateDialog();
                }
            };
            // The listener is subscribed before the first updateDialog, so later delegate changes
            // reach this dialog. The direct call then syncs it with the current delegate.
            subscribe(fDialogListener);
            updateDialog();
        }


        private Collection<JRadioButton> createRadioButtons() {
            Collection<JRadioButton> buttons = new ArrayList<JRadioButton>();
            for (final DescriptiveReadOnlyFileHandler handler : fReadOnlyHandlers) {
                JRadioButton button = new MJRadioButton(handler.getDescription());
                // The button's name is the handler's name, which updateDialog matches against the
                // delegate's name to decide which button is selected.
                button.setName(handler.getName());
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setDelegateReadOnlyFileHandler(handler);
                    }
                });
                buttons.add(button);
            }
            return buttons;
        }

        /**
         * Unsubscribes first, so a later delegate change does not update a disposed window.
         */
        public void dispose() {
            unSubscribe(fDialogListener);
            super.dispose();
        }

        private void updateDialog() {
            for (JRadioButton button : fRadioButtons) {
                // Selects the button whose name equals the current delegate's name. If no handler
                // name matches the delegate, no button ends up selected.
                button.setSelected(button.getName().equals(fDelegateReadOnlyFileHandler.getName()));
            }

            // Saving is offered only for handlers that can be stored. Otherwise the tick is
            // cleared and fSaveChoice is reset, so a tick made earlier for another handler cannot
            // cause an unstorable handler to be saved.
            if (fDelegateReadOnlyFileHandler.canStore()) {
                fAlwaysPerformThisActionTickBox.setEnabled(true);
            } else {
                fAlwaysPerformThisActionTickBox.setEnabled(false);
                fAlwaysPerformThisActionTickBox.setSelected(false);
                fSaveChoice = false;
            }
        }

        private void layoutGUI() {
            JComponent headerIcon = createHeaderIcon();
            Container contentPane = getContentPane();
            GroupLayout layout = new GroupLayout(contentPane);
            contentPane.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);

            GroupLayout.Group hGroup = layout.createParallelGroup()
                    .addGroup(layout.createSequentialGroup()
                            .addComponent(headerIcon)
                            .addComponent(fHeader, 0, PREFERRED_SIZE, Integer.MAX_VALUE))
                    .addComponent(fFileList);
            GroupLayout.Group vGroup = layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(headerIcon)
                            .addComponent(fHeader, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE))
                    .addComponent(fFileList);

            // One row per handler is added in the collection's order, between the file list and
            // the bottom row.
            for (JRadioButton button : fRadioButtons) {
                hGroup.addComponent(button);
                vGroup.addComponent(button);
            }
            // The zero-minimum gap with an unbounded maximum pushes OK to the right edge, away
            // from the check box.
            hGroup.addGroup(layout.createSequentialGroup()
                    .addComponent(fAlwaysPerformThisActionTickBox)
                    .addGap(0, 0, Integer.MAX_VALUE)
                    .addComponent(fOkButton, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE));
            vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(fAlwaysPerformThisActionTickBox)
                    .addComponent(fOkButton));

            layout.setHorizontalGroup(hGroup);
            layout.setVerticalGroup(vGroup);
        }

        private JComponent createOkButton() {
            JButton button = new MJButton(SlProjectResources.getString("ui.button.ok"));
            button.setName("OkButton");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fUserConfirmed = true;
                    setVisible(false);
                }
            });

            // Widens OK to at least 75 scaled pixels when its label would otherwise make it
            // narrower.
            if (button.getPreferredSize().width < ResolutionUtils.scaleSize(75)) {
                button.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(75), -1));
            }

            return button;
        }

        private JCheckBox createAlwaysPerformThisActionTickBox() {
            final JCheckBox checkBox = new MJCheckBox(SlProjectResources.getString("file.readOnlyMetadata.dialog.always"));
            checkBox.setName(new WritePermissionsPreference().getNoSelectionName());
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Tracks the tick on each click. updateDialog can still force this back to
                    // false when the chosen handler cannot be stored.
                    fSaveChoice = checkBox.isSelected();
                }
            });

            setVisible(false);

            return checkBox;
        }

        private JComponent createFileList(Collection<File> files) {
            JTextArea area = new MJTextArea(generateList(files));
            area.setName("FileList");
            // The area is made non-opaque and read-only so the list reads as text on the dialog
            // rather than as an input field.
            area.setOpaque(false);
            area.setEditable(false);
            return new MJScrollPane(area);
        }

        private JComponent createHeader(String description) {
            JTextArea header = new MJTextArea(description);
            header.setOpaque(false);
            header.setEditable(false);
            // Wraps at word boundaries so a long description fits the dialog width instead of
            // scrolling sideways.
            header.setWrapStyleWord(true);
            header.setLineWrap(true);
            return header;
        }

        private JComponent createHeaderIcon() {
            ImageIcon icon = DialogIcon.INFO_32x32.getIcon();
            return new MJLabel(icon);
        }
    }
}
