/*
 * A final action on one file whose run yields a Boolean outcome. createReportingFinalAction
 * records a NOTRUN result with the failure message in the builder at once. It then returns a
 * wrapper that forwards type, file, messages and description to the wrapped action. Running the
 * wrapper records APPLIED, NOTRUN or ERRORED for the same file and action, so each wrapped action
 * has some recorded result whether or not it runs.
 */
package com.mathworks.toolbox.slproject.project.upgrade.finalAction;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeResultBuilder;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;

import java.io.File;

/**
 * A final action on a single file whose outcome is reported with a success or failure message.
 */
public abstract class ManualFinalAction implements FinalAction<Boolean> {
    public abstract File getFile();
    public abstract String getSuccessMessage();
    public abstract String getFailureMessage();

    public ManualFinalAction createReportingFinalAction(final UpgradeResultBuilder resultBuilder) {
        // The captured runtime class is what the wrapper's getType returns, so the wrapper reports
        // the wrapped action's concrete class.
        final Class classType = this.getClass();
        final ManualFinalAction manualFinalAction = this;
        // getFile and getFailureMessage are called during wrapping, so they must already give
        // usable values before run.
        Result<Result.OfFinalAction> notRunResult = getResult(Result.OfFinalAction.NOTRUN, getFailureMessage());
        // Results are recorded against the original action, not the wrapper, so later results from
        // run go under the same file and action.
        resultBuilder.addFinalActionResult(manualFinalAction.getFile(), manualFinalAction, notRunResult);
        return new ManualFinalAction() {
            @Override
            public Class<?> getType() {
                return classType;
            }

            @Override
            public File getFile() {
                return manualFinalAction.getFile();
            }

            @Override
            public String getSuccessMessage() {
                return manualFinalAction.getSuccessMessage();
            }

            @Override
            public String getFailureMessage() {
                return manualFinalAction.getFailureMessage();
            }

            @Override
            public String getDescription(String uniqueID) {
                return manualFinalAction.getDescription(uniqueID);
            }

            @Override
            public Boolean run(ProjectManagementSet projectManagementSet) throws ProjectException {
                File file = manualFinalAction.getFile();
                try {
                    // The Boolean result is unboxed here, so a null result raises
                    // NullPointerException, which the catch below records as ERRORED.
                    boolean result = manualFinalAction.run(projectManagementSet);
                    // true records APPLIED with the success message; false records NOTRUN with the failure message.
                    Result<Result.OfFinalAction> finalActionResult = getResult(result ? Result.OfFinalAction.APPLIED : Result.OfFinalAction.NOTRUN, result ? getSuccessMessage() : getFailureMessage());
                    resultBuilder.addFinalActionResult(file, manualFinalAction, finalActionResult);
                    return result;
                }
                catch (Exception e) {
                    // Any exception, including a ProjectException, is recorded as ERRORED with the
                    // failure message before being rethrown as a ProjectException built from its
                    // localized message.
                    Result<Result.OfFinalAction> exceptionalResult = getResult(Result.OfFinalAction.ERRORED, getFailureMessage());
                    resultBuilder.addFinalActionResult(file, manualFinalAction, exceptionalResult);
                    throw ProjectException.fromErrorMessage(e.getLocalizedMessage());
                }
            }
        };
    }

    private static Result<Result.OfFinalAction> getResult(Result.OfFinalAction result, String message) {
        return new Result<Result.OfFinalAction>(result, message);
    }
}
