package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionFactory;
import com.mathworks.toolbox.coder.model.UnifiedSerializationStrategy;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointStepCustomizer;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p> Defines logic which varies among different Coder Fixed-Point Tool experiences. For example,
 *     the fixed-point experience in Coder Fixed-Point Tool uses different customizations than the
 *     fixed-point experience in MATLAB Function Block. </p>
 *
 */
public interface FixedPointCustomizer {

    /**
     * <p> Returns an object that provides customization for the fixed-point session viewer. </p>
     *
     * @return an object that provides customization for the fixed-point session viewer; never null
     */
    @NotNull
    ViewCustomizer getViewCustomizer();

    /**
     * <p> Creates an object that provides customization for fixed-point conversion steps. </p>
     *
     * @return an object that provides customization for fixed-point conversion steps; never null
     */
    @NotNull
    FixedPointStepCustomizer createFixedPointStepCustomizer();

    /**
     * <p> Returns a factory that can create function objects having the correct behavior for this
     *     fixed-point experience.
     *
     * @return a function factory; never null
     */
    @NotNull
    FunctionFactory getFunctionFactory();

    /**
     * <p> Returns the MATLAB function to use as an initial sample when a user selects a main
     *     entry-point function and no function was previously selected.
     *
     * @return a sample function to use, if any; {@code null} if there is no such function
     */
    @Nullable
    Function getDefaultSelectionFunction();

    /**
     * <p> Handles the case where the user passes matlab.coder.Constant or matlab.coder.Type object
     *     to the {@code coder.inference.propagate} function in the fixed-point function
     *     configuration file. This method is expected to write out a MATLAB file which always
     *     creates an equivalent object. </p>
     *
     * @param variableName name of the variable for which an object is being created
     * @param descriptorCreationFunction Full name of macro call, containing constructor of Type or
     *     Constant; may be {@code null}
     * @return materialized file, or {@code null}
     */
    @Nullable
    File customFileFromIdentifier( String variableName,
                                   @Nullable String descriptorCreationFunction );

    /**
     * <p> Returns the name of the function which produces both a computed fixed-point data file
     *     and the generated code (MEX) function, given information from a previous range analysis.
     *     The will usually simulate this function using the test files that are attached to the
     *     session to provide available runtime information. </p>
     *
     * @return the name of the build function; never null
     */
    @NotNull
    String getBuildFunction();

    /**
     * <p> Returns the number of outputs the build function takes.
     *
     * @return The number of outputs.
     */
    int getBuildFunctionOutputCount();

    /**
     * <p> Returns the name of the conversion function that uses the custom
     *     fixed-point data to make the entry-point code arithmetic fixed-point.
     *
     * @return the name of the conversion function; never null
     */
    @NotNull
    String getConvertFunction();

    /**
     * <p> Returns the name of the function which produces table-based type proposals for
     *     automatic type conversion. The function takes as input an instrumented MEX
     *     function and a range proposal settings object, and it returns an xml reader
     *     that can be used to initialize a user fixed-point data xml file. </p>
     *
     * @return the name of propose types function; never null
     */
    @NotNull
    String getProposeTypesFunction();

    /**
     * <p> Indicates whether all objects that can be auto-selected should be auto-selected
     *     when the session is first viewed.
     *
     * @return {@code true} if all objects that can be auto-selected should be auto-selected;
     *     {@code false} otherwise
     */
    boolean isAutoSelect();

    /**
     * <p> Returns a filter that reviews parameter settings to decide which ones are shown
     *     in Advanced Settings panel (Coder Fixed-Point) or Settings dialog (MATLAB Function
     *     Block). A {@code null} filter means show no advanced settings.
     *
     * @return a parameter settings filter, or {@code null} not to display advanced settings
     */
    @Nullable
    Predicate<Param> getSettingsFilter();

    /**
     * <p> Preprocesses the output when a floating-point header was built. Accepts the outputs
     *     of the build function and returns the collected data. </p>
     *
     * @param buildOutputs outputs of the build function; never {@code null}
     * @return collected data; {@code null} if there is no collected data
     */
    @Nullable
    Object preprocessFloatingPointBuildOutput( @NotNull Object[] buildOutputs );

    /**
     * <p> Performs any post-processing for built floating-point code. Allows the front-end functions
     *     to throw build warnings like "MEX was deleted due to the environment having been changed"
     *     on the floating-point build. If possible, this method should report errors on model
     *     elements, for example, inports/outports, a function handle, or an MTree node, or user
     *     function code. </p>
     *
     * @param buildErrors unprocessed errors from floating-point function building; never {@code null}
     */
    void postFloatingPointBuild( @NotNull List<BuildError> buildErrors );

    /**
     * <p> Indicates whether the ML MEX coverage feature can be used. </p>
     *
     * @return {@code true} if the feature can be used; {@code false} otherwise
     */
    boolean isSupportsCoverage();

    /**
     * <p> Indicates whether a local fimath has sensible meaning within the current application, or
     *     must be set globally.
     * </p>
     *
     * @return {@code true} if a local fimath is sensible, {@code false} if it must be global
     */
    boolean isSupportsLocalFimath();

    /**
     * <p> Indicates whether the build should automatically activate the build log.
     *     Where this value is {@code false}, the user will need to click on the "Build Log"
     *     button in the result panel. </p>
     *
     * @return {@code true} if the build log should be automatically activated; {@code false} otherwise
     */
    boolean isShowBuildLog();

    /** Indicates whether table row selections should result in showing build errors. */
    boolean isAutoShowBuildErrors();

    /**
     * <p> Indicates whether the input file screener should be used when importing test files. </p>
     *
     * @return {@code true} if the input file screener should be used; {@code false} otherwise
     */
    boolean isUseScreenerForInputFiles();

    /**
     * <p> Returns a source policy applied to data XML files. </p>
     *
     * @param dataAdapter supplies access to user data XML files
     * @return a source policy for data XML files; never {@code null}
     */
    @NotNull
    UnifiedSerializationStrategy.XmlSourcePolicy createXmlSourcePolicy( FixedPointDataAdapter  dataAdapter );

    /**
     * <p> Returns an override for the arguments to the build function.  If
     *     non-{@code null}, this will be passed directly to the build
     *     function; if {@code null}, default arguments will be computed. </p>
     *
     * @return an argument override, or {@code null}
     */
    @Nullable
    Object[] overrideBuildArguments();

    /**
     * <p> Indicates whether the build process should be run automatically when necessary.
     *
     * @return {@code true} if the build process should be run automatically when necessary; {@code false} otherwise
     */
    boolean isBuildIfNecessary();

    /**
     * <p> Indicates whether this workflow should produce an initial build when it is first initialized,
     *     regardless of whether or not a build is required.</p>
     *
     * @return {@code true} if we should force an initial build; {@code false} otherwise
     */
    boolean isForceInitialBuild();

    /**
     * <p> Indicates whether clicking on a range result should change the highlighting of the corresponding instrumented source. </p>
     *
     * @return true if clicking on a range result should change the highlighting of the corresponding instrumented source; false otherwise
     */
    boolean isMexBound();

    /**
     * <p> Indicates whether the conversion model supports state restoration.
     * </p>
     *
     * @return {@code true} if the conversion model supports state restoration, {@code false}
     * otherwise
     */
    boolean isSupportsStateRestoration();

    /**
     * Indicates whether input types are required.
     *
     * @return {@code true} if input types are required, {@code false} otherwise
     */
    boolean isRequiresInputTypes();

    /**
     * Indicates whether static analysis is supported.
     *
     * @return {@code true} if static analysis is supported, {@code false} otherwise
     */
    boolean isSupportsStaticAnalysis();

    /**
     * Indicates whether input/output logging is supported.
     *
     * @return {@code true} if input/output logging is supported, {@code false} otherwise
     */
    boolean isSupportsInputOutputLogging();

    /** Indicates whether table contextual menus should be displayed. */
    boolean isSupportsTableContextMenus();

    /**
     * <p> Indicates whether output files should be parsed and managed by the session. </p>
     *
     * @return {@code true} if output files should be parsed and managed by the session; {@code false} otherwise
     */
    boolean isManageOutputFiles();

    /**
     * Indicates whether the content of output files should be shown
     * with a source code editor. When this property is true, the
     * output will have syntax highlighting and so on.
     *
     * @return {@code true} if the output file should be shown as source
     *     code, {@code false} otherwise
     */
    boolean isTreatOutputAsSource();

    /** Indicates whether a field for entering the whole number target should be displayed. */
    boolean isShowWholeNumberField();

    /** Indicates whether to display a file to export for floating-point/fixed-point comparison. */
    boolean isShowOutputFileView();

    /**
     * Indicates whether a proxy for writing to external logging views should be added to the
     * source code.
     *
     * @return {@code true} if the logging proxy should be used, {@code false} otherwise
     */
    boolean isUseLoggingCallbackProxy();

    /**
     * Indicates whether an empty conversion model should be cleared.
     *
     * @return {@code true} if an empty conversion model should be cleared, {@code false} otherwise
     */
    boolean isClearConversionModelOnEmpty();

    /** Indicates whether specialized type proposal (e.g., algorithm proposal) is supported. */
    boolean isSupportsSpecializedTypeProposals();

    /** Indicates whether settings can be loaded which include annotations but do not have type proposals. */
    boolean isAllowAnnotationsWithoutProposals();

    /** Returns a fallback file to select, if any. */
    @Nullable
    File getFallbackSelectFile();

    /** Indicates whether types should be automatically proposed. */
    boolean isAutoProposeTypes();
}
