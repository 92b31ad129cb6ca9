/*
 * Declares the fixed-point session settings that workflow code reads and writes through one object
 * tied to a project Configuration. These cover checksums recorded for builds, validation and
 * static analysis; sets of test files; the conversion mode and the default word length, fraction
 * length and signedness; XML documents for user, computed and replacement data; and switches for
 * logging, coverage, overflow detection, ranges and plotting. Observers register with
 * addPropertyChangeListener and can pass the events they get to the is...Change methods to learn
 * what kind of setting changed. FixedPointDataAdapterFactory picks the implementation from the
 * Configuration.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.model.TestFileSubset;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface FixedPointDataAdapter {
    
    /**
     * Parameter key for the checksum of the user fixed-point data file; as an interface field it
     * is implicitly public, static and final.
     */
    String USER_FILE_CHECKSUM_KEY = "param.fpUserFileChecksum"; //$NON-NLS-1$
    
    Configuration getConfiguration();
    
    @Nullable String getFunctionBlockSid();
    
    void dispose();
    
    void addPropertyChangeListener( PropertyChangeListener listener );
    
    void removePropertyChangeListener( PropertyChangeListener listener );
    
    String getMexInputChecksum();
    
    void setMexInputChecksum( String checksum );
    
    String generateMexInputChecksum();
    
    String getValidationChecksum();
    
    void setValidationChecksum( String checksum );
    
    String getSourceCodeChecksum();
    
    void setSourceCodeChecksum( String checksum );
    
    String getStaticAnalysisChecksum();
    
    void setStaticAnalysisChecksum( String checksum );
    
    void setUserSourceChecksumXml( String sourcePolicyXml );
    
    String getUserSourceChecksumXml();
    
    boolean isStaticAnalysisLimitedToGlobalRanges();
    
    String getStaticAnalysisLimitedToGlobalRangesKey();
    
    double getStaticAnalysisTimeoutMinutes();
    
    String getVerificationLoggingKey();
    
    boolean isVerificationLoggingEnabled();
    
    void setVerificationLoggingEnabled( boolean flag );
    
    /**
     * Several settings expose the key that names them alongside their value, as overflow detection
     * does here with getOverflowDetectionKey and isOverflowDetectionEnabled.
     */
    String getOverflowDetectionKey();
    
    boolean isOverflowDetectionEnabled();
    
    void setOverflowDetectionEnabled( boolean flag );
    
    boolean isCoverageEnabled();
    
    void setCoverageEnabled( boolean flag );
    
    boolean isHistogramLoggingEnabled();
    
    String getHistogramKey();
    
    String getCoverageKey();
    
    String getQuickStaticAnalysisKey();
    
    String getStaticAnalysisTimeoutKey();
    
    void setHistogramLoggingEnabled( boolean flag );
    
    TestFileSubset getVerificationTestFiles();
    
    void setDefaultSignedness( boolean automatic, boolean unsigned );
    
    TestFileSubset getSimulationTestFiles();
    
    File getInstrumentedMexFile();
    
    void setInstrumentedMexFile( File instrumentedMexFile );
    
    boolean isModeAutomatic();
    
    boolean isModeManual();
    
    void setNumericConversionMode( NumericConversionMode conversionMode );
    
    NumericConversionMode getNumericConversionMode();
    
    Set<File> getEntryPoints();
    
    Set<File> getTestFiles();
    
    void addTestFile( File file );
    
    void removeTestFile( File file );
    
    void setTestFiles( Set<File> testFiles );
    
    File getDefaultTestFile();
    
    void setDefaultTestFile( File defaultTestFile  );
    
    int getDefaultFractionLength();
    
    void setDefaultFractionLength( int defaultFractionLength );
    
    int getDefaultWordLength();
    
    void setDefaultWordLength( int defaultWordLength );
    
    /**
     * User, computed and function-replacement data are each held as an XmlReader with its own
     * setter and getter.
     */
    void setUserFixedPointData( XmlReader userData );
    
    XmlReader getUserFixedPointData();
    
    void setComputedFixedPointData( XmlReader computedData );
    
    XmlReader getComputedFixedPointData();
    
    void setFunctionReplacements( XmlReader replacements );
    
    XmlReader getFunctionReplacements();
    
    /**
     * These four predicates each take a PropertyChangeEvent, such as one delivered to a listener
     * added through addPropertyChangeListener, and report whether it belongs to the named kind of
     * change.
     */
    boolean isAdvancedTypeProposalSetting( PropertyChangeEvent event );
    
    boolean isConversionModeChange( PropertyChangeEvent event );
    
    boolean isInstrumentedBuildChange( PropertyChangeEvent event );
    
    boolean isFimathChange( PropertyChangeEvent event );
    
    void setProposeFractionLengths( boolean value );
    
    boolean isProposingFractionLengths();
    
    boolean isUsingSimulationRanges();
    
    boolean isUsingDerivedRanges();
    
    double getSafetyMargin();
    
    void setSafetyMargin( double margin );
    
    String getGeneratedFileSuffix();
    
    void setGeneratedFileSuffix( String suffix );
    
    /**
     * Groups advanced parameters, and getCategorizedAdvancedSettings returns a list of Param for
     * each category. The constructor flag is true for ADVANCED and FIACCEL and false for FILE and
     * PLOTTING, and isBeforeFimath reads it back.
     */
    enum SettingsCategory {
        /** Advanced settings */
        ADVANCED( true ),
        /** Floating-point to fixed-point settings */
        FIACCEL( true ),
        /** Settings appearing after the other categories */
        FILE( false ),
        /** Settings relating to plotting */
        PLOTTING( false );
        private final String fResourceKey;
        private final boolean fBeforeFimath;
        SettingsCategory( boolean beforeFimath ) {
            // The resource key is built from the constant name, so FIACCEL gives
            // f2f.category.fiaccel; renaming a constant changes its key.
            fResourceKey = "f2f.category." + name().toLowerCase(); //$NON-NLS-1$
            fBeforeFimath = beforeFimath;
        }
        public String getResourceKey() {
            return fResourceKey;
        }
        public boolean isBeforeFimath() {
            return fBeforeFimath;
        }
    }
    
    /**
     * fileToReference and referenceToFile convert between a File and the string form used to refer
     * to it, and are declared as a pair.
     */
    String fileToReference( File file );
    
    File referenceToFile( String reference );
    
    String getFimath();
    
    String getDefaultFimath();
    
    void setFimath( String fimath );
    
    boolean isProposeContainerTypesEnabled();
    
    void setProposeContainerTypes( boolean enable );
    
    boolean isOptimizeWholeNumbersEnabled();
    
    void setOptimizeWholeNumbersEnabled( boolean enable );
    
    boolean isTransformLoopIndexVariablesEnabled();
    
    boolean isDefaultSignednessAutomatic();
    
    boolean isDefaultSignednessUnsigned();
    
    boolean isBuildFolderSpecified();
    
    void setEnableEfficiencyChecks(boolean enableEfficiencyChecks);
    
    boolean plotWithSDI();
    
    void setPlotWithSDI(boolean plotWithSDI);
    
    String getBuildPath();
    
    String getWorkingPath();
    
    String[] getSearchPaths();
    
    String getPlotFunction();
    
    void setPlotFunction( String plotFunction );
    
    boolean isEnableEfficiencyChecks();
    
    void setUsingSimulationRanges(boolean usingSimulationRanges);
    
    void setUsingDerivedRanges(boolean usingDerivedRanges);

    boolean isUseDesignRanges();
    
    Map<SettingsCategory, List<Param>> getCategorizedAdvancedSettings();
    
}
