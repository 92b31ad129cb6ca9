package com.mathworks.mlwidgets.dialog;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.fileutils.UIFileUtils;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;

/**
 * Dialog that handles notifying a user that a file has an invalid name and
 * asking them to save it under a new name.
 */
public class SpecifyNewFilenameDialog {
    /**
     * These names are set on the dialog, the name field and the two buttons through setName, so
     * those components can be found by name.
     */
    public static final String DIALOG_NAME = "SpecifyNewFilenameDialog";
    public static final String FILE_FIELD_NAME = "NewFileField";
    public static final String CANCEL_BUTTON_NAME = "CancelButton";
    public static final String SAVE_BUTTON_NAME = "SaveButton";

    private static final int NAME_FIELD_COLUMNS= 20;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");

    private final String fInputFilePath;
    private final File   fInputFile;

    private final MJLabel fErrorlabel;
    private final ValidatableTextField fNewFilenameField;
    private final JPanel fNewFilenamePanel;
    private final JComponent fInfoLabel;
    private final JButton fSaveButton;
    private final JPanel  fMessagePanel;

    private JDialog   fDialog;
    private String    fNewFilename;

    private static final String INDENT_DLU = "6dlu";

    /**
     * Indicates whether or not this dialog should be shown. The file must be .m
     * or .mlx and have an invalid name in order for it to show.
     * 
     * @param file the file to test.
     * 
     * @return <code>true</code> if the dialog should be shown
     */
    public static boolean shouldShowDialog(final File file) {
        // Only .m and .mlx files whose base name fails isValidMatlabName qualify; for
        // "/work/my-file.m" the base name tested is "my-file". When MATLAB is unavailable every
        // name passes, so this returns false.
        return (MLFileUtils.isMFile(file.getAbsolutePath()) || MlxFileUtils.isMlxFile(file.getAbsolutePath()))
            && !isValidMatlabName(FilenameUtils.getBaseName(file.getAbsolutePath()));
    }

    /**
     * Displays the dialog for the given file and title.
     *
     * @param inputFile file for which to ask the user for a new filename for.
     * @param dialogTitle the dialog title
     * @param parent parent frame over which the dialog will be displayed
     * 
     * @return the file with the user specified filename, or <code>null</code>
     *         if the dialog was canceled.
     */
    public static File getNewFilenameForBadFilename(
        final File inputFile,
        final String dialogTitle,
        final Frame parent) {

        // The parent is not checked here and is handed straight to createDialog.
        Validate.notNull(inputFile, "the input file cannot be null");
        Validate.notNull(dialogTitle, "the dialog title cannot be null");

        final SpecifyNewFilenameDialog dialog;

        dialog = new SpecifyNewFilenameDialog(inputFile);
        // The option pane dialog is modal, so this call returns only after Save or Cancel has
        // disposed it. getUpdatedFile therefore reads the final result.
        dialog.showDialog(parent, dialogTitle);

        return dialog.getUpdatedFile();
    }

    private SpecifyNewFilenameDialog(final File inputFile) {
        super();

        fInputFile = inputFile;
        fInputFilePath = fInputFile.getAbsolutePath();

        /* 1: create feedback/error label */
        fErrorlabel = new MJLabel();
        fErrorlabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The dialog exists for names that are not identifiers, so it opens with that warning. The
        // field's validator replaces it as the text changes.
        this.setErrorLabel(DialogIcon.WARNING_10x10, BUNDLE.getString("newfilename.invalidId"));

        /* 2: create save button */
        fSaveButton = new MJButton(new MJAbstractAction(MJOptionPane.SAVE_STRING) {
            public void actionPerformed(ActionEvent event) {
                // fNewFilename is set only here; Cancel or closing the window leaves it null. Save
                // stays enabled on a WARNING, so the saved name may still be a non-identifier.
                fNewFilename = fNewFilenameField.getText();
                // fDialog is assigned in showDialog before it becomes visible, so it is set by the
                // time a button can fire.
                fDialog.dispose();
            }
        });
        fSaveButton.setName(SAVE_BUTTON_NAME);

        /* 3: create info panel */
        fInfoLabel = this.makeInfoTextPanel();

        /* 4: create filename field */
        fNewFilenameField = this.makeNewFilenameField();
        // The field holds only the base name. The extension is shown as a separate label and
        // appended again in getUpdatedFile.
        fNewFilenameField.setText(FilenameUtils.getBaseName(fInputFilePath));

        /* 5: create bottom panel */
        fNewFilenamePanel = this.makeNewFilenamePanel();

        /* 6: create message panel */
        fMessagePanel =  this.makeOptionPanePanel();
    }

    /**
     * This keeps the parent directory and the original extension. For example, "/work/my-file.mlx"
     * with "myFile" typed gives "/work/myFile.mlx".
     */
    public File getUpdatedFile() {
        // the dialog dismissed - if we have no filename, the user likely
        // canceled out of the dialog. It shouldn't matter since their model
        // hasn't been updated but we need to return null in that case and not
        // as if they'd provided an invalid name.
        return (fNewFilename != null) ?
            new File(fInputFile.getParentFile(), fNewFilename + "." + FilenameUtils.getExtension(fInputFile.getName())) : null;
    }

    private void showDialog(
        final Component parent,
        final String dialogTitle) {

        final JButton cancelButton;

        /* 1: create cancel button */
        cancelButton = new MJButton(new MJAbstractAction(MJOptionPane.CANCEL_STRING) {
            public void actionPerformed(ActionEvent event) {
                fDialog.dispose();
            }
        });
        cancelButton.setName(CANCEL_BUTTON_NAME);

        /* 2: create the dialog */
        fDialog = new MJOptionPane(fMessagePanel,
            JOptionPane.INFORMATION_MESSAGE,
            JOptionPane.OK_CANCEL_OPTION,
            null,
            new Object[] { fSaveButton, cancelButton },
            fSaveButton).createDialog(parent, dialogTitle);

        fDialog.setName(DIALOG_NAME);

        // The dialog size is fixed.
        fDialog.setResizable(false);

        /* 3: show the modal dialog */
        sLastDialogShown = fDialog;
        fDialog.setVisible(true);
    }

    // creates a message panel that is all set with the error label that orients
    // the user and a panel that allows the user to provide a new filename.
    private JPanel makeOptionPanePanel() {
        final PanelBuilder      builder;
        final FormLayout        layout;
        final CellConstraints   cc;
        final PanelBuilder      inner;

        // The rows are info text, a 4dlu gap, the filename row, the error label and a trailing
        // 6dlu spacer. Row 2 is only the gap.
        layout = new FormLayout("l:p", "p, 4dlu, p, p, " + INDENT_DLU);
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        /* 1: add the info panel at the next available row */
        builder.add(fInfoLabel, cc.xy(1, 1));

        /* 2: add the bottom "file rename" panel at the next available row */
        builder.add(fNewFilenamePanel, cc.xy(1, 3));

        /* 3: create a panel to hold the error label */
        inner = new PanelBuilder(new FormLayout(INDENT_DLU + ", p:g", "p"));
        inner.add(fErrorlabel, cc.xy(2, 1));

        /* 4: add the panel to the main layout */
        builder.add(inner.getPanel(), cc.xy(1, 4));

        /* N: all done. */
        return (builder.getPanel());
    }

    // creates the panel explaining why the dialog was shown and what to do.
    private JComponent makeInfoTextPanel() {
        final PanelBuilder    builder;
        final FormLayout      layout;
        final CellConstraints cc;

        final String filename;

        final MJLabel    warningLabel;
        final MJLabel    infoLabel;

        layout = new FormLayout("p", "p, 4dlu, p");
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        /* 1: create label explaining why dialog was shown */
        filename = FilenameUtils.getName(fInputFilePath);
        // {0} in the bundle pattern receives the file name including its extension.
        warningLabel = new MJLabel(MessageFormat.format(BUNDLE.getString("newfilename.cannotRun"), filename));
        warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));

        /* 2: create label explaining what to do */
        infoLabel = new MJLabel(BUNDLE.getString("newfilename.saveBelow"));
        infoLabel.setFont(infoLabel.getFont().deriveFont(Font.PLAIN));

        /* 3: add both labels to the layout ... */
        builder.add(warningLabel, cc.xy(1, 1));
        builder.add(infoLabel, cc.xy(1, 3));

        /* N: all done. */
        return (builder.getPanel());
    }

    // creates the row with the directory, the base name field and the extension.
    private JPanel makeNewFilenamePanel() {
        final PanelBuilder      builder;
        final FormLayout        layout;
        final CellConstraints   cc;

        final String pathname;

        // The columns are indent, directory, gap, growing name field, gap and extension.
        layout = new FormLayout(INDENT_DLU + ", p, 2dlu, p:g, 2dlu, p", "p");
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        /* 1: get the path name. */
        pathname = FileUtils.truncatePathname(FilenameUtils.getFullPath(fInputFilePath));

        /* 2: add the path label at row 1, column, 2 */
        builder.add(new MJLabel(pathname), cc.xy(2, 1));

        /* 3: add the base name field at column 4 */
        builder.add(fNewFilenameField, cc.xy(4, 1));

        /* 4: add the file extension label at the last column for this row */
        builder.add(new MJLabel("." + FilenameUtils.getExtension(fInputFile.getName())), cc.xy(6, 1));

        /* N: all done. */
        return (builder.getPanel());
    }

    // creates the name field along with its validator.
    private ValidatableTextField makeNewFilenameField() {
        final ValidatableTextField nameField;

        nameField = new ValidatableTextField(new Validatable() {
            // called everytime the name changes
            public Validity validateText(String str) {
                boolean    validNameFormat;
                String     errorMessage;
                String     labelText;
                Validity   status;
                DialogIcon icon;

                /* 1: check the text */
                errorMessage = UIFileUtils.validateNameChars(str);
                validNameFormat = (errorMessage == null);

                /* 2: set the button state */
                fSaveButton.setEnabled(validNameFormat);

                /* 3: see what label we should set */
                icon = null;
                status = Validity.VALID;
                // A single space rather than empty text keeps the label's row from collapsing when
                // there is nothing to report.
                labelText = " ";
                if (!validNameFormat) {
                    status = Validity.INVALID;
                    icon = DialogIcon.ERROR_10x10;
                    labelText = errorMessage;
                }
                else {
                    if (!isValidMatlabName(str)) {
                        status = Validity.WARNING;
                        icon = DialogIcon.WARNING_10x10;
                        labelText = BUNDLE.getString("newfilename.invalidId");
                    }
                }

                /* 4: set it now */
                setErrorLabel(icon, labelText);

                /* N: all done. */
                return (status);
            }

            // a blank name is invalid
            public Validity getValidityWhenBlank() {
                // Blank text takes this path instead of validateText, so this method has to
                // disable Save and set the message itself.
                fSaveButton.setEnabled(false);
                setErrorLabel(DialogIcon.ERROR_10x10, BUNDLE.getString("newfilename.blankName"));
                return (Validity.INVALID);
            }
        });

        // Validity is reported through fErrorlabel, not an icon painted in the field.
        nameField.setIconPaintingEnabled(false);
        nameField.setColumns(NAME_FIELD_COLUMNS);
        nameField.setName(FILE_FIELD_NAME);

        return (nameField);
    }

    private void setErrorLabel(
        final IconContainer iconContainer,
        final String errorText) {

        // A null container clears any previous icon.
        fErrorlabel.setIcon((iconContainer != null) ? iconContainer.getIcon() : null);
        fErrorlabel.setText(errorText);
    }

    // checks for a valid matlab identifier.
    private static boolean isValidMatlabName(
        final String name) {
        // A null name is never valid. Without MATLAB available, any non-null name counts as valid,
        // so no identifier warning appears.
        return (name != null) && ((!Matlab.isMatlabAvailable()) || MatlabLanguage.isValidVariableName(name));
    }

    private static JDialog sLastDialogShown = null;

    public static JDialog getLastDialogShown() {
        return sLastDialogShown;
    }
}
