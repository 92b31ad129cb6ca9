/*
 * Turns final-action results, keyed by file and action, into check results that can be reported
 * like ordinary checks. convert first groups the entries by file. Within each file it groups them
 * by the Check that OsgiCheckRunnerProvider maps each action to. It then folds each group into a
 * single Result.OfCheck. The output maps file to check to merged result, and a file appears only
 * if it had at least one input entry.
 */
package com.mathworks.toolbox.slproject.project.upgrade.finalAction;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiCheckRunnerProvider;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

public class FinalActionToCheckConverter {
    public static Map<File, Map<Check, Result<Result.OfCheck>>> convert(Map<Pair<File, ? extends FinalAction<?>>, Result<Result.OfFinalAction>> finalActionResults) {
        Map<File, Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>> finalActionResultGroupedByFile = groupFinalActionResultsByFile(finalActionResults);
        Map<File, Map<Check, Result<Result.OfCheck>>> checkResultGroup = new HashMap<File, Map<Check, Result<Result.OfCheck>>>();
        for (File file : finalActionResultGroupedByFile.keySet()) {
            // Actions whose mapped Checks are equal share one group; for
            // CheckRepresentationOfFinalActon that means the same ID, so every action mapped to
            // the generic representation ends up in one result.
            Map<Check, Collection<Result<Result.OfFinalAction>>> finalActionResultsInFile = groupFinalActionResultsByCheckRepresentation(finalActionResultGroupedByFile, file);
            Map<Check, Result<Result.OfCheck>> finalActionResultsCheckRepresentation = new HashMap<Check, Result<Result.OfCheck>>();
            for (Check check : finalActionResultsInFile.keySet()) {
                // Each group is non-empty, because a list is only created when an entry is added
                // to it.
                finalActionResultsCheckRepresentation.put(check, groupFinalActionResultsInOneResultOfCheck(finalActionResultsInFile.get(check)));
            }
            checkResultGroup.put(file, finalActionResultsCheckRepresentation);
        }
        return checkResultGroup;
    }

    private static Map<File, Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>> groupFinalActionResultsByFile(Map<Pair<File, ? extends FinalAction<?>>, Result<Result.OfFinalAction>> finalActionResultMap) {
        Map<File, Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>> finalActionGroup = LazyMap.decorate(new HashMap<File, Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>>(), new Factory<Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>>() {
            @Override
            public Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>> create() {
                return new ArrayList<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>();
            }
        });
        for (Pair<File, ? extends FinalAction<?>> fileAndFinalAction : finalActionResultMap.keySet()) {
            File file = fileAndFinalAction.getFirst();
            FinalAction<?> finalAction = fileAndFinalAction.getSecond();
            Result<Result.OfFinalAction> result = finalActionResultMap.get(fileAndFinalAction);

            // Several actions on the same file collect in one list, in the input map's key
            // iteration order, which fixes the order of texts in the merged result.
            finalActionGroup.get(file).add(new Pair<FinalAction<?>, Result<Result.OfFinalAction>>(finalAction, result));
        }
        return finalActionGroup;
    }

    private static Map<Check, Collection<Result<Result.OfFinalAction>>> groupFinalActionResultsByCheckRepresentation(Map<File, Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>>> finalActionResultGroupedByFile, File file) {
        Map<Check, Collection<Result<Result.OfFinalAction>>> finalActionResultGroupedByCheck = LazyMap.decorate(new HashMap<Check, Collection<Result<Result.OfFinalAction>>>(), new Factory<Collection<Result<Result.OfFinalAction>>>() {
            @Override
            public Collection<Result<Result.OfFinalAction>> create() {
                return new ArrayList<Result<Result.OfFinalAction>>();
            }
        });
        // The file comes from the keySet of this same map, so this lookup finds the list filled by
        // groupFinalActionResultsByFile.
        Collection<Pair<FinalAction<?>, Result<Result.OfFinalAction>>> finalActionResults = finalActionResultGroupedByFile.get(file);
        for (Pair<FinalAction<?>, Result<Result.OfFinalAction>> finalActionResultPair : finalActionResults) {
            // The provider decides which Check stands for an action, so the grouping depends on
            // its mapping.
            Check checkRepresentation = getCheckRepresentationOfFinalAction(finalActionResultPair.getFirst());
            finalActionResultGroupedByCheck.get(checkRepresentation).add(finalActionResultPair.getSecond());
        }
        return finalActionResultGroupedByCheck;
    }

    private static <T extends FinalAction<?>> Check getCheckRepresentationOfFinalAction(T finalAction) {
        return OsgiCheckRunnerProvider.getInstance().getCheckRepresentationOfFinalAction(finalAction);
    }

    private static Result<Result.OfCheck> groupFinalActionResultsInOneResultOfCheck(Collection<Result<Result.OfFinalAction>> finalActionResultCollection) {
        // Starting at PASSED means a group whose results are all APPLIED stays PASSED.
        Result.OfCheck status = Result.OfCheck.PASSED;
        String resultText = "";
        for (Result<Result.OfFinalAction> finalActionResult : finalActionResultCollection) {
            // Each text is followed by the platform line separator; results "A" then "B" give "A",
            // separator, "B", separator.
            resultText += finalActionResult.getResultText();
            resultText += System.lineSeparator();
            // Any status other than APPLIED turns the result to FAILED, and APPLIED keeps the
            // current status, so FAILED is never undone; APPLIED, NOTRUN, APPLIED ends FAILED.
            status = finalActionResult.getStatus() == Result.OfFinalAction.APPLIED ? status : Result.OfCheck.FAILED;
        }
        Result<Result.OfCheck> convertedCheckResult = new Result<Result.OfCheck>(status, resultText);
        return convertedCheckResult;
    }
}
