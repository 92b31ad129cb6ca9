/*
 * Reads and writes the settings of a fixed-point conversion workflow as named parameters on one
 * project Configuration, with each setting addressed by a key string held in a protected field.
 * Typed getters and setters call straight through to the configuration, while a few methods add
 * logic: a CRC32 checksum over build inputs, file references relative to the project folder, test
 * file subsets whose exclusions are stored as XML, and build, working and search paths resolved
 * against the configuration file's folder. Listeners added through the adapter are attached to the
 * configuration and tracked so that dispose can detach them.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.model.TestFileSubset;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.util.LeakableObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract because subclasses decide the build and working folder mode through the abstract hooks
 * near the end; the constructor stores only the configuration, so every key field below stays null
 * until a subclass assigns it.
 */
public abstract class AbstractProjectDataAdapter extends LeakableObject implements FixedPointDataAdapter
{

    //=========================================================================
    // Instance Data
    //=========================================================================

    protected final Configuration fConfiguration;

    /**
     * Each of these strings is a parameter key passed to the configuration's getters and setters,
     * not a value; the stored values live in the configuration.
     */
    protected String fInstrumentedMexFileKey;
    protected String fInstrumentedBuildChecksumKey;
    protected String fValidationChecksumKey;
    protected String fSourceCodeChecksumKey;
    protected String fVerificationLoggingKey;
    protected String fOverflowDetectionKey;
    protected String fStaticAnalysisChecksumKey;
    protected String fStaticAnalysisGlobalRangesOnlyKey;
    protected String fStaticAnalysisTimeoutKey;
    protected String fHistogramLoggingKey;
    protected String fCoverageKey;
    protected String fEntryPointFileSetKey;
    protected String fDefaultTestFileKey;
    protected String fDefaultWordLengthKey;
    protected String fDefaultFractionLengthKey;
    protected String fUserFixedPointDataKey;
    protected String fComputedFixedPointDataKey;
    protected String fFunctionReplacementsKey;
    protected String fExcludedVerificationFilesKey;
    protected String fExcludedSimulationFilesKey;
    protected String fSafetyMarginKey;
    protected String fProposalSourceKey;
    protected String fGeneratedFileSuffixKey;
    protected String fFimathKey;
    /**
     * A null key here makes isProposeContainerTypesEnabled report true and makes
     * setProposeContainerTypes do nothing.
     */
    protected String fProposeContainerTypes;
    protected String fOptimizeWholeNumbersKey;
    protected String fTransformLoopIndexVariablesKey;
    protected String fDefaultSignednessKey;
    protected String fSpecifiedBuildFolderKey;
    protected String fSpecifiedWorkingFolderKey;
    /**
     * When null, getSearchPaths returns an empty array, so the MEX checksum then hashes no search
     * paths.
     */
    protected String fSearchPathsKey; // Can be null

    /**
     * Despite their names, these three fields are also parameter keys, used by the plotting and
     * efficiency-check accessors and by the PLOTTING settings category.
     */
    protected String fPlotFunction;
    protected String fSDIPlot;
    protected String fEnableEfficiencyChecks;

    private ParamWidgetBinder fBinder;

    /**
     * Tracks listeners registered through this adapter so dispose can detach them from the shared
     * configuration.
     */
    private final List<PropertyChangeListener> fListeners =
            new ArrayList<PropertyChangeListener>();

    //=========================================================================
    // Constructors
    //=========================================================================

    protected AbstractProjectDataAdapter(final Configuration config)
    {
        fConfiguration = config;
    }

    /**
     * Detaches only listeners still in fListeners; ones already removed through
     * removePropertyChangeListener are gone from the list, and any added directly to the
     * configuration are left alone.
     */
    @Override
    public void dispose()
    {
        // Remove any listeners we've added to the Configuration from this adapter
        for (PropertyChangeListener listener : fListeners) {
            fConfiguration.removePropertyChangeListener(listener);
        }
        fListeners.clear();
    }

    //=========================================================================
    // Accessors
    //=========================================================================

    public final Configuration getConfiguration()
    {
        return fConfiguration;
    }

    /**
     * Builds a CRC32 over everything that affects the instrumented build: two instrumentation
     * flags, the build path, the search paths and, per entry point, its path, size, modification
     * time, custom data and, for unified targets, the project globals. A caller can compare the
     * result with the value stored through setMexInputChecksum; a change in any hashed input
     * yields a different string with high probability.
     */
    public String generateMexInputChecksum()
    {
        CRC32 crc = new CRC32();

        // Use boolean flags as proxies for instrumentation/analysis settings
        crc.update(isHistogramLoggingEnabled() ? 1 : 0);
        // CRC32.update(int) consumes only the low byte, so each flag contributes exactly one byte,
        // 0 or 1.
        crc.update(isCoverageEnabled() ? 1 : 0);

        // Include the build and search paths
        crc.update(getBuildPath().getBytes());
        // getBytes uses the platform default charset, so the same paths can hash differently on
        // systems with different default encodings.
        for (String searchPath : getSearchPaths()) {
            crc.update(searchPath.getBytes());
        }

        // Use entry-point properties to identify modifications
        for (File entryPoint : getEntryPoints()) {
            // For a file that does not exist, length and lastModified both return 0, so a missing
            // entry point is still hashed by its path alone.
            long size = entryPoint.length();
            long lastModified = entryPoint.lastModified();
            crc.update(entryPoint.getAbsolutePath().getBytes());
            // Packs the two longs big-endian into 16 bytes; for example a size of 1024 puts bytes
            // 0,0,0,0,0,0,4,0 in the first eight, so editing or resizing the file changes the
            // checksum even when its path does not.
            crc.update(ByteBuffer.allocate(16).putLong(size).putLong(lastModified).array());
            XmlReader customData =
                    fConfiguration.getFileSet(fEntryPointFileSetKey).getCustomData(entryPoint);
            if (customData != null) {
                crc.update(customData.getXML().getBytes());
            }
            
            // If the target is a unified target, then also include
            // the global data in the checksum calculation.
            if(UnifiedTargetFactory.isUnifiedTarget(fConfiguration.getTarget())){
                // Get the globals stored in the project
                String globalData = IdpStorage.getProjectGlobals(fConfiguration);
                // This sits inside the entry-point loop, so the globals are hashed once per entry
                // point: twice with two entry points, and not at all when there are none.
                if (globalData!=null){
                    crc.update(globalData.getBytes());
                }
            }
        }

        // getValue is an unsigned 32-bit value held in a long, so the string is a non-negative
        // decimal between 0 and 4294967295.
        return Long.toString(crc.getValue());
    }

    //=========================================================================
    // Project Notification
    //=========================================================================

    public final void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        // Adding the same listener twice registers it twice in both places; dispose then removes
        // it once per entry.
        fListeners.add(listener);
        fConfiguration.addPropertyChangeListener(listener);
    }

    public final void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        // List.remove drops only the first matching entry, mirroring one earlier add.
        fListeners.remove(listener);
        fConfiguration.removePropertyChangeListener(listener);
    }

    /**
     * Files inside the configuration file's folder or below it become project-relative references;
     * for example with the configuration at /proj/a.prj, /proj/src/f.m becomes
     * $(PROJECTDIR)/src/f.m on a system using '/', and referenceToFile turns that back into a
     * File.
     */
    public String fileToReference(final File file)
    {
        // Does the configuration file have the given file in its folder or a subfolder?
        FileLocation configParentFolder =
                new FileLocation(fConfiguration.getFile()).getParent();
        FileLocation fileLocation = new FileLocation(file);
        if (fileLocation.hasPrefix(configParentFolder)) {
            String relativePath =
                    fileLocation.stripPrefix(configParentFolder).toString();
            // Any leading slash left on the stripped path is removed by the helper before the
            // prefix and separator are added.
            return relativeToProjectRoot(relativePath);
        }
        else {
            // For other files just use the absolute path
            return file.getAbsolutePath();
        }
    }

    /**
     * Writes the local File.separator after the prefix, so references saved on different systems
     * can contain either slash; referenceToFile normalizes both kinds when reading.
     */
    private static String relativeToProjectRoot(String relativePath)
    {
        // Strip any leading slashes
        while (relativePath.startsWith("/") || relativePath.startsWith("\\")) {
            relativePath = relativePath.substring(1);
        }
        return "$(PROJECTDIR)" + File.separator + relativePath;
    }

    public File referenceToFile(final String reference)
    {
        // "$(PROJECTDIR)" has 13 characters, so the substring keeps the separator that follows it,
        // for example "\src\f.m".
        if (reference.startsWith("$(PROJECTDIR)")) {
            // Identify path relative to project root
            String path = reference.substring(13);

            // Convert any slashes to the separator used by the local environment.
            final char separator = File.separatorChar;
            // Both replacements are needed because a reference may have been written on a system
            // using the other separator.
            path = path.replace('\\', separator);
            path = path.replace('/', separator);

            // Resolve against the project folder
            return new File(fConfiguration.getFile().getParentFile(), path);
        }
        else {
            // References without the prefix are the absolute paths written by fileToReference for
            // files outside the project folder.
            return new File(reference);
        }
    }

    //=========================================================================
    // File Names
    //=========================================================================

    /**
     * Returns the file for the instrumented MEX file.
     */
    public File getInstrumentedMexFile()
    {
        return fConfiguration.getParamAsFile(fInstrumentedMexFileKey);
    }

    /**
     * Saves the given file as the instrumented MEX file.
     */
    public void setInstrumentedMexFile(final File file)
    {
        fConfiguration.setParamAsFile(fInstrumentedMexFileKey, file);
    }

    /**
     * Returns the stored checksum generated by {@link #generateMexInputChecksum()}.
     */
    public String getMexInputChecksum() {
        // Holds whatever was last passed to setMexInputChecksum; it is not recomputed here.
        return fConfiguration.getParamAsString(fInstrumentedBuildChecksumKey);
    }

    public void setMexInputChecksum(final String checksum) {
        fConfiguration.setParamAsString(fInstrumentedBuildChecksumKey, checksum);
    }

    //=========================================================================
    //  Checksums
    //=========================================================================

    /**
     * Returns the stored checksum of the source code.
     */
    public final String getSourceCodeChecksum()
    {
        return fConfiguration.getParamAsString(fSourceCodeChecksumKey);
    }

    /**
     * Stores the checksum of the source code.
     */
    public final void setSourceCodeChecksum(final String checksum)
    {
        fConfiguration.setParamAsString(fSourceCodeChecksumKey, checksum);
    }

    public final String getValidationChecksum()
    {
        return fConfiguration.getParamAsString(fValidationChecksumKey);
    }

    public final void setValidationChecksum(final String checksum)
    {
        fConfiguration.setParamAsString(fValidationChecksumKey, checksum);
    }

    public final String getStaticAnalysisChecksum()
    {
        return fConfiguration.getParamAsString(fStaticAnalysisChecksumKey);
    }

    public void setStaticAnalysisChecksum(final String checksum)
    {
        fConfiguration.setParamAsString(fStaticAnalysisChecksumKey, checksum);
    }

    public boolean isStaticAnalysisLimitedToGlobalRanges()
    {
        return fConfiguration.getParamAsBoolean(fStaticAnalysisGlobalRangesOnlyKey);
    }

    /**
     * Returns the same key as getQuickStaticAnalysisKey.
     */
    @Override
    public String getStaticAnalysisLimitedToGlobalRangesKey()
    {
        return fStaticAnalysisGlobalRangesOnlyKey;
    }

    /**
     * A missing or unparsable value means no time limit; for example " 5 " is trimmed and parsed
     * to 5.0, while "abc" yields positive infinity.
     */
    public double getStaticAnalysisTimeoutMinutes()
    {
        final String timeoutStr =
                fConfiguration.getParamAsString(fStaticAnalysisTimeoutKey);
        if (timeoutStr != null) {
            try {
                return Double.parseDouble(timeoutStr.trim());
            }
            catch (NumberFormatException ex) {
                // Parameter not converted; treat as no time-out
                return Double.POSITIVE_INFINITY;
            }
        }
        return Double.POSITIVE_INFINITY;
    }

    //=========================================================================
    // Instrumentation
    //=========================================================================

    public final String getVerificationLoggingKey()
    {
        return fVerificationLoggingKey;
    }

    public final boolean isVerificationLoggingEnabled()
    {
        return fConfiguration.getParamAsBoolean(fVerificationLoggingKey);
    }

    public final void setVerificationLoggingEnabled(final boolean enabled)
    {
        fConfiguration.setParamAsBoolean(fVerificationLoggingKey, enabled);
    }

    public final String getOverflowDetectionKey() {
        return fOverflowDetectionKey;
    }

    public final boolean isOverflowDetectionEnabled()
    {
        return fConfiguration.getParamAsBoolean(fOverflowDetectionKey);
    }

    public final void setOverflowDetectionEnabled(final boolean enabled)
    {
        fConfiguration.setParamAsBoolean(fOverflowDetectionKey, enabled);
    }

    public final boolean isCoverageEnabled()
    {
        return fConfiguration.getParamAsBoolean(fCoverageKey);
    }

    public final void setCoverageEnabled(final boolean enabled)
    {
        fConfiguration.setParamAsBoolean(fCoverageKey, enabled);
    }

    public final String getHistogramKey()
    {
        return fHistogramLoggingKey;
    }

    public final String getCoverageKey()
    {
        return fCoverageKey;
    }

    public final String getStaticAnalysisTimeoutKey()
    {
        return fStaticAnalysisTimeoutKey;
    }

    /**
     * Same key as getStaticAnalysisLimitedToGlobalRangesKey, so both names address one parameter.
     */
    public final String getQuickStaticAnalysisKey()
    {
        return fStaticAnalysisGlobalRangesOnlyKey;
    }

    public final boolean isHistogramLoggingEnabled()
    {
        return fConfiguration.getParamAsBoolean(fHistogramLoggingKey);
    }

    public final void setHistogramLoggingEnabled(final boolean enabled)
    {
        fConfiguration.setParamAsBoolean(fHistogramLoggingKey, enabled);
    }

    //=========================================================================
    // File Sets
    //=========================================================================

    public final Set<File> getEntryPoints()
    {
        return fConfiguration.getFileSet(fEntryPointFileSetKey).getFiles();
    }

    public final Set<File> getTestFiles()
    {
        return Utilities.getTestFileSet(fConfiguration).getFiles();
    }

    /**
     * The first file added while no default is set becomes the default test file.
     */
    public final void addTestFile(final File file)
    {
        // The file set takes a collection, so the single file is wrapped in a one-element set.
        Utilities.getTestFileSet(fConfiguration).add(new HashSet<File>(Arrays.asList(file)));
        if (getDefaultTestFile() == null) {
            setDefaultTestFile(file);
        }
    }

    /**
     * Clears the default when the removed file was the default but does not pick a replacement;
     * the next addTestFile or setTestFiles call fills it again.
     */
    public final void removeTestFile(final File file)
    {
        Utilities.getTestFileSet(fConfiguration).remove(Arrays.asList(file));
        if ((getDefaultTestFile() != null) && getDefaultTestFile().equals(file)) {
            setDefaultTestFile(null);
        }
    }

    /**
     * After replacing the whole set, the default is kept only if it is still in the file set;
     * otherwise the first element of newTestFiles becomes the default, or null when the set is
     * empty. For a hash-based set, which element comes first depends on its iteration order.
     */
    public final void setTestFiles(final Set<File> newTestFiles)
    {
        final FileSetInstance testFileSet = Utilities.getTestFileSet(fConfiguration);
        testFileSet.replaceAll(newTestFiles);

        // Update the default file as necessary
        if ((getDefaultTestFile() == null) ||
            !testFileSet.getFiles().contains(getDefaultTestFile())) {
            setDefaultTestFile(!newTestFiles.isEmpty() ? newTestFiles.iterator().next() : null);
        }
    }

    public final File getDefaultTestFile()
    {
        return fConfiguration.getParamAsFile(fDefaultTestFileKey);
    }

    public final void setDefaultTestFile(final File file)
    {
        fConfiguration.setParamAsFile(fDefaultTestFileKey, file);
    }

    //=========================================================================
    // IDP Parameters
    //=========================================================================

    public final int getDefaultFractionLength()
    {
        return fConfiguration.getParamAsInt(fDefaultFractionLengthKey);
    }

    public final void setDefaultFractionLength(final int fractionLength)
    {
        fConfiguration.setParamAsInt(fDefaultFractionLengthKey, fractionLength);
    }

    public final int getDefaultWordLength()
    {
        return fConfiguration.getParamAsInt(fDefaultWordLengthKey);
    }

    public final void setDefaultWordLength(final int wordLength)
    {
        fConfiguration.setParamAsInt(fDefaultWordLengthKey, wordLength);
    }

    public final void setUserFixedPointData(final XmlReader userFixPtData)
    {
        fConfiguration.setParamAsXml(fUserFixedPointDataKey, userFixPtData);
    }

    public final XmlReader getUserFixedPointData()
    {
        // The stored object is cast to XmlReader, so a value of another type fails here with a
        // ClassCastException.
        return (XmlReader) fConfiguration.getParamAsObject(fUserFixedPointDataKey);
    }

    @Override
    public final void setComputedFixedPointData(final XmlReader computedFixPtData)
    {
        // A subclass may leave this key null, in which case computed data is silently not stored;
        // the getter below has no such guard.
        if (fComputedFixedPointDataKey != null) {
            fConfiguration.setParamAsXml(fComputedFixedPointDataKey, computedFixPtData);
        }
    }

    public final XmlReader getComputedFixedPointData()
    {
        return (XmlReader) fConfiguration.getParamAsObject(fComputedFixedPointDataKey);
    }

    public final void setFunctionReplacements(final XmlReader functionReplacements)
    {
        fConfiguration.setParamAsXml(fFunctionReplacementsKey, functionReplacements);
    }

    public final XmlReader getFunctionReplacements()
    {
        return (XmlReader) fConfiguration.getParamAsObject(fFunctionReplacementsKey);
    }

    //=========================================================================
    // Codegen Settings
    //=========================================================================

    public final double getSafetyMargin()
    {
        // The stored value may be any Number, such as an Integer or Double, and is widened to
        // double.
        return ((Number) fConfiguration.getParamAsObject(fSafetyMarginKey)).doubleValue();
    }

    public final void setSafetyMargin(final double safetyMargin)
    {
        fConfiguration.setParamAsObject(fSafetyMarginKey, safetyMargin);
    }

    public final String getGeneratedFileSuffix()
    {
        return fConfiguration.getParamAsString(fGeneratedFileSuffixKey);
    }

    public final void setGeneratedFileSuffix(String suffix)
    {
        fConfiguration.setParamAsString(fGeneratedFileSuffixKey, suffix);
    }

    //=========================================================================
    // Fi-Math Settings
    //=========================================================================

    public final String getFimath()
    {
        return fConfiguration.getParamAsString(fFimathKey);
    }

    public final String getDefaultFimath()
    {
        // Returns the parameter's declared default as text, independent of what is currently
        // stored.
        return fConfiguration.getParamDefaultValue(fFimathKey).toString();
    }

    public final void setFimath(final String fimath)
    {
        fConfiguration.setParamAsString(fFimathKey, fimath);
    }

    //===============================================================================
    // Change Classification
    //===============================================================================

    public boolean isInstrumentedBuildChange(PropertyChangeEvent event)
    {
        // True when either the MEX file or its input checksum parameter changed; a key field that
        // is null never matches, since equals is called on the event's name.
        return
                event.getPropertyName().equals(fInstrumentedMexFileKey) ||
                event.getPropertyName().equals(fInstrumentedBuildChecksumKey);
    }

    public boolean isFimathChange(PropertyChangeEvent event)
    {
        return event.getPropertyName().equals(fFimathKey);
    }

    public boolean isProposeContainerTypesEnabled()
    {
        // A null key means the option is not configurable for this adapter, and it is then treated
        // as always on.
        return (fProposeContainerTypes == null) ||
                fConfiguration.getParamAsBoolean(fProposeContainerTypes);
    }

    public void setProposeContainerTypes(final boolean enabled)
    {
        if (fProposeContainerTypes != null) {
            fConfiguration.setParamAsBoolean(fProposeContainerTypes, enabled);
        }
    }

    public boolean isOptimizeWholeNumbersEnabled()
    {
        return (fOptimizeWholeNumbersKey == null) ||
                fConfiguration.getParamAsBoolean(fOptimizeWholeNumbersKey);
    }

    public final void setOptimizeWholeNumbersEnabled(final boolean enabled)
    {
        if (fOptimizeWholeNumbersKey != null) {
            fConfiguration.setParamAsBoolean(fOptimizeWholeNumbersKey, enabled);
        }
    }

    public boolean isTransformLoopIndexVariablesEnabled()
    {
        return fConfiguration.getParamAsBoolean(fTransformLoopIndexVariablesKey);
    }

    public boolean isDefaultSignednessAutomatic()
    {
        String signedness = fConfiguration.getParamAsString(fDefaultSignednessKey);
        // The value is an enum option string ending in .Automatic, .Signed or .Unsigned, as
        // written by setSignedness; an unset value counts as automatic.
        return (signedness == null) || signedness.endsWith(".Automatic");
    }

    public boolean isDefaultSignednessUnsigned()
    {
        String signedness = fConfiguration.getParamAsString(fDefaultSignednessKey);
        // Reports true only for an explicit .Unsigned value, so an unset value is automatic and
        // not unsigned.
        return (signedness != null) && signedness.endsWith(".Unsigned");
    }

    /**
     * A view of the test files minus an exclusion list stored under its own key as XML, a
     * file-references root with one file element per excluded file whose reference attribute uses
     * fileToReference's format. Each call reads the configuration again, so views built on the
     * same key see each other's changes.
     */
    private class TestFileSubsetImpl implements TestFileSubset
    {
        private final String fExcludedKey;

        TestFileSubsetImpl(final String excludedKey)
        {
            fExcludedKey = excludedKey;
        }

        public Set<File> getExcludedFiles()
        {
            final Set<File> excluded = new HashSet<File>();
            final XmlReader excludedXml = (XmlReader) fConfiguration.getParamAsObject(fExcludedKey);
            if (excludedXml != null) {
                // Child elements without a reference attribute are skipped rather than failing.
                for (XmlReader child = excludedXml.getChild("file");
                     child.isPresent(); child = child.next()) {
                    final String reference = child.readAttribute("reference");
                    if (reference != null) {
                        final File file = referenceToFile(reference);
                        excluded.add(file);
                    }
                }
            }
            return excluded;
        }

        public Set<File> getFiles()
        {
            Set<File> files = getTestFiles();
            // With zero or one test file the exclusions are ignored; for example a lone excluded
            // file is still returned, whereas with three files and one excluded two are returned,
            // and with two or more files all excluded the result is empty.
            if (files.size() < 2) {
                // A single test file is always used, even if it has been excluded
                return files;
            }
            files.removeAll(getExcludedFiles());
            return files;
        }

        public void toggleIncluded(final File file)
        {
            // Flips the file's membership and then rewrites the entire exclusion list rather than
            // editing one element.
            Set<File> excludedFiles = getExcludedFiles();
            if (excludedFiles.contains(file)) {
                excludedFiles.remove(file);
            } else {
                excludedFiles.add(file);
            }

            XmlWriter excludedXml = XmlApi.getInstance().create("file-references");
            for (File excludedFile : excludedFiles) {
                excludedXml.createElement("file").writeAttribute("reference", fileToReference(excludedFile));
            }
            try {
                // The written XML is read back to obtain the XmlReader form that setParamAsXml
                // takes.
                fConfiguration.setParamAsXml(fExcludedKey, XmlApi.getInstance().read(excludedXml.getXML()));
            } catch (IOException ex) {
                // An IOException while reading back freshly generated XML is rethrown unchecked,
                // so callers do not have to declare it.
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Returns a new view on each call; all views share state only through the configuration.
     */
    public final TestFileSubset getSimulationTestFiles()
    {
        return new TestFileSubsetImpl(fExcludedSimulationFilesKey);
    }

    public final TestFileSubset getVerificationTestFiles()
    {
        return new TestFileSubsetImpl(fExcludedVerificationFilesKey);
    }

    public final String getPlotFunction()
    {
        return fConfiguration.getParamAsString(fPlotFunction);
    }

    public final void setPlotFunction(final String plotFunction)
    {
        fConfiguration.setParamAsString(fPlotFunction, plotFunction);
    }

    public final boolean isEnableEfficiencyChecks()
    {
        return fConfiguration.getParamAsBoolean(fEnableEfficiencyChecks);
    }

    public final void setEnableEfficiencyChecks(final boolean enableChecks)
    {
        fConfiguration.setParamAsBoolean(fEnableEfficiencyChecks, enableChecks);
    }

    public final boolean plotWithSDI()
    {
        return fConfiguration.getParamAsBoolean(fSDIPlot);
    }

    public final void setPlotWithSDI(final boolean sdiPlot)
    {
        fConfiguration.setParamAsBoolean(fSDIPlot, sdiPlot);
    }

    //===============================================================================
    // Build/Search Paths
    //===============================================================================

    /**
     * Obtains the full path to the folder for running builds.
     */
    @Override
    public final String getBuildPath()
    {
        // The project folder mode takes precedence over a specified folder. A specified path is
        // trimmed and unquoted, kept if absolute and otherwise resolved against the configuration
        // file's folder; for example "out" with the configuration in /proj gives /proj/out.
        final File configFile = fConfiguration.getFile();
        final File projectDir = configFile.getParentFile();

        if (isBuildFolderProject()) {
            return projectDir.getAbsolutePath();
        }
        else if (isBuildFolderSpecified()) {
            final String path = trimPath(fConfiguration.getParamAsString(fSpecifiedBuildFolderKey));
            final File pathFile = new File(path);
            if (pathFile.isAbsolute()) {
                // Path is absolute...no need to resolve it
                return path;
            }
            else {
                // An unset specified folder trims to an empty string, and File(parent, "") yields
                // the parent itself, so the result is then the project folder.
                return new File(projectDir,  path).getAbsolutePath();
            }
        }
        else {
            // Other types default to the current folder
            return Utilities.getCurrentDirectory().getAbsolutePath();
        }
    }

    @Override
    public final String getWorkingPath()
    {
        final File configFile = fConfiguration.getFile();
        final File projectDir = configFile.getParentFile();

        // Follows the same precedence and resolution rules as getBuildPath, applied to the working
        // folder key.
        if (isWorkingFolderProject()) {
            return projectDir.getAbsolutePath();
        } else if (isWorkingFolderSpecified()) {
            final String path = trimPath(fConfiguration.getParamAsString(fSpecifiedWorkingFolderKey));
            final File pathFile = new File(path);
            if (pathFile.isAbsolute()) {
                return path;
            }
            else {
                return new File(projectDir,  path).getAbsolutePath();
            }
        }
        else {
            return Utilities.getCurrentDirectory().getAbsolutePath();
        }
    }

    /**
     * Keeps the stored order, returning absolute entries unchanged and resolving relative ones
     * against the configuration file's folder; for example "lib" with the configuration in /proj
     * gives /proj/lib.
     */
    @SuppressWarnings("unchecked")
    public final String[] getSearchPaths()
    {
        if (fSearchPathsKey != null) {
            File projectDirFile = fConfiguration.getFile().getParentFile();

            List<String> fullPaths = new ArrayList<String>();
            // The double cast turns the raw list returned by the configuration into a typed list
            // without a copy or element check.
            List<String> paths = (List<String>) (List) fConfiguration.getParamAsStringList(fSearchPathsKey);
            for (String path : paths) {
                File pathFile = new File(path);
                if (pathFile.isAbsolute()) {
                    fullPaths.add(path);
                }
                else {
                    fullPaths.add(new File(projectDirFile, path).getAbsolutePath());
                }
            }

            return fullPaths.toArray(new String[fullPaths.size()]);
        }
        else {
            return new String[0];
        }
    }

    @Override
    public boolean isUseDesignRanges()
    {
        // Uses a literal parameter name instead of a key field, so every subclass reads this same
        // parameter.
        return getConfiguration().getParamAsBoolean("param.FixedPointUseDesignRanges");
    }

    @Nullable
    @Override
    public String getFunctionBlockSid() {
        // This adapter is not tied to a function block and always reports null.
        return null;
    }

    /**
     * Together with isBuildFolderSpecified, these hooks select the branch taken in getBuildPath
     * and getWorkingPath.
     */
    protected abstract boolean isBuildFolderProject();

    protected abstract boolean isWorkingFolderSpecified();

    protected abstract boolean isWorkingFolderProject();

    /**
     * Null becomes an empty string; otherwise surrounding spaces are trimmed and one pair of
     * enclosing double quotes is removed, so "  \"C:\\my out\"  " becomes C:\my out.
     */
    private static String trimPath(String str)
    {
        if (str == null) {
            return "";
        }
        else {
            str = str.trim();
            if (str.startsWith("\"") && str.endsWith("\"")) {
                str = str.substring(1, str.length() - 1);
            }
            return str;
        }
    }

    /**
     * Each listed key feeds type proposal, so a change to any of them affects proposed types.
     */
    public boolean isAdvancedTypeProposalSetting(final PropertyChangeEvent evt)
    {
        return evt.getPropertyName().equals(fSafetyMarginKey) ||
                evt.getPropertyName().equals(fProposalSourceKey) ||
                evt.getPropertyName().equals(fOptimizeWholeNumbersKey) ||
                evt.getPropertyName().equals(fDefaultSignednessKey) ||
                evt.getPropertyName().equals(fProposeContainerTypes);
    }

    /**
     * Off by default, so the search path parameter is left out of the ADVANCED category unless a
     * subclass returns true.
     */
    protected boolean isShowSearchPathSetting()
    {
        return false;
    }

    /**
     * A LinkedHashMap keeps the categories in insertion order, ADVANCED, FIACCEL, FILE then
     * PLOTTING; within each, keysToParams drops null or unknown keys, so a category can come back
     * empty.
     */
    public Map<SettingsCategory,List<Param>> getCategorizedAdvancedSettings()
    {
        final Map<SettingsCategory,List<Param>> categories = new LinkedHashMap<SettingsCategory, List<Param>>();

        List<String> keys = new LinkedList<String>();
        Collections.addAll(keys, fProposalSourceKey,
                fProposeContainerTypes,
                fOptimizeWholeNumbersKey,
                fDefaultSignednessKey,
                fSafetyMarginKey);
        if (isShowSearchPathSetting()) {
            keys.add(fSearchPathsKey);
        }

        categories.put(SettingsCategory.ADVANCED, keysToParams(keys.toArray(new String[keys.size()])));
        categories.put(SettingsCategory.FIACCEL, getFiaccelParams());
        categories.put(SettingsCategory.FILE, keysToParams(fGeneratedFileSuffixKey));
        categories.put(SettingsCategory.PLOTTING, keysToParams(fPlotFunction,
                fSDIPlot,
                fEnableEfficiencyChecks));
        return categories;
    }

    @SuppressWarnings("unchecked")
    protected List<Param> getFiaccelParams() {
        List<Param> fiaccelParams = new LinkedList<Param>();
        for (Object paramSet : fConfiguration.getTarget().getParamSets()) {
            for (Param param : (List<Param>) (List) ((ParamSet) paramSet).getParams()) {
                if (param.getExtraAttributes().containsKey("_fiaccel") &&
                        param.getExtraAttributes().get("_fiaccel").equals("true")) {
                    fiaccelParams.add(param);
                }
            }
        }
        return fiaccelParams;
    }

    /**
     * Keeps the order of the given keys and silently drops those that are null or have no
     * parameter on the target.
     */
    protected List<Param> keysToParams(String... keys)
    {
        List<Param> params = new ArrayList<Param>();
        for (String key : keys) {
            // Keys may be null or unknown to the target
            final Param param = key != null ? fConfiguration.getTarget().getParam(key) : null;
            if (param != null) {
                params.add(param);
            }
        }
        return params;
    }

    /**
     * Flags can only be switched on, never off: a null or false argument keeps the old state.
     * Tracing an old value ending in Sim with verifyMax true gives newMin and newMax both true,
     * hence SimAndDerived; an old Derived value with verifyMin false and verifyMax null matches no
     * branch and is stored unchanged.
     */
    protected final void setFixedPointTypeSource(
            final String paramKey, final @Nullable Boolean verifyMin, final @Nullable Boolean verifyMax)
    {
        // At least one flag must be non-null, though with both null the code would simply rewrite
        // the old value.
        assert (verifyMin != null) || (verifyMax != null);
        final String newKey;
        final String oldKey = fConfiguration.getParamAsString(paramKey);
        // Substring tests on the stored option; SimAndDerived contains both words, so it sets both
        // flags.
        final boolean oldMin = oldKey.contains("Sim");
        final boolean oldMax = oldKey.contains("Derived");

        // Min and max keys to use for the new enum parameter
        final boolean newMin = ((verifyMin == null) || !verifyMin) ? oldMin : true;
        final boolean newMax = ((verifyMax == null) || !verifyMax) ? oldMax : true;

        if (newMin && newMax) {
            newKey = "option.FixedPointTypeSource.SimAndDerived";

        }
        else if (newMin && !oldMin) {
            newKey = "option.FixedPointTypeSource.Sim";

        }
        else if (newMax && !oldMax) {
            newKey = "option.FixedPointTypeSource.Derived";
        }
        else {
            newKey = oldKey;
        }

        // Store new enum as a string parameter
        fConfiguration.setParamAsString(paramKey, newKey);
    }

    /**
     * Always writes to the default signedness key whatever prefix is passed; the readers above
     * check only the suffix, so for example prefix P with automatic false and unsigned true stores
     * P.Unsigned.
     */
    protected final void setSignedness(
            final String enumKeyPrefix,
            final boolean automatic,
            final boolean unsigned)
    {
        String enumKeySuffix;
        if (automatic) {
            enumKeySuffix = "Automatic";
        }
        else {
            enumKeySuffix = unsigned ? "Unsigned" : "Signed";
        }
        fConfiguration.setParamAsString(
                fDefaultSignednessKey, enumKeyPrefix + '.' + enumKeySuffix);
    }
}
