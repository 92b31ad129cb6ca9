package com.mathworks.toolbox.rptgenxmlcomp.build.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.build.Builder;
import com.mathworks.toolbox.rptgenxmlcomp.build.BuilderComparisonArgumentChecker;
import com.mathworks.toolbox.rptgenxmlcomp.build.ConfigurationBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.FilterBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.PatternBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.build.util.AlgorithmManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.config.ConfigurationParameter;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.DOMErrorHandlerImpl;
import com.mathworks.toolbox.rptgenxmlcomp.main.ComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.main.EditManager;
import com.mathworks.toolbox.rptgenxmlcomp.main.FilterManager;
import com.mathworks.toolbox.rptgenxmlcomp.main.NodeTypeManager;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLMethods;

import java.net.URI;
import java.util.Collection;

/**
 * Build a single {@link ComparisonDriver} using the incoming
 * {@link ComparisonArguments}.
 * 
 *
 */
public class BuilderImpl implements Builder {
    /**
     * Hold the incoming arguments for use when building the comparison
     * driver.
     */
    private ComparisonArguments fComparisonArguments;
    
    /**
     * Validation runs before anything is extracted, so the casts and single-value lookups below
     * can rely on the required arguments being present once with the expected classes. The
     * arguments are kept in a field that the helpers read, so one instance builds one driver at a
     * time.
     */
    @Override
    public ComparisonDriver create(final ComparisonArguments arguments) {
        /*
         * Perform the initialization.
         */
        fComparisonArguments = arguments;
        
        /*
         * Double check that a legal set of comparison arguments was provided.
         */
        BuilderComparisonArgumentChecker.validate(fComparisonArguments);
        
        /*
         * Gradually combine the relevant pieces of data together to setup the
         * comparison driver.
         */
        final ComparisonConfiguration config = createConfiguration();
        
        /*
         * Create the comparison driver itself.
         */
        final ComparisonDriver currentDriver;
        currentDriver = new ComparisonDriver();
        
        /*
         * Place the components onto the driver.
         */
        final ComparisonPattern pattern = createPattern(config);
        // The pattern is built first because the node type manager below also takes it. Both
        // documents are parsed using settings from the finished configuration.
        final ComparisonDocument leftDoc = createLeftSourceDocument(config);
        final ComparisonDocument rightDoc = createRightSourceDocument(config);
        
        currentDriver.setLeftDocument(leftDoc);
        currentDriver.setRightDocument(rightDoc);
        currentDriver.setNodeTypeManager(createNodeTypeManager(config, pattern));
        currentDriver.setPattern(pattern);
        currentDriver.setEditManager(createEditManager(config));
        
        // Filter capacities are read from the left document only. The right document's limits are
        // not used.
        final int numberOfAttributeFilters = leftDoc.getMaxComparisonAttributeFilters();
        final int numberOfNodeFilters = leftDoc.getMaxComparisonNodeFilters();
        final FilterManager manager;
        manager = createFilterManager(config, numberOfAttributeFilters, numberOfNodeFilters);
        currentDriver.setFilterManager(manager);
        
        return currentDriver;
    }
    
    /**
     * Add each of the documents that specify the filter elements to place
     * into the configuration settings.
     * 
     * @param configBuilder to be modified with the incoming filter specifications
     */
    private void addFiltersToConfiguration(final ConfigurationBuilder configBuilder) {
        final Collection<?> filterListFiles;
        final ComparisonArgumentType type = ComparisonArgumentType.FILTER_FILE;
        filterListFiles = fComparisonArguments.extractMultipleArgumentValues(type);
        for (final Object file : filterListFiles) {
            // The cast relies on validation having checked that FILTER_FILE values are URIs.
            configBuilder.addFilterSpecification((URI) file);
        }
    }
    
    /**
     * Add each of the documents that specify the pattern data that is to be
     * enforced during the run.
     * 
     * @param configBuilder to be modified with the incoming pattern specifications
     */
    private void addPatternsToConfiguration(final ConfigurationBuilder configBuilder) {
        final Collection<?> patternListFiles;
        final ComparisonArgumentType type = ComparisonArgumentType.PATTERN_FILE;
        patternListFiles = fComparisonArguments.extractMultipleArgumentValues(type);
        for (final Object file : patternListFiles) {
            // The cast relies on validation having checked that PATTERN_FILE values are URIs.
            configBuilder.addPatternSpecification((URI) file);
        }
    }
    
    /**
     * Create a {@link ComparisonConfiguration} using the incoming comparison
     * arguments.
     * 
     * @return configuration built using the input file
     */
    private ComparisonConfiguration createConfiguration() {
        final ConfigurationBuilder configBuilder;
        configBuilder = new ConfigurationBuilderImpl();
        // The builder is reset before any specification is added.
        configBuilder.startNewBuild();
        
        /*
         * Pattern and then filter information are added prior to setting
         * the configuration document itself. 
         */
        addPatternsToConfiguration(configBuilder);
        addFiltersToConfiguration(configBuilder);
        
        /*
         * Determine what document has been chosen to be the comparison
         * configuration; its directory is used as the schema directory.
         */
        final ComparisonArgumentType type = ComparisonArgumentType.CONFIGURATION;
        final URI configFile;
        configFile = (URI) fComparisonArguments.extractSingleArgumentValue(type);
        // This keeps everything before the last slash. For example, file:/a/b/config.xml gives
        // file:/a/b, with no trailing slash. If the string has no slash, lastIndexOf returns -1
        // and substring throws StringIndexOutOfBoundsException.
        final String schemaDir = configFile.toString().substring(0, configFile.toString().lastIndexOf('/'));
        configBuilder.setParameter(ConfigurationParameter.SchemaDir, schemaDir);
        configBuilder.setConfigurationSpecification(configFile);
        
        /*
         * From the arguments, get the left file and right file information and add them
         * as settings that will be specific for the comparison application.
         */
        final ComparisonSourceFile leftSourceFile;
        final ComparisonSourceFile rightSourceFile;
        final ComparisonArgumentType leftFileType = ComparisonArgumentType.LEFT_FILE;
        final ComparisonArgumentType rightFileType = ComparisonArgumentType.RIGHT_FILE;
        leftSourceFile = (ComparisonSourceFile) fComparisonArguments.extractSingleArgumentValue(leftFileType);
        // The source files are set after setConfigurationSpecification, which per its contract
        // clears earlier settings, so these values are kept.
        configBuilder.setParameter(ConfigurationParameter.LeftFile, leftSourceFile);
        rightSourceFile = (ComparisonSourceFile) fComparisonArguments.extractSingleArgumentValue(rightFileType);
        configBuilder.setParameter(ConfigurationParameter.RightFile, rightSourceFile);
        
       
        /*
         * From the combination of the configuration file and the command line arguments,
         * finalize the settings for the comparison configuration.
         */
        return configBuilder.getConfiguration();
    }
    
    /**
     * Interrogate the configuration used by the comparison application to
     * create the pattern used by the equality checker.
     * 
     * @param config encapsulates all the run time parameters needed to engage
     * in the comparison
     * @return object amalgamation of all the incoming patterns 
     */
    private ComparisonPattern createPattern(final ComparisonConfiguration config) {
        /*
         * Collect the pattern data provided in the arguments.
         */
        final ComparisonArgumentType mainPatternElement;
        mainPatternElement = ComparisonArgumentType.PATTERN_DATA;
        final Collection<Object> arguments;
        // Every pattern specification below receives this same collection of pattern data.
        arguments = fComparisonArguments.extractMultipleArgumentValues(mainPatternElement);
        
        /*
         * Prepare the pattern builder for inclusion of all the pattern datapoints provided by
         * the parameter.
         */
        final PatternBuilder builder = new PatternBuilderImpl();
        builder.startNewBuild();
        final Collection<URI> specificationList = config.getPatternSpecifications();
        for (final URI specification : specificationList) {
            builder.addSpecification(specification, arguments);
        }
        return builder.getFinishedProduct();
    }
    
    /**
     * Create the left {@link ComparisonDocument} for the application.
     * 
     * @param configuration detailed user-provided build instructions
     * @return document representing the left side object
     */
    private static ComparisonDocument createLeftSourceDocument(final ComparisonConfiguration configuration) {
        final ComparisonSourceFile leftSourceFile = (ComparisonSourceFile)
        configuration.getParameter(ConfigurationParameter.LeftFile);
        return createSourceDocument(leftSourceFile, configuration);
    }
    
    /**
     * The right document must use exactly the same creation algorithm as the left
     * document.
     * 
     * @param configuration detailed user-provided build instructions
     * @return document representing the right side object
     */
    private static ComparisonDocument createRightSourceDocument(final ComparisonConfiguration configuration) {
        final ComparisonSourceFile rightSourceFile;
        rightSourceFile = (ComparisonSourceFile) configuration.getParameter(ConfigurationParameter.RightFile);
        return createSourceDocument(rightSourceFile, configuration);
    }
    
    /**
     * This defers use of the input options and builds the document itself purely
     * using the incoming source file and the configuration.
     * 
     * @param sourceFile file to read
     * @param config configuration supplying the document implementation and parser filter
     * @return document representing the source file
     */
    private static ComparisonDocument createSourceDocument(final ComparisonSourceFile sourceFile,
            final ComparisonConfiguration config) {
        /*
         * Read the IO stream and then create the node tree itself based on information
         * extracted from the stream.
         */
        final String classType = (String) config.getParameter(ConfigurationParameter.DocumentImplementation);
        final boolean skipSchemaValidation = false;
        final int bufferSize = 8192;
        // Left and right both come through here, so they are always read with the same document
        // implementation, parser filter, schema validation and buffer size. Each read gets its own
        // error handler. The cast requires DocumentImplementation to name a class producing a
        // ComparisonDocument; otherwise a ClassCastException is thrown.
        return (ComparisonDocument) XMLMethods.readXML(sourceFile, classType, config.getParserFilter(), skipSchemaValidation, bufferSize, new DOMErrorHandlerImpl());
    }
    
    private NodeTypeManager createNodeTypeManager(
            final ComparisonConfiguration config,
            final ComparisonPattern pattern) {
        // The node type manager receives the raw arguments as well as the configuration and
        // pattern.
        return new NodeTypeManager(fComparisonArguments, config, pattern);
    }
    
    /**
     * Create an {@link EditManager} based on the incoming configuration.
     * 
     * @param configuration user settings for this comparison run
     * @return manager for low level aspects of the algorithm itself
     */
    private static EditManager createEditManager(final ComparisonConfiguration configuration) {
        final EditManager editManager = new EditManager();
        String checkAlignsValue =
                (String) configuration.getParameter(ConfigurationParameter.EvaluateAlignments);
        // Only the exact strings "true" or "1" enable alignment checks. A null or any other value,
        // such as "TRUE" or "yes", leaves them off.
        final boolean checkAligns =
                "true".equals(checkAlignsValue) || "1".equals(checkAlignsValue);
        editManager.setCheckAligns(checkAligns); 
        
        if (checkAligns) { 
            // The align matcher and align compare are set only when alignment checks are on;
            // otherwise they are left unset.
            editManager.setAlignMatcher(AlgorithmManager.getMatchingAlgorithm("LCS1"));
            editManager.setAlignCompare(AlgorithmManager.getCompareFunction("IsPartner"));
        } 
        
        /*
         * Setup the default matching algorithm and compare function for text.
         */
        final MatchingAlgorithm defaultMatcher; 
        final CompareFunction defaultCompare;
        // The text matcher and text compare are always set, whatever the alignment setting.
        defaultMatcher = AlgorithmManager.getMatchingAlgorithm("LCS1"); 
        defaultCompare = AlgorithmManager.getCompareFunction("ObjectEquals");
        
        editManager.setTextMatcher(defaultMatcher);
        editManager.setTextCompare(defaultCompare);
        
        return editManager;
    }
    
    /**
     * Create the appropriate filter based on an incoming {@link ComparisonConfiguration}
     * and the maximum number of filters of the document.
     * 
     * @param configuration structure defining the specifications and inputs for the
     * filter that is to be built
     * @param numberOfAttributeFilters maximum number of attribute filters
     * @param numberOfNodeFilters maximum number of node filters
     * @return filter that has been initialized accordingly
     */
    private static FilterManager createFilterManager(
            final ComparisonConfiguration configuration, 
            final int numberOfAttributeFilters,
            final int numberOfNodeFilters) {
        final FilterBuilder filterBuilder;
        // Capacities come from the left document, passed in by create.
        filterBuilder = new FilterBuilderImpl(numberOfAttributeFilters, numberOfNodeFilters);
        filterBuilder.startNewBuild();
        
        /*
         * Apply each of the specified filters.
         */
        for (final URI specification : configuration.getFilterSpecifications()) {
            // Specifications are added in the order the configuration returns them.
            filterBuilder.addSpecification(specification);
        }
        
        return filterBuilder.getFinishedProduct();
    }
}
