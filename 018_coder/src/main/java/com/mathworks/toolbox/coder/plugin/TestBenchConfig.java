/*
 * Holds the mutable settings for one test bench run: the run mode, the test bench file, the entry
 * point files, the working folder, the MEX name, synthetic code, the project configuration, the
 * build type, the automatic variable-size flags and thresholds, and a caching flag. It starts with
 * the given run mode and the PRIMARY build type; every other field starts null, false or zero. The
 * entry point list belongs to this object: callers get a read-only view and change it only through
 * the set and add methods. Caching is supported only when a project configuration is set and its
 * target is a unified target.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderBuildType;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class TestBenchConfig {
    private TestBenchRunMode fRunMode;                  // Testbench mode
    private @Nullable File fTestBenchFile;              // Testbench file
    /**
     * Duplicates are possible through addEntryPointFile; after setEntryPointFiles, the order
     * follows the given set's iteration order.
     */
    private List<File> fEntryPointFiles = new ArrayList<File>(0);           // Entry Point files
    private String fWorkingFolder;                      // Working folder property
    private String fMexFunctionName;                    // MEX function name property
    private @Nullable String fSyntheticCode;            // Generated code if synthetic testbench
    private boolean fSynthetic;                         // Set to true if generating a synthetic testbench
    private Configuration fProjectConfiguration;        // Project configuration
    private CoderBuildType fBuildType;                  // Unified build type
    private boolean fAutoUnbounded;                     // Property for specifying automatic unbounded variable size definitions
    private int fAutoUnboundedThreshold;                // Threshold for specifying automatic unbounded variable size definitions
    private boolean fAutoBounded;                       // Property for specifying automatic bounded variable size definitions
    private int fAutoBoundedThreshold;                  // Threshold for specifying automatic bounded variable size definitions
    /**
     * Whether cached data should be reused; false until set.
     */
    private boolean fUseCachedData;

    public TestBenchConfig(TestBenchRunMode runMode)
    {
        fRunMode = runMode;
        fBuildType = CoderBuildType.PRIMARY;
    }

    @Nullable
    public File getTestBenchFile()
    {
        return fTestBenchFile;
    }

    public void setTestBenchFile(@Nullable File testBenchFile)
    {
        fTestBenchFile = testBenchFile;
    }

    public List<File> getEntryPointFiles() {
        // The view is read-only but live, so later set or add calls show through a view that was
        // fetched earlier.
        return Collections.unmodifiableList(fEntryPointFiles);
    }

    public void setEntryPointFiles(Set<File> entryPointFiles) {
        // Clearing first makes this a replacement rather than a merge; a null set would throw in
        // addAll after the clear, leaving the list empty.
        fEntryPointFiles.clear();
        fEntryPointFiles.addAll(entryPointFiles);
    }

    public void addEntryPointFile(File entryPointFile) {
        fEntryPointFiles.add(entryPointFile);
    }

    public boolean isAutoUnbounded() {
        return fAutoUnbounded;
    }

    public void setAutoUnbounded(boolean autoUnbounded) {
        fAutoUnbounded = autoUnbounded;
    }

    public int getAutoUnboundedThreshold() {
        return fAutoUnboundedThreshold;
    }

    public void setAutoUnboundedThreshold(int autoUnboundedThreshold) {
        fAutoUnboundedThreshold = autoUnboundedThreshold;
    }


    /**
     * Parses the text threshold. "2048" sets the threshold to 2048 and leaves the enable flag as
     * it was. Text that Integer.parseInt rejects, such as "abc", "", " 64" or null, turns auto
     * unbounded off and resets the threshold to 1024.
     */
    public void setAutoUnboundedThreshold(String value) {
        try {
            setAutoUnboundedThreshold(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            setAutoUnbounded(false);
            setAutoUnboundedThreshold(1024);
        }
    }

    public boolean isAutoBounded() {
        return fAutoBounded;
    }

    public void setAutoBounded(boolean autoBounded) {
        fAutoBounded = autoBounded;
    }

    public int getAutoBoundedThreshold() {
        return fAutoBoundedThreshold;
    }

    public void setAutoBoundedThreshold(int autoBoundedThreshold) {
        fAutoBoundedThreshold = autoBoundedThreshold;
    }


    /**
     * Same handling as the unbounded variant: a successful parse sets only the threshold, and a
     * rejected string turns auto bounded off and sets the threshold to 1024.
     */
    public void setAutoBoundedThreshold(String value) {
        try {
            setAutoBoundedThreshold(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            setAutoBounded(false);
            setAutoBoundedThreshold(1024);
        }
    }

    @Nullable
    public String getSyntheticCode() {
        return fSyntheticCode;
    }

    public void setSyntheticCode(@Nullable String syntheticCode)
    {
        fSyntheticCode = syntheticCode;
    }

    public String getWorkingFolder()
    {
        return fWorkingFolder;
    }

    public void setWorkingFolder(String workingFolder)
    {
        fWorkingFolder = workingFolder;
    }

    public String getMexFunctionName() {
        return fMexFunctionName;
    }

    public void setMexFunctionName(String mexFunctionName) {
        fMexFunctionName = mexFunctionName;
    }

    public TestBenchRunMode getRunMode() {
        return fRunMode;
    }

    public void setRunMode(TestBenchRunMode runMode) {
        fRunMode = runMode;
    }

    public boolean isSynthetic() {
        return fSynthetic;
    }

    public void setSynthetic(boolean isGenerated) {
        fSynthetic = isGenerated;
    }

    public Configuration getProjectConfiguration() {
        return fProjectConfiguration;
    }

    public void setProjectConfiguration(Configuration projectConfiguration) {
        fProjectConfiguration = projectConfiguration;
    }

    public CoderBuildType getBuildType() {
        return fBuildType;
    }

    public void setBuildType(CoderBuildType buildType) {
        fBuildType = buildType;
    }

    public boolean isUseCachedData() {
        return fUseCachedData;
    }

    public void setUseCachedData(boolean useCachedData) {
        fUseCachedData = useCachedData;
    }

    public boolean isSupportsCaching() {
        // The null check makes caching unsupported until a project configuration has been set.
        return getProjectConfiguration() != null && UnifiedTargetFactory.isUnifiedTarget(getProjectConfiguration().getTarget());
    }
}
