/*
 * Builds a Swing form where the user types a workspace variable name and exports the project
 * settings to it or imports them from it. Both buttons close any open error popup, then pass the
 * project and the trimmed name to ImportExportUtils with an error callback and a success callback.
 * Failures show a popup anchored under the name field, and successes show a notification on the
 * glass pane of the parent's root pane. An import runs the optional preImport hook first, then
 * postImport after either outcome, and on success it also revalidates the app model. Each edit to
 * the name field saves it as the model's default variable and closes the error popup.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.app.NotificationManager;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.ImportExportUtils;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View for importing and exporting project settings through a workspace variable.
 *
 */
public final class ImportExportPanel {
    private final MJPanel fComponent;
    private final CoderApp fApp;
    private final MJTextField fVariableNameField;
    private final MJButton fImportButton;
    private final MJButton fExportButton;

    // Used to find the root pane on which success notifications are shown.
    private final Component fParent;
    /**
     * Created together with fNotificationManager on the first success, and only if fParent is in a
     * root pane at that moment; both stay null until then.
     */
    private GlassPaneManager fGlassPaneManager;
    private NotificationManager fNotificationManager;
    /**
     * The error popup being shown, or null; clearOutput closes it and resets this to null.
     */
    private HintPopupFrame fError;

    /**
     * preImport runs before every import attempt and postImport after every attempt. After a
     * failure postImport runs inside the error callback; after a success it is queued on the event
     * thread after model revalidation.
     */
    public ImportExportPanel(@NotNull CoderApp model,
                             @NotNull Component parent,
                             final @Nullable Runnable preImport,
                             final @Nullable Runnable postImport) {
        fApp = model;
        fParent = parent;

        // Seven columns and seven rows. Column 2 holds the labels, column 4 the growing name
        // field, and column 6 is an empty filler that also grows. Rows 2, 4 and 6 hold the prompt,
        // the name row and the buttons. xyw(2, 2, 5) spans the prompt over columns 2 to 6, and
        // xyw(2, 6, 3) spans the buttons over columns 2 to 4.
        fComponent = new MJPanel(new FormLayout("10dlu, fill:p, 3dlu, fill:p:grow, 10dlu, 0px:grow, 10dlu",
            "10dlu, fill:d, 12dlu, fill:d, 12dlu, fill:d, 10dlu"));

        fVariableNameField = new MJTextField();
        // Starts with the model's stored default; the document listener below writes each edit
        // back to the same setting.
        fVariableNameField.setText(model.getModel().getDefaultImportExportVariable());
        fVariableNameField.setName("wfa.settings.variableFieldName");

        fExportButton = new MJButton(CoderResources.getString("wfa.settings.export"), CoderResources.getIcon("export.png"));
        fExportButton.setName("wfa.settings.export");

        fImportButton = new MJButton(CoderResources.getString("wfa.settings.import"), CoderResources.getIcon("import.png"));
        fImportButton.setName("wfa.settings.import");

        CellConstraints cc = new CellConstraints();
        fComponent.add(new DescriptionLabel(CoderResources.getString("wfa.settings.importExport.prompt")).getComponent(), cc.xyw(2, 2, 5));
        fComponent.add(new DescriptionLabel(CoderResources.getString("wfa.settings.importExport.configObjectName")).getComponent(), cc.xy(2, 4));

        // Export goes in column 1 and import in column 3, with a 4dlu gap between them.
        final JComponent buttons = new MJPanel(new FormLayout("p, 4dlu, p", "d"));
        buttons.add(fExportButton, cc.xy(1, 1));
        buttons.add(fImportButton, cc.xy(3, 1));

        fComponent.add(fVariableNameField, cc.xy(4, 4));
        fComponent.add(buttons, cc.xyw(2, 6, 3));

        fExportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Trimmed, so " cfg " is sent as "cfg"; an empty name is passed on as is.
                final String variable = fVariableNameField.getText().trim();
                clearOutput();
                // The error callback shows the exception message in the popup; the success
                // callback shows a notification.
                ImportExportUtils.exportProjectSettings(fApp.getModel().getConfiguration().getProject(), variable, new ParameterRunnable<MatlabException>() {
                    @Override
                    public void run(MatlabException exception) {
                        showError(exception.getMessage());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        showSuccess(CoderResources.getString("wfa.settings.export.succeeded"));
                    }
                });
            }
        });

        fImportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearOutput();

                final String variable = fVariableNameField.getText().trim();
                // Runs synchronously, before the import request is issued.
                if (preImport != null) {
                    preImport.run();
                }
                ImportExportUtils.importProjectSettings(fApp.getModel().getConfiguration().getProject(), variable, new ParameterRunnable<MatlabException>() {
                    @Override
                    public void run(MatlabException exception) {
                        showError(exception.getMessage());
                        // Also runs on failure, so postImport follows preImport whichever way the
                        // import ends.
                        if (postImport != null) {
                            postImport.run();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Revalidation and postImport are queued on the Swing event thread rather
                        // than run here, and showSuccess below is called without waiting for them.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                fApp.getModel().revalidateModel();
                                if (postImport != null) {
                                    postImport.run();
                                }
                            }
                        });
                        showSuccess(CoderResources.getString("wfa.settings.import.succeeded"));
                    }
                });
            }
        });

        // Inserts, removals and attribute changes all go to changedUpdate. Typing "abc" therefore
        // saves "a", then "ab", then "abc" as the default name, closing the error popup each time.
        fVariableNameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                String variable = fVariableNameField.getText().trim();
                fApp.getModel().setDefaultImportExportVariable(variable);
                clearOutput();
            }
        });


        // A press on the panel itself dismisses the error popup.
        fComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                clearOutput();
            }
        });
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Does nothing when no popup is open, and repeated calls are harmless because the field is
     * reset to null.
     */
    private void clearOutput() {
        if (fError != null) {
            fError.close();
            fError = null;
        }
    }

    /**
     * The popup belongs to the window holding this panel, and links are stripped from the message.
     * The point supplier returns the middle of the field's bottom edge in screen coordinates, so a
     * 200x24 field gives (100, 24) before conversion.
     */
    private void showError(final String message) {
        fError = new HintPopupFrame(SwingUtilities.windowForComponent(getComponent()),
                fVariableNameField, StringUtils.stripLinks(message), BuildErrorSeverity.ERROR.getIcon(), false, false, new ReturnRunnable<Point>() {
            @Override
            public Point run() {
                Point origin = new Point(fVariableNameField.getWidth() / 2, fVariableNameField.getHeight());
                SwingUtilities.convertPointToScreen(origin, fVariableNameField);
                return origin;
            }
        });
    }

    private void showSuccess(final String message) {
        // While the parent has no root pane, nothing is created and the message is dropped.
        // Creation is retried on the next success.
        if (fGlassPaneManager == null) {
            assert fNotificationManager == null;
            final JRootPane rootPane = SwingUtilities.getRootPane(fParent);
            if (rootPane != null) {
                fGlassPaneManager = new GlassPaneManager(rootPane);
                fNotificationManager = new NotificationManager(fGlassPaneManager);
                fNotificationManager.setComponent(fComponent);
            }
        } else {
            assert fNotificationManager != null;
        }
        // Null only when no root pane was found.
        if (fNotificationManager != null) {
            fNotificationManager.showMessage(message);
        }
    }
}
