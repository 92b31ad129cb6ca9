/*
 * Adds a toolstrip action that asks the user for a MATLAB variable name and keeps asking until the
 * name is valid. It then calls the configured MATLAB function with the edits driver and that name,
 * on the MATLAB executor service. The shared change notifier is set to false when the action
 * starts. It is set back to true when the user cancels the prompt, or when the MATLAB call ends,
 * whether or not it succeeded. The driver is fetched from the retriever only when the export runs,
 * not when the action is created.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.gui.util.SetableUIChangeNotifier;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.dialog.XmlComparisonDialog;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.EditsDriverFacade;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Report type that exports the comparison edits to a variable in the MATLAB workspace.
 */
public class ExportToWorkspaceReportType implements ReportType {
    private final JComponent fParentComponent;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final Retriever<EditsDriverFacade> fDriverFacade;
    /**
     * Name of the MATLAB function that is called through feval with two arguments, the edits
     * driver facade and the chosen variable name, requesting zero outputs.
     */
    private final String fMatlabEditsFactory;
    /**
     * Set to false while an export is under way, and back to true once it ends or is cancelled.
     */
    private final SetableUIChangeNotifier<Boolean> fActionChangeNotifier;

    public ExportToWorkspaceReportType(JComponent parentComponent, ComparisonServiceSet comparisonServiceSet, Retriever<EditsDriverFacade> driverFacade, String matlabEditsFactory, SetableUIChangeNotifier<Boolean> actionChangeNotifier) {
        fParentComponent = parentComponent;
        fDriverFacade = driverFacade;
        fComparisonServiceSet = comparisonServiceSet;
        fMatlabEditsFactory = matlabEditsFactory;
        fActionChangeNotifier = actionChangeNotifier;
    }

    @Override
    public Action getAction() {
        // Each call creates a new action instance, so every caller gets its own action object.
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set to false before any prompt is shown; every exit path below must set it back
                // to true.
                fActionChangeNotifier.set(false);

                String variableInput = "";
                boolean inputValid = false;
                while (!inputValid) {
                    variableInput = showVariableInputDialog(fParentComponent);

                    // showInputDialog returns null when the user cancels or closes the dialog. The
                    // notifier is restored here because no export task will run to restore it
                    // later.
                    if (variableInput == null) {
                        fActionChangeNotifier.set(true);
                        return;
                    }

                    // A name that isValidVariableName rejects produces an information message, and
                    // the loop shows the prompt again.
                    if (MatlabLanguage.isValidVariableName(variableInput)) {
                        inputValid = true;
                    }
                    else {
                        final String invalidVariableInput = variableInput;
                        String invalidInputMessage = ResourceManager.format(
                                "xmlcomp.export.to.workspace.invalid.input", invalidVariableInput);

                        XmlComparisonDialog.showInformationDialog(invalidInputMessage, fParentComponent);
                    }
                }

                // Copied into a final local so that the anonymous Runnable can capture it.
                final String variableName = variableInput;
                // The export is handed to the MATLAB executor so the event thread returns at once.
                // The retriever is only queried inside the task.
                fComparisonServiceSet.getMATLABExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        exportToWorkspace(fDriverFacade.get(), variableName);
                    }
                });
            }
        };
    }

    /**
     * Blocks the executor thread until the feval finishes on the MATLAB thread. A
     * ComparisonException goes to the Swing handler. The finally block restores the notifier in
     * every case, so a failed export does not leave it at false.
     */
    private void exportToWorkspace(final EditsDriverFacade editsDriverFacade, final String variableName) {
        try {
            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    Object[] input = new Object[]{editsDriverFacade, variableName};
                    Matlab.mtFevalConsoleOutput(fMatlabEditsFactory, input, 0);
                }
            });
        } catch (ComparisonException e) {
            SwingExceptionHandler.handle(e);
        } finally {
            fActionChangeNotifier.set(true);
        }
    }

    /**
     * Shows a modal plain-text prompt over the parent, with the message and title taken from
     * resources. Returns the typed text, or null on cancel.
     */
    private static String showVariableInputDialog(JComponent parentComponent) {

        String result = JOptionPane.showInputDialog(parentComponent,
                ResourceManager.getString("xmlcompexporttoworkspace.message"),
                ResourceManager.getString("xmlcompexporttoworkspace.title"),
                JOptionPane.PLAIN_MESSAGE);

        return result;
    }

    @Override
    public String getToolID() {
        // Fixed identifier that this report type returns for its tool.
        return "publish_to_workspace";
    }
}
