/*
 * Lets the user pick a coder configuration object from the MATLAB workspace and copy its settings
 * into the current project. When the action fires, the workspace variables are read on a
 * background request queue and filtered by exact type name to the three coder config classes. The
 * set of matching names is then handed to showDialog on the Swing event thread. showDialog builds
 * a dialog with a combo box of those names. OK passes the selected name to
 * ImportExportUtils.importCurrentProjectSettings, which disposes the dialog on success or shows
 * the MATLAB error over it on failure. The component given at construction decides the owner
 * window and anchors the help display.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mlwidgets.explorer.extensions.matlab.Variable;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.ProjectAction;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.util.ParameterRunnable;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Action to import settings from an externally defined
 * coder.*CodeConfig object.  It prompts the user to specify which
 * object to import settings from using a modal dialog.  The import
 * is performed by calling
 * {@link ImportExportUtils#importCurrentProjectSettings(String, com.mathworks.util.ParameterRunnable, Runnable)}.
 */
public final class ImportAction extends ProjectAction {

    /**
     * Supplies both the owner window for the dialog, found through windowForComponent, and the
     * component that help topics are shown against.
     */
    private final Component fDialogParent;
    /**
     * One queue per action instance, so workspace queries from repeated clicks are run on this
     * queue rather than on the event thread that calls actionPerformed.
     */
    private final RequestQueue fBackgroundThread;

    /**
     * Identifier passed to ProjectAction as this action's key.
     */
    public static final String KEY = "IMPORT_CONFIG_OBJECT";

    public ImportAction(Component dialogParent) {
        super(KEY,
              CoderResources.getString("action.importConfigObject"),
              CoderResources.getIcon("import.png"));
        fDialogParent = dialogParent;
        // The name only labels the background thread; the queue is created eagerly even if the
        // action never fires.
        fBackgroundThread = new RequestQueue("MATLAB Coder settings import thread");
    }

    /**
     * Returns at once: all the work is queued, and the dialog appears later from the event thread.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Obtain a list of workspace variables on a background thread.
        fBackgroundThread.request(new Runnable() {
            @Override
            public void run() {
                // Called off the event thread, because reading the workspace may wait on MATLAB.
                final List<Variable> vars = MATFileUtils.getWorkspaceVariables();

                // Filter out the configuration objects.
                final Set<String> configNames = new HashSet<String>();
                // Type names must match exactly, so subclasses or other config types are not
                // offered; names go into a HashSet, so the combo box follows set iteration order,
                // not workspace order.
                for (final Variable var : vars) {
                    if (var.getType().equals("coder.MexCodeConfig") ||
                        var.getType().equals("coder.CodeConfig") ||
                        var.getType().equals("coder.EmbeddedCodeConfig")) {
                        configNames.add(var.getName());
                    }
                }

                // Show the dialog on the EDT.
                SwingUtilities.invokeLater(new Runnable() {
                    // Swing components must be built on the event thread, so the dialog is posted
                    // there with the already-filtered names.
                    @Override
                    public void run() {
                        showDialog(configNames); } });
            } });
    }

    /**
     * Must run on the event thread. With an empty set it still opens, but shows a disabled
     * placeholder entry and a disabled OK button.
     */
    public void showDialog(final Set<String> configNames) {

        // Find the appropriate parent for the dialog.
        final Window owner = SwingUtilities.windowForComponent(fDialogParent);

        // Create dialog.
        final String title = CoderResources.getString("import.settings.title");
        // The owner is used as a Frame when it is one; otherwise it is cast to Dialog, so the
        // parent component must live inside one of those two window kinds.
        final MJDialog dialog = owner instanceof Frame ? new MJDialog((Frame)owner, title) : new MJDialog((Dialog)owner, title);
        // Component names give fixed identifiers that do not depend on the localized button and
        // label text.
        dialog.setName("import.settings.dialog");

        // Dialog descriptor.
        final MJLabel descriptionLabel = new MJLabel(CoderResources.getString("import.settings.desc"));

        // Help.
        final MJHelpButton helpButton = new MJHelpButton();

        // OK/Cancel button bar.
        final MJButton okButton = new MJButton(BuiltInResources.getString("button.ok"));
        okButton.setName("import.settings.button.ok");
        final MJButton cancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
        cancelButton.setName("import.settings.button.cancel");
        final MJLabel statusLabel = new MJLabel();
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The help button and the OK/Cancel pair are combined into one bar, which becomes the last
        // grid row.
        JPanel buttonBar = ButtonBarFactory.buildHelpBar(helpButton, okButton, cancelButton);

        // Variable label.
        final MJLabel varNameLabel = new MJLabel(CoderResources.getString("import.settings.varname.label"));

        // Help button action listener.
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Compute the fully-resolved help map file.
                final String map = PluginManager.resolveHelpMapPath(ProjectGUI.getInstance().getCurrentProject().getConfiguration().getTarget().getHelpMapPath());

                // Display help.
                MLHelpServices.cshDisplayTopic(fDialogParent, map, "help_button_import_settings");
            } });

        // Input variable combo box.
        final MJComboBox inputVarComboBox = new MJComboBox();
        inputVarComboBox.setName("import.settings.combobox");
        // Real names are added before any placeholder, so a non-empty set never shows the
        // no-variables message.
        for (String var : configNames) {
            inputVarComboBox.addItem(var);
        }

        // OK button action listener.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected item is cast to String; this is only reachable with a real name,
                // because OK is disabled when the placeholder is the only item.
                ImportExportUtils.importCurrentProjectSettings((String)inputVarComboBox.getSelectedItem(),
                                                               new ParameterRunnable<MatlabException>() {
                                                                   @Override
                                                                   public void run(MatlabException error) {
                                                                       // On a MATLAB error the message is shown over this
                                                                       // dialog, and the dialog stays open so another
                                                                       // variable can be chosen.
                                                                       MJOptionPane.showMessageDialog(dialog,
                                                                                                      error.getMessage(),
                                                                                                      CoderResources.getString("import.settings.title"),
                                                                                                      MJOptionPane.ERROR_MESSAGE); } },
                                                               new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       // The dialog closes only after the import finished
                                                                       // without a MatlabException.
                                                                       dialog.dispose();
                                                                   } });
            } });

        // Cancel button action listener.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel just discards the dialog; no import request has been sent.
                dialog.dispose();
            } });

        // Layout the dialog.
        dialog.setLayout(new GridBagLayout());
        // One constraints object is reused for every row, so each setting carries into later rows
        // until it is overwritten.
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        // Row 0 holds the description across both columns; its left inset is the button bar's left
        // inset plus 2 and its right inset matches the button bar.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = Utilities.getDialogBannerInsets();
        c.insets.left = Utilities.getDialogButtonBarInsets().left + 2;
        c.insets.right = Utilities.getDialogButtonBarInsets().right;
        dialog.add(descriptionLabel, c);

        // Row 1 holds the variable label and combo box; each cell starts at natural width with a
        // 4-pixel right inset.
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.insets.right = 4;
        // On Mac the label and combo are centered together in one flow panel spanning both
        // columns; on other platforms the label sits in column 0 and the combo stretches across
        // column 1.
        if (PlatformInfo.isMacintosh()) {
            MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
            panel.add(varNameLabel);
            panel.add(inputVarComboBox);
            c.gridx = 0;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            dialog.add(panel, c);
            c.fill = GridBagConstraints.HORIZONTAL;
        } else {
            dialog.add(varNameLabel, c);
            // Insets are swapped for the combo: its right inset takes the row's left margin, and
            // its left becomes 4, giving 8 pixels between label and combo.
            c.insets.right = c.insets.left;
            c.insets.left = 4;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.gridx++;
            dialog.add(inputVarComboBox, c);
        }

        // The placeholder is added after the real names would have been, so in the empty case it
        // is the only item and becomes the selection that OK would otherwise send.
        if (configNames.isEmpty()) {
            inputVarComboBox.addItem(CoderResources.getString("error.import.no.variables"));
            inputVarComboBox.setEnabled(false);
            okButton.setEnabled(false);
        }

        // Row 2 is an empty filler with all the vertical weight, so any extra height goes there
        // instead of stretching the controls; a fresh Insets clears the margins left by earlier
        // rows.
        c.gridy++;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 2;
        c.gridx = 0;
        final MJPanel fillerPanel = new MJPanel();
        fillerPanel.setOpaque(false);
        dialog.add(fillerPanel, c);

        // Row 3 holds the button bar; weighty goes back to 0 so the bar keeps its natural height.
        c.gridy++;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = Utilities.getDialogButtonBarInsets();
        dialog.add(buttonBar, c);

        // The dialog is packed before it is locked to a fixed size. OK becomes the default button
        // so Enter runs the import. It is shown only after layout and placement over the owner are
        // done.
        dialog.pack();
        dialog.setResizable(false);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
