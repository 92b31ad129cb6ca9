/*
 * Row holding a busy indicator, a status label, a save button and a cancel button, used as one
 * component in the share-project UI, plus a static helper that picks a save file. Callers wire the
 * buttons through setActions and switch state with setEnabled: disabling greys out both buttons,
 * starts the spinner and shows the label, and enabling reverses all three. validatedFileSelection
 * runs a save dialog, confirms or creates the parent folder, and appends the selected filter's
 * extension when the name has none. The class and helper are marked for use on the Swing event
 * thread only.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.filechooser.FileChooser;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.NotExistingFolderDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.io.FilenameUtils;

@ThreadCheck(access = OnlyEDT.class)
public class BusySaveCancelButtons implements ShareProjectComponentHandler.Component {

    /**
     * Spinner placed left of the label; setEnabled and dispose both stop it.
     */
    private final BusyAffordance fBusy;
    private final JLabel fBusyLabel;

    private final JButton fSave;
    private final JButton fCancel;

    private final JComponent fComponent;

    /**
     * saveName is the save button text; the cancel text comes from resources. The layout is built
     * last because it places every widget created above.
     */
    public BusySaveCancelButtons(String saveName) {
        fBusy = new BusyAffordance();
        fBusyLabel = new MJLabel();
        fBusyLabel.setName("BusySaveCancelButtons.busyLabel");
        fBusyLabel.setVisible(false); // hidden by default

        fSave = new MJButton(saveName);
        fSave.setName("BusySaveCancelButtons.saveButton");
        fCancel = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        fCancel.setName("BusySaveCancelButtons.cancelButton");

        fComponent = createComponent();
    }

    private JComponent createComponent() {
        MJPanel panel = new MJPanel();
        panel.setOpaque(false);

        GroupLayout groupLayout = new GroupLayout(panel);
        panel.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);
        // The gap with zero minimum that can grow to Short.MAX_VALUE pushes Save and Cancel to the
        // right edge while the spinner and label stay at the left.
        groupLayout.setHorizontalGroup(
                groupLayout.createSequentialGroup()
                        .addComponent(fBusy.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fBusyLabel)
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(fSave)
                        .addComponent(fCancel)
        );
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fBusy.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fBusyLabel)
                        .addComponent(fSave)
                        .addComponent(fCancel)
        );

        return panel;
    }

    /**
     * Listeners are added, not replaced, so a second call attaches a second set. A null argument
     * adds nothing to that button. The WindowCloser itself is registered as the cancel button's
     * ActionListener.
     */
    public void setActions(ActionListener saveAction, WindowCloser window) {
        if (saveAction != null) {
            fSave.addActionListener(saveAction);
        }
        if (window != null) {
            fCancel.addActionListener(window);
        }
    }

    public void setLabelText(String text) {
        fBusyLabel.setText(text);
    }

    /**
     * Disabled means busy: both buttons are greyed out while the spinner runs and the text given
     * to setLabelText is shown.
     */
    @Override
    public void setEnabled(boolean enabled) {
        fSave.setEnabled(enabled);
        fCancel.setEnabled(enabled);
        if (enabled) {
            fBusy.stop();
            fBusyLabel.setVisible(false);
        } else {
            fBusy.start();
            fBusyLabel.setVisible(true);
        }
    }

    @Override
    public void dispose() {
        fBusy.stop();
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Set up a file chooser to allow selection of a file. Adjust the name to
     * change the extension, if necessary. A pop-up is shown if the directory
     * does not exist.
     *
     * @param fileFilters the file filter extensions to use.
     * @param defaultName the starting file name/type to use.
     * @param window      containing window to use as parent for dialogs.
     * @return the selected file.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public static File validatedFileSelection(List<FileExtensionFilter> fileFilters, File defaultName,
            Component window) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        // With the accept-all filter off, the chooser offers only the given filters, and its
        // filter index is later used to look up fileFilters.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setIncludeFilterExtension(true);
        fileChooser.addChoosableFileFilters(fileFilters);
        if (defaultName != null) {
            fileChooser.setSelectedFile(defaultName);
        }
        fileChooser.showSaveDialog(window);
        // State 0 means the selection was approved.
        if (fileChooser.getState() != 0) {
            return null;
        }

        File file = fileChooser.getSelectedFile();
        if (file == null) {
            return null;
        }

        // The folder is checked before any extension is added, since appending an extension does
        // not change the parent folder.
        if (!validateParent(file, window)) {
            return null;
        }

        // For example, a chosen name report in folder out with a filter whose first plain
        // extension is zip becomes the absolute path of out/report.zip.
        if (hasNoExtension(file)) {
            return fileWithCurrentExtensionAppended(file, fileFilters, fileChooser.getFileFilterIndex());
        }
        return file;
    }

    private static boolean hasNoExtension(File file) {
        return FilenameUtils.getExtension(file.getName()).isEmpty();
    }

    private static File fileWithCurrentExtensionAppended(File file, List<FileExtensionFilter> fileFilters,
            int currentIndex) {
        // Uses the first plain extension of the filter at the chooser's current index. The
        // extension is taken without a dot, so one is added between path and extension.
        String extension = fileFilters.get(currentIndex).getPlainExtension().get(0);
        String path = file.getAbsolutePath();
        return new File(path + "." + extension);
    }

    /**
     * Check user-selected parent and ask for new folder creation if needed
     *
     * @param file  selected file.
     * @param owner component to use as parent for dialogs.
     * @return true if the file selection is now valid.
     */
    private static boolean validateParent(File file, Component owner) {
        // Returns true at once when the folder exists; otherwise NotExistingFolderDialog decides,
        // and a false result makes the caller return null.
        File parent = file.getParentFile();
        return parent.exists() || NotExistingFolderDialog.showDialog(parent, owner);
    }

}
