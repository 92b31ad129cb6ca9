/*
 * Builds comparison definitions from diff or merge request arguments, displays each comparison in
 * the shared report group and tracks which comparisons are still open. Each input file passes
 * through addSource, which picks a transformer by extension and returns a disposable that owns any
 * temporary copy. launchComparison gives each comparison a random UUID and adds it to a
 * copy-on-write list before display. When the report is closed, the optional callback receives the
 * report, the ID leaves the list and the disposables run, and isRunning is a lookup in that list.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventAdapter;
import com.mathworks.comparisons.event.data.CEventDataReportClosed;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonTool;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.report.ComparisonReportGroup;
import com.mathworks.comparisons.scm.CParameterDisableSaveAndClose;
import com.mathworks.comparisons.scm.CParameterSourceControlMergeData;
import com.mathworks.comparisons.scm.ImmutableSourceControlMergeData;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.DiffArguments;
import com.mathworks.toolbox.difflink.util.messages.MutableComparisonID;
import com.mathworks.toolbox.difflink.util.messages.MutableMergeArguments;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections15.Closure;
import org.apache.commons.io.FilenameUtils;

public class LinkDiffComparisonManager implements LinkComparisonManager {

    /**
     * IDs of comparisons that were launched and whose reports are not yet closed; a failed display
     * removes its ID at once.
     */
    private final Collection<ComparisonID> fRunningComparisons = new CopyOnWriteArrayList<ComparisonID>();
    /**
     * Lower-case extensions that go through ValidFileNameTransformer instead of
     * FileExtensionTransformer.
     */
    private static final Collection<String> VALID_FILE_NAME_EXTENSIONS = getFileExtensions();
    /**
     * May be null, in which case no callback runs when a report closes.
     */
    private final Closure<ComparisonReport> fPostComparisonMessage;
    private final Logger fLogger;

    private static Collection<String> getFileExtensions() {
        final Collection<String> result = new ArrayList<String>(3);
        result.add("slx");
        result.add("sldd");
        result.add("mdl");
        return Collections.unmodifiableCollection(result);
    }

    public LinkDiffComparisonManager(Closure<ComparisonReport> postComparisonMessage, Logger logger) {
        fPostComparisonMessage = postComparisonMessage;
        fLogger = logger;
    }

    @Override
    public ComparisonID startDiff(DiffArguments diffArguments) throws ComparisonException {
        return launchComparison(getDiffDefinition(diffArguments));

    }

    /**
     * Registers the ID before display, so isRunning is already true when the ID is returned. A
     * comparison that fails to display leaves no entry in the list and has its temporary files
     * released.
     */
    private ComparisonID launchComparison(final LinkComparisonDefinition linkComparisonDefinition) throws ComparisonException {
        final ComparisonDriver comparisonDriver = new ComparisonDriver(linkComparisonDefinition.getComparisonDefinition());
        // A random UUID string, so IDs from separate launches are distinct in practice.
        final MutableComparisonID comparisonID = new MutableComparisonID(UUID.randomUUID().toString());
        fRunningComparisons.add(comparisonID);
        comparisonDriver.getComparison().addComparisonEventListener(new ComparisonEventAdapter() {
            @Override
            public void processEvent(ComparisonEvent event) {
                // Only the report-closed event ends the comparison; all other events are ignored.
                if (event.getEventData().equals(CEventDataReportClosed.getInstance())) {
                    if (fPostComparisonMessage != null) {
                        // The callback runs before the ID is removed, so a status query made
                        // during it still reports running.
                        fPostComparisonMessage.execute(comparisonDriver.getReport());
                    }
                    fRunningComparisons.remove(comparisonID);

                    for (Disposable disposable : linkComparisonDefinition.getDisposables()) {
                        disposable.dispose();
                    }
                }
            }
        });

        // started stays false if compareAndDisplay throws, so the finally block undoes the
        // registration while the exception propagates unchanged.
        ComparisonReportGroup reportGroup = ComparisonReportGroup.getInstance();
        boolean started = false;
        try {
            comparisonDriver.compareAndDisplay(reportGroup.getDesktop(), reportGroup);
            started = true;
        } finally {
            if (!started) {
                fRunningComparisons.remove(comparisonID);
                for (Disposable disposable : linkComparisonDefinition.getDisposables()) {
                    disposable.dispose();
                }
            }
        }
        return comparisonID;
    }

    @Override
    public ComparisonID startMerge(MutableMergeArguments mergeArguments) throws ComparisonException {
        return launchComparison(getMergeDefinition(mergeArguments));
    }

    /**
     * Forces the extension of the mine file onto the base, theirs and mine sources, so all three
     * are treated as one file type.
     */
    private LinkComparisonDefinition getMergeDefinition(MutableMergeArguments mergeArguments) throws ComparisonException {
        final ComparisonDefinitionBuilder comparisonDefinitionBuilder = new ComparisonDefinitionBuilder();
        final ImmutableSourceControlMergeData.Builder mergeBuilder = new ImmutableSourceControlMergeData.Builder();
        final Collection<Disposable> disposables = new ArrayList<Disposable>();

        final List<ComparisonSource> sources = new ArrayList<ComparisonSource>();
        final File file = new File(mergeArguments.getMineFile());
        // For a mine file named model.slx this is slx.
        final String extension = FilenameUtils.getExtension(file.getName());

        disposables.add(this.addSource(sources, new File(mergeArguments.getBaseFile()), extension));
        // Sources are read back by index, 0 base, 1 theirs, 2 mine, so the merge data points at
        // the files actually compared, which may be temporary copies.
        mergeBuilder.setBaseFile((File)sources.get(0).getPropertyValue(CSPropertyReadableLocation.getInstance()));
        disposables.add(this.addSource(sources, new File(mergeArguments.getTheirsFile()), extension));
        mergeBuilder.setTheirsFile((File)sources.get(1).getPropertyValue(CSPropertyReadableLocation.getInstance()));

       disposables.add(this.addSource(sources, file, extension));
        mergeBuilder.setMineFile((File)sources.get(2).getPropertyValue(CSPropertyReadableLocation.getInstance()));

        // The target path is used as given, without any transformation.
        mergeBuilder.setTargetFile(new File(mergeArguments.getTargetFile()));
        comparisonDefinitionBuilder.addComparisonSources(sources);
        // Takes the first type that ComparisonTool reports as compatible with the sources.
        comparisonDefinitionBuilder.setComparisonType(
                ComparisonTool.getInstance().getCompatibleComparisonTypes(
                        new ArrayList<ComparisonSource>(comparisonDefinitionBuilder.getComparisonSources()), null).get(0)
        );


        comparisonDefinitionBuilder.addComparisonParameter(CParameterSourceControlMergeData.getInstance(),
                mergeBuilder.build());
        // Set to true for every merge; diffs never set this parameter and instead turn merging
        // off.
        comparisonDefinitionBuilder.addComparisonParameter(CParameterDisableSaveAndClose.getInstance(), Boolean.TRUE);

        return new LinkComparisonDefinition(comparisonDefinitionBuilder.build(), disposables);
    }

    private LinkComparisonDefinition getDiffDefinition(DiffArguments diffArguments) throws ComparisonException {

        final ComparisonDefinitionBuilder comparisonDefinitionBuilder = new ComparisonDefinitionBuilder();
        final Collection<Disposable> disposables = addDiffSources(diffArguments, comparisonDefinitionBuilder);

        comparisonDefinitionBuilder.addComparisonParameter(ComparisonParameterAllowMerging.getInstance(), Boolean.FALSE);
        comparisonDefinitionBuilder.setComparisonType(
                ComparisonTool.getInstance().getCompatibleComparisonTypes(
                        new ArrayList<ComparisonSource>(comparisonDefinitionBuilder.getComparisonSources()), null).get(0)
        );

        return new LinkComparisonDefinition(comparisonDefinitionBuilder.build(), disposables);
    }

    /**
     * Adds the left file, then the right, with no forced extension, so each file keeps its own
     * extension; the returned disposables are in the same order.
     */
    private Collection<Disposable> addDiffSources(DiffArguments diffArguments,
                                                          final ComparisonDefinitionBuilder comparisonDefinitionBuilder) throws ComparisonException {
        final List<ComparisonSource> sources = new ArrayList<ComparisonSource>(2);
        final Collection<Disposable> disposables = new ArrayList<Disposable>(2);

        disposables.add(addSource(sources, new File(diffArguments.getLeftFile()), null));
        disposables.add(addSource(sources, new File(diffArguments.getRightFile()), null));

        comparisonDefinitionBuilder.addComparisonSources(sources);
        return disposables;
    }

    /**
     * Returns the transformer itself as the disposable, so the caller must dispose it after the
     * comparison; a FileExtensionTransformer that made no copy disposes nothing.
     */
    private Disposable addSource(List<ComparisonSource> sources, File file, String forceExtension) throws ComparisonException {
        final File fileToCompare;
        final Disposable disposable;
        final String extension = forceExtension == null ? FilenameUtils.getExtension(file.getName())
                                                         : forceExtension;
        // Example: a.SLX with no forced extension matches slx after lower-casing and goes to
        // ValidFileNameTransformer, while a.txt goes to FileExtensionTransformer.
        if (VALID_FILE_NAME_EXTENSIONS.contains(extension.toLowerCase(Locale.ENGLISH))) {
            final ValidFileNameTransformer validFileNames = new ValidFileNameTransformer(file, fLogger, forceExtension);
            fileToCompare = validFileNames.getFileToCompare();
            disposable = validFileNames;
        } else {
            final FileExtensionTransformer fileExtension = new FileExtensionTransformer(file, fLogger, forceExtension);
            disposable = fileExtension;
            fileToCompare = fileExtension.getFileToCompare();
        }

        try {
            // The path string passed with the file is that of the possibly copied file, not the
            // original.
            sources.add(new LocalFileSource(fileToCompare, fileToCompare.getPath()));
        } catch (FileNotFoundException e) {
            throw new ComparisonException(e);
        }

        return disposable;
    }

    @Override
    public boolean isRunning(ComparisonID comparisonID) {
        return fRunningComparisons.contains(comparisonID);
    }

    /**
     * Pairs a built definition with the disposables that must run once its comparison ends or
     * fails to start.
     */
    private static class LinkComparisonDefinition {
        private final ComparisonDefinition fComparisonDefinition;
        private final Collection<Disposable> fDisposables;

        private LinkComparisonDefinition(ComparisonDefinition comparisonDefinition, Collection<Disposable> disposables) {
            fComparisonDefinition = comparisonDefinition;
            fDisposables = disposables;
        }

        public ComparisonDefinition getComparisonDefinition() {
            return fComparisonDefinition;
        }

        /**
         * A read-only view, so callers cannot add or remove cleanup steps.
         */
        public Collection<Disposable> getDisposables() {
            return Collections.unmodifiableCollection(fDisposables);
        }
    }
}
