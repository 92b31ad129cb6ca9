/*
 * Lets the user pick a folder by typing, browsing or resetting to the model's default, and keeps
 * labels for available and required space up to date. Each change to the text field runs an
 * observer that refreshes both labels and enables Next only for non-empty text. That includes the
 * first fill from the shared Folder model in configureNextButton. apply hands the typed path to
 * the Folder. If the Folder reports FileNotFoundException, the user is asked whether to create the
 * folder, and creation is followed by a second attempt to set the path. Malformed-path and access
 * failures show an error dialog titled with the panel title, and apply returns false on any
 * failure.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.model.Folder;
import com.mathworks.wizard.model.FolderAccessException;
import com.mathworks.wizard.model.MalformedPathException;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

final class FolderSelectionPanelUI extends AbstractPanelUI {
    private final JTextComponent folderTextField;
    private final JPanel panel;
    private final JTextComponent spaceAvailableLabel;
    private final JTextComponent spaceRequiredLabel;
    private final Folder myFolder;
    private final WizardUI ui;

    FolderSelectionPanelUI(ResourceBundle bundle,
                           SwingComponentFactory factory,
                           PanelBuilder builder,
                           WizardUI ui,
                           Folder myFolder) {
        super(bundle, factory, "folder.title", "help.folder");
        this.ui = ui;
        this.myFolder = myFolder;

        JButton browseButton = factory.createButton(AllButtonProperties.BROWSE, new BrowseAction(),
                WizardComponentName.DIRECTORY_BROWSE_BUTTON);
        JButton resetButton = factory.createButton(AllButtonProperties.RESET, new ResetAction(),
                WizardComponentName.DIRECTORY_RESET_BUTTON);
        JComponent directoryLabel = factory.createLabel(getString("folder.label"),
                WizardComponentName.DIRECTORY_LABEL);
        JComponent productLabel = factory.createLabel(getString("folder.field.label"),
                WizardComponentName.PRODUCT_LABEL);
        folderTextField = factory.createTextField(WizardComponentName.DIRECTORY_TEXTFIELD);
        setAccessibleName(folderTextField, getString("folder.accessible"));
        // These constraints give the space row horizontal fill and all the spare width.
        // addCustomRow applies them to the two space labels.
        GridBagConstraints spaceConstraints = new GridBagConstraints();
        spaceConstraints.fill = GridBagConstraints.HORIZONTAL;
        spaceConstraints.weightx = 1;
        // The space labels are text components so that the observer can rewrite their text after
        // each edit.
        spaceAvailableLabel = factory.createEditableLabel(WizardComponentName.DIRECTORY_SPACE_AVAIL);
        spaceRequiredLabel = factory.createEditableLabel(WizardComponentName.DIRECTORY_SPACE_REQD);

        builder
                .addRow(directoryLabel)
                .addRow(productLabel)
                .addLeftWeightedRow(folderTextField, browseButton)
                .addRightAnchoredRow(resetButton)
                .insertVerticalFill()
                .addCustomRow(spaceConstraints, spaceAvailableLabel, spaceRequiredLabel);

        panel = builder.buildPanel();
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return folderTextField;
    }

    public String getAccessibleName() {
        return getString("folder.accessible");
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void configureNextButton(AbstractButton nextButton) {
        // The observer is registered before the text is set. Filling in the model's path is then a
        // document change like any other and runs the first refresh of the labels and of Next.
        factory.addDocumentObserver(folderTextField.getDocument(), new FolderTextFieldObserver(nextButton));
        updateFolderTextField(myFolder.getPath());
    }

    @Override
    public boolean apply() {
        // The result is the panel's verdict: true only when the Folder accepted the field text,
        // possibly after creating the folder.
        return tryToSetPathAndCreateFolderIfNeeded(folderTextField.getText());
    }

    private boolean tryToSetPathAndCreateFolderIfNeeded(String path) {
        // Only FileNotFoundException leads to the create prompt. Malformed-path and access
        // failures have already been reported inside tryToSetPathOnFolder and come back as false.
        try {
            return tryToSetPathOnFolder(path);
        } catch (FileNotFoundException e) {
            // The short-circuit order matters. If the user answers no, nothing is created and the
            // method falls through to return false.
            if (promptUserToCreateFolder(path) && tryToCreateFolderAndSetPath(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean tryToCreateFolderAndSetPath(String path) {
        try {
            // If creation fails, the access error is shown and the method stops before trying to
            // set the path again.
            myFolder.createFolderForPath(path);
        } catch (FolderAccessException e) {
            ui.showErrorMessage(getString(getTitleKey()), e.getMessage());
            return false;
        }
        try {
            // A FileNotFoundException on this second attempt returns false with no message and no
            // new prompt, so the create question cannot repeat in a loop.
            return tryToSetPathOnFolder(path);
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true once setPath succeeds. A malformed or inaccessible path shows its exception
     * message under the panel's title and returns false. FileNotFoundException is passed up to the
     * caller, which decides whether to offer creation.
     */
    private boolean tryToSetPathOnFolder(String path) throws FileNotFoundException {
        try {
            myFolder.setPath(path);
            return true;
        } catch (MalformedPathException e) {
            ui.showErrorMessage(getString(getTitleKey()), e.getMessage());
            return false;
        } catch (FolderAccessException e) {
            ui.showErrorMessage(getString(getTitleKey()), e.getMessage());
            return false;
        }
    }

    private boolean promptUserToCreateFolder(String path) {
        Object[] args = new Object[]{path};
        String template = bundle.getString("folder.create");
        // The path becomes argument 0 of the folder.create template. For example, /opt/tool fills
        // a {0} placeholder in the question text.
        String createFolderPrompt = new MessageFormat(template).format(args);
        return ui.getResponseToYesNoQuestion(getString(getTitleKey()), createFolderPrompt);
    }

    private void updateFolderTextField(String path) {
        folderTextField.setText(path);
    }

    private class BrowseAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // The chooser starts at the folder that the model returns for the text currently
            // typed.
            String initialFolder = myFolder.getExistingParentFolderForPath(folderTextField.getText());
            JFileChooser fileChooser = factory.createFileChooser(initialFolder);
            fileChooser.setDialogTitle(getString("folder.browse.title"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            String buttonText = getString("folder.browse.button");
            // The dialog is parented to this panel and uses a bundle string as its approve-button
            // text. Only APPROVE_OPTION changes the field. Writing the absolute path into the
            // field then runs the observer.
            int returnVal = fileChooser.showDialog(panel, buttonText);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selectedFolder = fileChooser.getSelectedFile();
                updateFolderTextField(selectedFolder.getAbsolutePath());
            }
        }
    }

    private class ResetAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Writing the default path into the field is a document change, so the space labels
            // and Next are refreshed as well.
            updateFolderTextField(myFolder.getDefaultPath());
        }
    }

    private class FolderTextFieldObserver implements WizardObserver {
        private AbstractButton nextButton;

        FolderTextFieldObserver(AbstractButton nextButton) {
            this.nextButton = nextButton;
        }

        public void update() {
            updateSpaceAvailable();
            updateSpaceRequired();
            // Next depends only on the text being non-empty. Whether the path is usable is decided
            // later, in apply.
            nextButton.setEnabled(folderTextField.getText().length() > 0);
        }

        private void updateSpaceAvailable() {
            try {
                long spaceAvailableInBytes = myFolder.getSpaceAvailableForPath(folderTextField.getText());
                updateSpaceLabel(spaceAvailableLabel, "spaceavail.label", spaceAvailableInBytes);
            } catch (IOException e) {
                // The label keeps its previous text.
            }
        }

        private void updateSpaceRequired() {
            // The required space is looked up afresh on every edit. Unlike the available-space
            // query, this call declares no IOException to catch.
            long spaceRequiredInBytes = myFolder.getSpaceRequiredForPath(folderTextField.getText());
            updateSpaceLabel(spaceRequiredLabel, "maxspace.label", spaceRequiredInBytes);
        }

        private void updateSpaceLabel(JTextComponent label, String labelTextBundleKey, long numberOfBytes) {
            String labelText = getString(labelTextBundleKey);
            // The byte count is boxed as a Long and passed as argument 0. For a placeholder with
            // no format type, MessageFormat uses the default locale's number format, so 1500000
            // may show as 1,500,000.
            String space = new MessageFormat(labelText).format(new Object[]{Long.valueOf(numberOfBytes)});
            label.setText(space);
        }
    }
}
