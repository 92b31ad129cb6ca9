/*
 * Collects the outcomes of a per-file upgrade in concurrent maps keyed by (file, check) pairs:
 * pre-check results, fix results, final check results, final-action results and extra cross-file
 * information. The query methods read these maps to tell which stage a file is at: whether
 * pre-analysis still has to run, which non-passing checks still need a fix, and which fixed checks
 * still await post-fix analysis. build() first folds final-action outcomes and cross-file
 * information into the pre-check results and the per-file check sets, then copies the maps into an
 * ImmutableUpgradeResult. Every public method except setUpgradedFile is synchronized on the
 * builder.
 */
package com.mathworks.toolbox.slproject.project.upgrade;

import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalActionToCheckConverter;
import com.mathworks.toolbox.slproject.project.upgrade.util.Utils;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

public class UpgradeResultBuilder {
    /**
     * Checks registered for each file; a file with no entry here counts as not yet pre-analysed,
     * which is what the stage queries below test.
     */
    private final Map<File, Collection<Check>> fFileChecksMap;
    private final Map<Pair<File, Check>, Result<Result.OfCheck>> fPreChecksResult;
    private final Map<Pair<File, Check>, Result<Result.OfFix>> fFixResult;
    private final Map<Pair<File, Check>, Result<Result.OfCheck>> fFinalChecksResult;
    private final Map<Pair<File, ? extends FinalAction<?>>, Result<Result.OfFinalAction>> fFinalActionResult;
    /**
     * Cross-file results waiting to be merged into the pre-check results when build() runs;
     * several entries for one pair are combined as they arrive.
     */
    private final Map<Pair<File, Check>, Result<Result.OfCheck>> fCrossFileInfoToAdd;
    /**
     * Maps an original file to the working file that holds its upgraded content.
     */
    private final Map<File, File> fUpgradedFiles;

    /**
     * ConcurrentHashMap rejects null keys and values, so passing a null file, check or result to
     * any add method throws NullPointerException.
     */
    public UpgradeResultBuilder() {
        fFileChecksMap = new ConcurrentHashMap<File, Collection<Check>>();
        fPreChecksResult = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfCheck>>();
        fFixResult = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfFix>>();
        fFinalChecksResult = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfCheck>>();
        fFinalActionResult = new ConcurrentHashMap<Pair<File, ? extends FinalAction<?>>, Result<Result.OfFinalAction>>();
        fCrossFileInfoToAdd = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfCheck>>();
        fUpgradedFiles = new ConcurrentHashMap<File, File>();
    }

    /**
     * @param origFile   file for which final result needs to be updated
     * @param workingFile file that needs to be updated
     */
    public void setUpgradedFile(File origFile, File workingFile) {
        // A later call for the same original file replaces the working file recorded earlier.
        fUpgradedFiles.put(origFile, workingFile);
    }


    /**
     * The first results recorded for a file are treated as pre-check results,
     * later ones as final check results.
     */
    public synchronized void addCheckResult(File file, Map<Check, Result<Result.OfCheck>> results) {
        // Stage is decided by whether the file already has a registered check set, so the order of
        // calls matters: the first call for a file stores pre-check results, every later call
        // stores final results.
        boolean preCheck = false;
        if (!fFileChecksMap.containsKey(file)) {
            preCheck = true;
            // The first result map's keys become the file's check set, which the stage queries
            // iterate.
            fFileChecksMap.put(file, results.keySet());
        }
        for (Map.Entry<Check, Result<Result.OfCheck>> current : results.entrySet()) {
            addCheckResult(file, current.getKey(), current.getValue(), preCheck);
        }
    }

    private synchronized void addCheckResult(File file, Check check, Result<Result.OfCheck> result, boolean isPreCheck) {
        if (isPreCheck) {
            fPreChecksResult.put(new Pair<File, Check>(file, check), result);
        } else {
            fFinalChecksResult.put(new Pair<File, Check>(file, check), result);
        }
    }

    public synchronized void addFixResult(File file, Map<Check, Result<Result.OfFix>> results) {
        for (Map.Entry<Check, Result<Result.OfFix>> current : results.entrySet()) {
            fFixResult.put(new Pair<File, Check>(file, current.getKey()), current.getValue());
        }
    }

    public synchronized void addNotRunResult(File file, Collection<Check> checks) {
        // Goes through the public addCheckResult, so these NOTRUN results become pre-check results
        // if the file has no check set yet and final results otherwise.
        addCheckResult(file, getNotRunResultMap(checks));
    }

    public synchronized void addFinalActionResult(File file, FinalAction<?> finalAction, Result<Result.OfFinalAction> result) {
        fFinalActionResult.put(new Pair<File, FinalAction<?>>(file, finalAction), result);
    }

    public synchronized void addCrossFileInfoToPreCheck(File file, Check check, Result<Result.OfCheck> result) {
        Pair<File, Check> p = new Pair<File, Check>(file, check);
        Result<Result.OfCheck> previousAdditionalInfo = fCrossFileInfoToAdd.get(p);
        // The first report for a pair is stored as is; a second one is merged with the stored one
        // by Utils.combineResults, so reports from several other files accumulate.
        Result<Result.OfCheck> newResult = (previousAdditionalInfo != null) ?
                Utils.combineResults(previousAdditionalInfo, result) :
                result;
        fCrossFileInfoToAdd.put(p, newResult);
    }

    private static Map<Check, Result<Result.OfCheck>> getNotRunResultMap(Collection<Check> checks) {
        Map<Check, Result<Result.OfCheck>> notRun = new HashMap<Check, Result<Result.OfCheck>>();
        for ( Check check : checks ) {
            // Every check gets the same NOTRUN status with the upgrade-cancelled message from the
            // resource bundle.
            notRun.put(check, new Result<Result.OfCheck>(Result.OfCheck.NOTRUN, UpgradeWidgetUtils.getUpgradeResource("project.upgrade.upgradeCancelled")));
        }
        return notRun;
    }

    public synchronized UpgradeResult build() {
        // Final actions must be folded in before the cross-file step, so cross-file information is
        // combined with, rather than replaced by, results derived from final actions.
        addFinalActionResultsToChecksResults();
        addCrossFileInfoToPreCheck();
        // The snapshot is taken after both merge steps, so its pre-check results already include
        // final-action and cross-file results.
        return new ImmutableUpgradeResult<FinalAction<?>>(fFileChecksMap, fPreChecksResult, fFixResult, fFinalChecksResult, fFinalActionResult, fUpgradedFiles);
    }

    private void addFinalActionResultsToChecksResults() {
        // Turns each final-action outcome into per-file check results, grouped by file.
        Map<File, Map<Check, Result<Result.OfCheck>>> checkResultFromFinalAction = FinalActionToCheckConverter.convert(fFinalActionResult);
        for ( File file : checkResultFromFinalAction.keySet() ) {
            Map<Check, Result<Result.OfCheck>> map = checkResultFromFinalAction.get(file);
            addCheckToFileChecksMap(map.keySet(), file);
            for (Map.Entry<Check, Result<Result.OfCheck>> finalActionEntry : map.entrySet()) {
                // Stored as pre-check results, overwriting any pre-check result already held for
                // the same pair.
                addCheckResult(file, finalActionEntry.getKey(), finalActionEntry.getValue(), true);
            }
        }
    }

    /**
     * Merges new checks into a file's set in a fresh LinkedHashSet that keeps the existing order
     * and drops duplicates; for example an existing [A, B] plus [B, C] becomes [A, B, C].
     */
    private void addCheckToFileChecksMap(Collection<Check> works, File file) {
        Set<Check> updatedChecks = fFileChecksMap.containsKey(file)
                ? new LinkedHashSet<Check>(fFileChecksMap.get(file))
                : new LinkedHashSet<Check>();
        updatedChecks.addAll(works);
        fFileChecksMap.put(file, updatedChecks);
    }

    private void addCrossFileInfoToPreCheck() {
        for ( Pair<File, Check> p : fCrossFileInfoToAdd.keySet() ) {
            Result<Result.OfCheck> result =
                    fPreChecksResult.get(p) == null
                            ? fCrossFileInfoToAdd.get(p)
                            : Utils.combineResults(fPreChecksResult.get(p), fCrossFileInfoToAdd.get(p));
            // A pair with no pre-check result has a check the file may not have registered, so it
            // is added to the file's check set so that getChecks lists it.
            if ( fPreChecksResult.get(p) == null ) {
                addCheckToFileChecksMap(Arrays.asList(p.getSecond()), p.getFirst());
            }
            fPreChecksResult.put(p, result);
        }
    }

    public synchronized boolean preAnalysisNeedsRunning(File file) {
        // A file is awaiting pre-analysis exactly when no check set has been registered for it.
        return fFileChecksMap.get(file) == null;
    }

    public synchronized boolean fixesHaveRun(File file) {
        // The short-circuit guarantees a check set exists before thereIsFixResultFor iterates it;
        // without it an unseen file would make that loop dereference null.
        return !preAnalysisNeedsRunning(file)
                && thereIsFixResultFor(file);
    }

    private synchronized boolean thereIsFixResultFor(File f) {
        // One fix result for any registered check is enough to count as fixes having run.
        for (Check w : fFileChecksMap.get(f)) {
            if (fFixResult.get(new Pair<File, Check>(f, w)) != null) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<Check> getNonPassedChecks(File file) {
        List<Check> nonPassedChecks = new ArrayList<Check>();
        if (preAnalysisNeedsRunning(file)) {
            // An unseen file has no pre-check results to inspect, so an empty list is returned.
            return nonPassedChecks;
        }
        for (Check check : fFileChecksMap.get(file)) {
            Result result = fPreChecksResult.get(new Pair<File, Check>(file, check));
            // Only WARNING and FAILED count as not passed; PASSED, ERRORED and NOTRUN are all left
            // out.
            if (result.getStatus().equals(Result.OfCheck.WARNING) || result.getStatus().equals(Result.OfCheck.FAILED)) {
                nonPassedChecks.add(check);
            }
        }
        return nonPassedChecks;
    }

    public synchronized List<Check> getChecksToFix(File file) {
        List<Check> checksToFix = new ArrayList<Check>();
        if (preAnalysisNeedsRunning(file)) {
            return checksToFix;
        }
        for (Check check : getNonPassedChecks(file)) {
            // Keeps a check only if it is fixable and has no fix result yet; for example a fixable
            // FAILED check already in fFixResult is skipped, and a non-fixable WARNING check is
            // always skipped.
            if (!(check.isFixable() && !fFixResult.containsKey(new Pair<File, Check>(file, check)))) {
                continue;
            }
            checksToFix.add(check);
        }
        return checksToFix;
    }

    public synchronized List<Check> getChecksRequiringPostAnalysis(File file) {
        List<Check> checksToPostAnalysis = new ArrayList<Check>();
        // No stage guard is needed here because getNonPassedChecks already returns an empty list
        // for a file with no check set.
        for (Check check : getNonPassedChecks(file)) {
            // A check needs post-analysis once it is fixable, has a fix result and has no final
            // check result yet; adding a final result through a second addCheckResult call removes
            // it from this list.
            if (check.isFixable() && (fFixResult.containsKey(new Pair<File, Check>(file, check))) && !fFinalChecksResult.containsKey(new Pair<File, Check>(file, check))) {
                checksToPostAnalysis.add(check);
            }
        }
        return checksToPostAnalysis;
    }

    public synchronized void clear() {
        fFileChecksMap.clear();
        fPreChecksResult.clear();
        fFixResult.clear();
        fFinalChecksResult.clear();
        fFinalActionResult.clear();
    }

    /**
     * A read-only snapshot of a build; the constructor copies every map's entries into maps of its
     * own, so later puts or clear() on the builder do not show here, though the check collections
     * held as values are shared.
     */
    private static class ImmutableUpgradeResult<S extends FinalAction<?>> implements UpgradeResult {
        private final Map<File, Collection<Check>> fFileChecksMap;
        private final Map<Pair<File, Check>, Result<Result.OfCheck>> fPreChecksResult;
        private final Map<Pair<File, Check>, Result<Result.OfFix>> fFixResult;
        private final Map<Pair<File, Check>, Result<Result.OfCheck>> fFinalChecksResult;
        /**
         * Per-file lists of final actions, derived from the keys of the final-action result map
         * rather than passed in.
         */
        private final Map<File, Collection<? extends FinalAction<?>>> fFileFinalActionMap;
        private final Map<Pair<File, ? extends FinalAction<?>>, Result<Result.OfFinalAction>> fFinalActionResult;
        private final Map<File, File> fUpgradedFiles;

        ImmutableUpgradeResult(Map<File, Collection<Check>> fileChecksMap,
                               Map<Pair<File, Check>, Result<Result.OfCheck>> preChecksResult,
                               Map<Pair<File, Check>, Result<Result.OfFix>> fixResult,
                               Map<Pair<File, Check>, Result<Result.OfCheck>> finalChecksResult,
                               Map<Pair<File, ? extends S>, Result<Result.OfFinalAction>> finalActionResult,
                               Map<File, File> upgradedFiles) {

            fFileChecksMap = new ConcurrentHashMap<File, Collection<Check>>();
            fPreChecksResult = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfCheck>>();
            fFixResult = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfFix>>();
            fFinalChecksResult = new ConcurrentHashMap<Pair<File, Check>, Result<Result.OfCheck>>() ;
            fFileFinalActionMap = new ConcurrentHashMap<File, Collection<? extends FinalAction<?>>>();
            fFinalActionResult = new ConcurrentHashMap<Pair<File, ? extends FinalAction<?>>, Result<Result.OfFinalAction>>();

            fFileChecksMap.putAll(fileChecksMap);
            fPreChecksResult.putAll(preChecksResult);
            fFixResult.putAll(fixResult);
            fFinalChecksResult.putAll(finalChecksResult);
            fFileFinalActionMap.putAll(getFileFinalActionsMap(finalActionResult));
            fFinalActionResult.putAll(finalActionResult);
            fUpgradedFiles = new ConcurrentHashMap<File, File>(upgradedFiles);
        }

        public File getUpgradedFile(File file) {
            // Falls back to the original file when no working file was recorded for it.
            return fUpgradedFiles.get(file) == null ? file : fUpgradedFiles.get(file);
        }

        @Override
        public Collection<File> getFiles() {
            // With no files an empty new list is returned; otherwise a read-only view of the key
            // set.
            if (fFileChecksMap.isEmpty()) {
                return new ArrayList<File>();
            }
            return Collections.unmodifiableCollection(fFileChecksMap.keySet());
        }

        @Override
        public Collection<Check> getChecks(File file) {
            if ( fFileChecksMap.get(file) == null ) {
                return new ArrayList<Check>();
            }
            return Collections.unmodifiableCollection(Utils.notNull(fFileChecksMap.get(file)));
        }

        public Collection<? extends FinalAction<?>> getFinalActions(File file) {
            if (fFileFinalActionMap.get(file) == null) {
                return new ArrayList<FinalAction<?>>();
            }
            // Returns a new list, so callers may change it without touching the snapshot.
            return new ArrayList<S>((Collection<S>)fFileFinalActionMap.get(file));
        }

        @Override
        public Result<Result.OfCheck> getResult(File file, Check check) {
            // Returns the pre-check result, which after build() includes results from final
            // actions and cross-file information; null when the pair is unknown.
            return fPreChecksResult.get(new Pair<File, Check>(file, check));
        }

        @Override
        public Result<Result.OfFix> getFixResult(File file, Check check) {
            return fFixResult.get(new Pair<File, Check>(file, check));
        }

        @Override
        public Result<Result.OfCheck> getFinalResult(File file, Check check) {
            return fFinalChecksResult.get(new Pair<File, Check>(file, check));
        }

        @Override
        public <T extends FinalAction<?>> Result<Result.OfFinalAction> getFinalActionResult(File file, T finalAction) {
            return fFinalActionResult.get(new Pair<File, FinalAction<?>>(file, finalAction));
        }

        private static <T extends FinalAction<?>> Map<File, Collection<T>> getFileFinalActionsMap(Map<Pair<File, ? extends T>, Result<Result.OfFinalAction>> fFinalActionResult) {
            // LazyMap creates and stores an empty list the first time a file is looked up, so the
            // loop needs no missing-key branch.
            Map<File, Collection<T>> result = LazyMap.decorate(new HashMap<File, Collection<T>>(), new Factory<Collection<T>>() {
                @Override
                public Collection<T> create() {
                    return new ArrayList<T>();
                }
            });
            // Groups final actions by file; for example keys (f1, a1), (f1, a2), (f2, a3) give f1
            // -> [a1, a2] and f2 -> [a3].
            for (Pair<File, ? extends T> p : fFinalActionResult.keySet()) {
                Collection<T> af = result.get(p.getFirst());
                af.add(p.getSecond());
                result.put(p.getFirst(), af);
            }
            return result;
        }
    }
}
