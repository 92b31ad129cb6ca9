/*
 * Lets the user export the current project's settings to a named workspace variable through a
 * small modal-style dialog. When the action fires, the workspace variable names are read on the
 * queue held in fBackgroundThread, copied into a set, and handed to showDialog through
 * SwingUtilities.invokeLater, so the dialog is built on the event dispatch thread. That set drives
 * both the default name offered in the text field and the validation warnings shown while typing.
 * Pressing OK passes the field's text to ImportExportUtils.exportCurrentProjectSettings and closes
 * the dialog.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.ProjectAction;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class ExportAction extends ProjectAction {

    private final Component fDialogParent;
    /**
     * Named queue for the workspace lookup in actionPerformed, so the name query is not made on
     * the event dispatch thread; one queue is created per action instance.
     */
    private final RequestQueue fBackgroundThread;
    public static final String KEY = "EXPORT_CONFIG_OBJECT";

    public ExportAction(final Component dialogParent) {
        super(KEY, CoderResources.getString("action.exportConfigObject"), CoderResources.getIcon("export.png"));
        fDialogParent = dialogParent;
        fBackgroundThread = new RequestQueue("MATLAB Coder settings export thread");
    }
    @Override
    public void actionPerformed(final ActionEvent e) {
        fBackgroundThread.request(new Runnable() {
            @Override
            public void run() {
                // The names are copied into a HashSet so the validator and the default-name search
                // can test membership quickly.
                final String[] names = MATFileUtils.getNames(MATFileUtils.getWorkspaceVariables());
                final Set<String> namesSet = new HashSet<String>();
                namesSet.addAll(Arrays.asList(names));

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(namesSet);
                    }
                });
            }
        });
    }

    /**
     * Builds, lays out and shows the export dialog for the given set of names already in the
     * workspace. The set is only read here, by the validator and by getNonexistentVariableName.
     */
    public void showDialog(final Set<String> existingVariableNames) {
        final Window window = SwingUtilities.windowForComponent(fDialogParent);
        final MJDialog dialog;
        String dialogTitle = CoderResources.getString("export.settings.title");
        // The dialog is parented to the window containing fDialogParent, using the Frame
        // constructor when that window is a Frame and the Dialog constructor otherwise.
        if (window instanceof Frame) {
            dialog = new MJDialog((Frame) window, dialogTitle);
            dialog.setName("export.dialog");
        } else {
            dialog = new MJDialog((Dialog) window, dialogTitle);
            dialog.setName("export.dialog");
        }

        final MJLabel topMessage = new MJLabel(CoderResources.getString("export.settings.desc"));
        final MJHelpButton fHelpButton = new MJHelpButton();

        final MJButton okButton = new MJButton(BuiltInResources.getString("button.ok"));
        okButton.setName("ok.button");
        final MJButton cancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
        cancelButton.setName("cancel.button");

        final MJLabel errorCaption = new MJLabel();
        errorCaption.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        fHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final String mapPath = ProjectGUI.getInstance().getCurrentProject().getConfiguration().
                        getTarget().getHelpMapPath();
                MLHelpServices.cshDisplayTopic(fDialogParent, PluginManager.resolveHelpMapPath(mapPath), "help_button_export_settings");
            }
        });
        final JPanel buttonPanel = ButtonBarFactory.buildHelpBar(fHelpButton, okButton, cancelButton);

        MJLabel fNameCaption = new MJLabel(CoderResources.getString("export.settings.varname.label"));

        // The validator keeps OK in step with the text: an invalid MATLAB name disables OK, an
        // existing name shows a warning but leaves OK enabled, and a blank field disables OK
        // without showing a message.
        final ValidatableTextField fVariableNameField = new ValidatableTextField(new Validatable() {
            public Validity validateText(final String s) {
                if (!MatlabLanguage.isValidVariableName(s)) {
                    errorCaption.setText(CoderResources.getString("error.export.invalid.varname"));
                    okButton.setEnabled(false);
                    return Validity.INVALID;
                }
                if (existingVariableNames.contains(s)) {
                    errorCaption.setText(CoderResources.getString("warning.export.existing.varname"));
                    okButton.setEnabled(true);
                    return Validity.WARNING;
                }
                // A single space rather than empty text keeps the caption label's height, so the
                // layout does not shift when a message appears or clears.
                errorCaption.setText(" ");
                okButton.setEnabled(true);
                return Validity.VALID;
            }

            public Validity getValidityWhenBlank() {
                errorCaption.setText(" ");
                okButton.setEnabled(false);
                return Validity.INVALID;
            }
        }
        );
        fVariableNameField.setColumns(20);
        // Setting the initial text runs the validator, so OK starts enabled with a name that is
        // free unless all fifty candidates are taken.
        fVariableNameField.setText(getNonexistentVariableName(existingVariableNames));
        fVariableNameField.setName("var.name");


        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // OK can only be pressed while the validator reports VALID or WARNING, so the
                // exported name is always a valid MATLAB variable name, possibly one that already
                // exists.
                ImportExportUtils.exportCurrentProjectSettings(fVariableNameField.getText());
                dialog.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dialog.dispose();
            }
        });

        // The grid has five rows: the description across both columns, the name caption and field,
        // the error caption, a filler, and the button bar.
        dialog.setLayout(new GridBagLayout());
        final GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridwidth = 2;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1;
        cons.insets = Utilities.getDialogBannerInsets();
        // The description's left inset is the button bar's left inset plus 2, lining its text up
        // with the controls below.
        cons.insets.left = Utilities.getDialogButtonBarInsets().left + 2;
        cons.insets.right = Utilities.getDialogButtonBarInsets().right;
        dialog.add(topMessage, cons);

        cons.gridy++;
        cons.gridwidth = 1;
        cons.fill = GridBagConstraints.NONE;
        cons.weightx = 0;
        cons.insets.right = 4;

        // On Macintosh the caption and field are centred together in one FlowLayout panel spanning
        // both columns; elsewhere they occupy separate grid cells.
        if (PlatformInfo.isMacintosh()) {
            MJPanel varNamePanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
            varNamePanel.add(fNameCaption);
            varNamePanel.add(fVariableNameField);
            cons.gridx = 0;
            cons.gridwidth = 2;
            cons.anchor = GridBagConstraints.CENTER;
            cons.fill = GridBagConstraints.HORIZONTAL;
            cons.weightx = 1;
            dialog.add(varNamePanel, cons);

            cons.fill = GridBagConstraints.HORIZONTAL;
        } else {
            dialog.add(fNameCaption, cons);

            // The field takes the caption's left margin as its right margin and a 4-pixel left
            // margin, so caption and field sit 8 pixels apart.
            cons.insets.right = cons.insets.left;
            cons.insets.left = 4;
            cons.fill = GridBagConstraints.HORIZONTAL;
            cons.weightx = 1;
            cons.gridx++;
            dialog.add(fVariableNameField, cons);
        }

        cons.gridy++;
        cons.gridx = 0;
        cons.gridwidth = 2;
        // Copies the right inset into the left for the error row. On non-Mac that restores the
        // original left margin set on the description row; on Mac the right inset is still 4, so
        // the left becomes 4.
        cons.insets.left = cons.insets.right;
        cons.insets.top = 3;
        cons.insets.bottom = 3;
        dialog.add(errorCaption, cons);

        cons.gridy++;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;
        cons.gridwidth = 2;
        cons.gridx = 0;
        // The transparent filler is the only cell with weighty 1, so it takes any spare height and
        // keeps the button bar at the bottom.
        MJPanel filler = new MJPanel();
        filler.setOpaque(false);
        dialog.add(filler, cons);

        cons.gridy++;
        cons.weighty = 0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = Utilities.getDialogButtonBarInsets();
        dialog.add(buttonPanel, cons);

        dialog.setSize(550, 260);
        dialog.setResizable(false);

        // Making OK the default button lets Enter trigger the export, but only while the validator
        // has OK enabled.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true);
    }

    /**
     * Returns the first of "config", "config1", ... "config49" absent from the set; for example,
     * with config and config1 taken it returns "config2". If all fifty are taken it falls back to
     * "config", which the validator then flags with the existing-name warning.
     */
    private static String getNonexistentVariableName(final Set<String> existingVariableNames) {
        String result = null;
        for (int i = 0; i < 50; i++) {
            result = "config" + (i == 0 ? "" : i);
            if (!existingVariableNames.contains(result)) {
                return result;
            }
        }
        return "config";
    }
}
