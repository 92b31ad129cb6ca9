/*
 * Turns a two-source comparison into one JSON string. Identical inputs return a fixed report at
 * once. Otherwise the plugin creates a temp directory and a service set, compares the first two
 * sources with a comparator from the injected factory, maps images from the diff result, and has a
 * tree walker emit JSON using a filter map. Each resource created along the way goes into a local
 * disposables list, which the finally block releases in reverse order of creation. Comparison
 * failures come back as JSON error messages instead of being thrown.
 */
package com.mathworks.toolbox.rptgenxmlcomp.review;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.param.parameter.CParameterUserExceptionHandler;
import com.mathworks.comparisons.review.json.FilterMapFactory;
import com.mathworks.comparisons.review.json.JsonErrorUtils;
import com.mathworks.comparisons.review.json.JsonTreeWalker;
import com.mathworks.comparisons.review.json.JsonViewPlugin;
import com.mathworks.comparisons.review.util.IdenticalComparisonUtils;
import com.mathworks.comparisons.review.util.ImageMapper;
import com.mathworks.comparisons.review.util.ImageTable;
import com.mathworks.comparisons.review.util.JsonInformation;
import com.mathworks.comparisons.review.util.JsonInformationFactory;
import com.mathworks.comparisons.review.util.StdErrPrintExceptionHandler;
import com.mathworks.comparisons.review.util.TwoSourceComparatorFactory;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.TempDirManager;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

/**
 * A JsonViewPlugin that compares two sources with a comparator from the given factory and
 * creates a complete JSON string from the output of the comparison.
 *
 * @param <S> What type of ComparisonSource this plugin is set to compare, e.g. File or String.
 */
public class DiffResultJsonViewPlugin<S> implements JsonViewPlugin {
    /**
     * The four collaborators are fixed at construction. createJson uses the comparator, image
     * mapper and filter map factory directly, and createJsonWithImages uses the JSON information
     * factory.
     */
    private final JsonInformationFactory<S> fJsonInformationFactory;
    private final TwoSourceComparatorFactory<S> fComparatorFactory;
    private final ImageMapper<S> fImageMapper;
    private final FilterMapFactory<S> fFilterMapFactory;

    /**
     * Create plugin from factories for json information, comparators,
     * image mappers and filter maps, respectively.
     */
    public DiffResultJsonViewPlugin(JsonInformationFactory<S> jsonInformationFactory,
                                    TwoSourceComparatorFactory<S> newComparatorFactory,
                                    ImageMapper<S> imageMapper, FilterMapFactory<S> filterMapFactory) {
        fJsonInformationFactory = jsonInformationFactory;
        fComparatorFactory = newComparatorFactory;
        fImageMapper = imageMapper;
        fFilterMapFactory = filterMapFactory;
    }

    /**
     * Method used to create the raw JSON String from a given comparison.
     *
     * @param comparisonData Information about the files and configuration used in the comparison.
     * @return Raw JSON representing the full comparison results.
     */
    public String createJson(ComparisonData comparisonData) {
        // Resources are collected in creation order so the finally block can release them in
        // reverse. The list is local, so each call owns its own resources.
        List<Disposable> disposables = new ArrayList<Disposable>();
        try {
            //Check if input files are identical at the top-level and if so return an identical result report.
            if (IdenticalComparisonUtils.areFilesIdentical(comparisonData.getComparisonSources())) {
                // This return happens before any temp dir or service set exists, so the finally
                // loop has nothing to dispose on this path.
                return IdenticalComparisonUtils.getIdenticalResultReport();
            }

            // The temp dir cleanup is registered first, so after the reversal it runs last, after
            // the service set, comparison and image table that were built with that directory.
            TempDirManager tempDir = createTempDirManager(comparisonData, disposables);
            ComparisonServiceSet serviceSet = createComparisonServiceSet(comparisonData, tempDir.getTempDir(), disposables);
            // Comparison errors are turned into a special type of json.
            comparisonData.getComparisonParameters().setValue(CParameterUserExceptionHandler.getInstance(),
                                                              new StdErrPrintExceptionHandler());
            // Only the first two sources are compared.
            Comparison<S> comparison = fComparatorFactory
                    .createComparator(comparisonData.getComparisonParameters(), serviceSet, tempDir.getTempDir())
                    .compare(comparisonData.getComparisonSources().get(0),
                             comparisonData.getComparisonSources().get(1));
            // The comparison is registered before getResultOrThrow, so it is disposed even if
            // extracting its result throws.
            disposables.add(comparison);
            // This is an unchecked cast whose target type depends on the comparator the factory
            // supplied. A ComparisonException thrown here lands in the catch below and becomes a
            // JSON error.
            DiffResult<S, TwoSourceDifference<S>> diffResult = (DiffResult<S, TwoSourceDifference<S>>) ComparisonUtils.getResultOrThrow(comparison);
            ImageTable<S> imageTable = fImageMapper.getImages(diffResult);
            // The image table is added last, so it is the first thing disposed.
            disposables.add(imageTable);
            // createJsonWithImages wraps every failure in ComparisonException, so errors in JSON
            // generation also end in the error-message branch.
            return createJsonWithImages(imageTable, diffResult, fFilterMapFactory.createFilterMap(comparison));
        }
        catch (ComparisonException e) {
            // Only ComparisonException is converted to JSON. Other runtime exceptions propagate,
            // but only after the finally block has run.
            return JsonErrorUtils.createJsonErrorMessage(e.getMessage());
        }
        finally {
            // For example, creation order tempDir, serviceSet, comparison, imageTable is disposed
            // as imageTable, comparison, serviceSet, tempDir.
            Collections.reverse(disposables);
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
            disposables.clear();
        }
    }

    private String createJsonWithImages(ImageTable<S> imageTable,
                                        DiffResult<S, TwoSourceDifference<S>> diffResult,
                                        Map<FilterDefinition, DiffComparisonFilter<TwoSourceDifference<S>, Comparison<?>>>
                                                speedupViewFilterMap) throws ComparisonException {
        // try-with-resources closes the JsonInformation once generation finishes, whether it
        // succeeds or fails.
        try (JsonInformation jsonInformation = fJsonInformationFactory.createJsonInformation(imageTable)) {
            return JsonTreeWalker.generateJson(jsonInformation, diffResult, speedupViewFilterMap);
        } catch (Exception e) {
            // Every exception, including a ComparisonException from the walker, is wrapped in a
            // new ComparisonException for createJson to catch.
            throw new ComparisonException(e);
        }
    }

    private TempDirManager createTempDirManager(ComparisonData comparisonData, Collection<Disposable> disposables) {
        // Each call builds its own manager from a fresh random UUID and the comparison parameters.
        final TempDirManager tempDirManager =
            new TempDirManager(UUID.randomUUID(), comparisonData.getComparisonParameters());
        //Clean up the temp dir when the disposables are disposed.
        disposables.add(new Disposable() {
                    @Override
                    public void dispose() {
                        try {
                            tempDirManager.cleanUpTempDir();
                        }
                        catch (IOException e) {
                            // A cleanup failure is logged as a warning rather than thrown, so the
                            // finally loop can go on to the next disposable and the JSON result is
                            // still returned.
                            SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
                        }
                    }
                });
        return tempDirManager;
    }

    private ComparisonServiceSet createComparisonServiceSet(ComparisonData comparisonData, File tempDir,
                                                               Collection<Disposable> disposables) {
        BasicComparisonServiceSet serviceSet = new BasicComparisonServiceSet(tempDir);
        // The set is stored in the comparison parameters and is also returned for the comparator
        // factory call.
        comparisonData.getComparisonParameters().setValue(CParameterServiceSet.getInstance(),
                                                          serviceSet);
        ((Collection) disposables).add(serviceSet);
        return serviceSet;
    }
}
