/*
 * Exposes fixed-point configuration properties as getters and setters that read and write straight
 * through to a FixedPointDataAdapter. Along the way it translates config-level encodings, such as
 * signedness strings, range-method strings and the test bench name, into adapter calls. Every
 * property change the adapter reports runs checkForChanges, which updates the tracking support so
 * listeners on this config can be notified. markCurrentStateAsDefault snapshots defaults from the
 * tracked properties, and dispose detaches this config from the adapter.
 */
package com.mathworks.toolbox.coder.fixedpoint.config;

import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract base class for a version of {@link FixPtConfig} that is bound to the data-io
 * adapter.
 */
public abstract class AbstractAdapterBoundConfig
    implements FixPtConfig
{
    /**
     * getProposeTypesUsing returns one of these three strings, and setProposeTypesUsing(String)
     * accepts them.
     */
    private static final String METHOD_BOTH = "BothSimulationAndDerivedRanges";
    private static final String METHOD_SIM  = "SimulationRanges";
    private static final String METHOD_DERIVE = "DerivedRanges";


    /**
     * Constructed with this config as its source; its update runs on each adapter change, and
     * listeners added to this config are held here.
     */
    private final PropertyChangeTrackingSupport fChangeAutoTrigger;
    private final PropertyChangeListener fConfigListener;
    private final FixedPointDataAdapter fData;

    /**
     * Set only while setProposeTypesUsing(String) runs, so a nested call made during the two
     * adapter setters returns at once instead of re-entering.
     */
    private volatile boolean fModifying; // Recursion guard

    /**
     * Creates a new base instance.
     * 
     * @param data The data adapter.
     */
    AbstractAdapterBoundConfig(FixedPointDataAdapter data)
    {
        fData = data;

        //
        // This is how we detect property changes that occur outside of this config. If such a
        // change is detected, listeners are notified.
        //
        fChangeAutoTrigger = new PropertyChangeTrackingSupport(this);
        fConfigListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                checkForChanges();
            }
        };
        // This registration stays in place until dispose, so the adapter keeps a reference to this
        // config until then.
        fData.addPropertyChangeListener(fConfigListener);
    }

    //
    // Default values
    //

    public void markCurrentStateAsDefault()
    {
        // Records the current value of every tracked property as its default.
        for (String prop : fChangeAutoTrigger.propertyNames())
            fChangeAutoTrigger.setDefaultValue(prop);
    }

    /**
     * Returns whatever the tracking support recorded, for example during
     * markCurrentStateAsDefault.
     */
    public Object getDefaultValue(String propertyName)
    {
        return fChangeAutoTrigger.getDefaultValue(propertyName);
    }

    //
    // Convenience methods for subclasses
    //

    final FixedPointDataAdapter getData()
    {
        return fData;
    }

    final void checkForChanges()
    {
        fChangeAutoTrigger.update();
    }

    /**
     * Lets subclasses announce changes they make themselves, alongside the changes detected
     * through checkForChanges.
     */
    final void fireChange(String property, Object oldVal, Object newVal)
    {
        fChangeAutoTrigger.firePropertyChange(property, oldVal, newVal);
    }

    //
    // Property change support
    //

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        fChangeAutoTrigger.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        fChangeAutoTrigger.removePropertyChangeListener(l);
    }

    //
    // Other API methods
    //

    public void dispose()
    {
        // After this call, adapter changes no longer reach this config's listeners; the listeners
        // added here are not removed.
        fData.removePropertyChangeListener(fConfigListener);
    }

    public boolean isPropertyMutable(String propertyName)
    {
        // Only CodingForHDL is reported as immutable, and any other name counts as mutable; a null
        // name throws NullPointerException.
        return !propertyName.equals("CodingForHDL");
    }

    //
    // Adaptable properties below
    //

    public int getDefaultFractionLength()
    {
        return fData.getDefaultFractionLength();
    }

    public void setDefaultFractionLength(int fracLength)
    {
        fData.setDefaultFractionLength(fracLength);
    }

    public String getDefaultSignedness()
    {
        // The string "[]" means automatic signedness; otherwise "0" means unsigned and "1" means
        // signed.
        String sign = "[]";
        if (!fData.isDefaultSignednessAutomatic())
            sign = fData.isDefaultSignednessUnsigned() ? "0" : "1";

        return sign;
    }

    public void setDefaultSignedness(String signedness)
    {
        boolean auto = false;
        boolean unsigned = false;
        // Any integer other than 0 means signed and not automatic, so "1" and "5" behave alike.
        // Text that does not parse, such as "[]" or null, sets auto and leaves unsigned false.
        try { unsigned = 0 == Integer.parseInt(signedness); }
        catch(NumberFormatException nfe) { auto = true; }

        fData.setDefaultSignedness(auto, unsigned);
    }

    public int getDefaultWordLength()
    {
        return fData.getDefaultWordLength();
    }

    public void setDefaultWordLength(int wordLength)
    {
        fData.setDefaultWordLength(wordLength);
    }

    public boolean isDetectFixptOverflows()
    {
        return fData.isOverflowDetectionEnabled();
    }

    public void setDetectFixptOverflows(boolean detectOverflows)
    {
        fData.setOverflowDetectionEnabled(detectOverflows);
    }

    public String getfimath()
    {
        return fData.getFimath();
    }

    public void setfimath(String fimath)
    {
        fData.setFimath(fimath);
    }

    public String getFixPtFileNameSuffix()
    {
        return fData.getGeneratedFileSuffix();
    }

    public void setFixPtFileNameSuffix(String suffix)
    {
        fData.setGeneratedFileSuffix(suffix);
    }

    public boolean isHighlightPotentialDataTypeIssues()
    {
        return fData.isEnableEfficiencyChecks();
    }

    public void setHighlightPotentialDataTypeIssues(boolean enabled)
    {
        fData.setEnableEfficiencyChecks(enabled);
    }

    public boolean isLogIOForComparisonPlotting()
    {
        return fData.isVerificationLoggingEnabled();
    }

    public void setLogIOForComparisonPlotting(boolean enableLogging)
    {
        fData.setVerificationLoggingEnabled(enableLogging);
    }

    public boolean isOptimizeWholeNumber()
    {
        return fData.isOptimizeWholeNumbersEnabled();
    }

    public void setOptimizeWholeNumber(boolean enabled)
    {
        fData.setOptimizeWholeNumbersEnabled(enabled);
    }

    public String getPlotFunction()
    {
        return fData.getPlotFunction();
    }

    public void setPlotFunction(String plotFcn)
    {
        fData.setPlotFunction(plotFcn);
    }

    public boolean isPlotWithSimulationDataInspector()
    {
        return fData.plotWithSDI();
    }

    public void setPlotWithSimulationDataInspector(boolean sdi)
    {
        fData.setPlotWithSDI(sdi);
    }

    public boolean isProposeFractionLengthsForDefaultWordLength()
    {
        return fData.isProposingFractionLengths();
    }

    public void setProposeFractionLengthsForDefaultWordLength(boolean propose)
    {
        fData.setProposeFractionLengths(propose);
    }

    public boolean isProposeTargetContainerTypes()
    {
        return fData.isProposeContainerTypesEnabled();
    }

    public void setProposeTargetContainerTypes(boolean enable)
    {
        fData.setProposeContainerTypes(enable);
    }

    public boolean isProposeWordLengthsForDefaultFractionLength()
    {
        // Both proposal modes share one adapter flag, so each is the inverse of the other;
        // enabling word-length proposal disables fraction-length proposal.
        return !isProposeFractionLengthsForDefaultWordLength();
    }

    public void setProposeWordLengthsForDefaultFractionLength(boolean propose)
    {
        setProposeFractionLengthsForDefaultWordLength(!propose);
    }

    public int getSafetyMargin()
    {
        // The (int) cast narrows the adapter's safety margin to fit this integer API.
        return (int) fData.getSafetyMargin();
    }

    public void setSafetyMargin(int margin)
    {
        fData.setSafetyMargin(margin);
    }

    public boolean isStaticAnalysisQuickMode()
    {
        return fData.isStaticAnalysisLimitedToGlobalRanges();
    }

    public void setStaticAnalysisQuickMode(boolean enabled)
    {
        // Writes through the adapter's configuration under the adapter-supplied key rather than
        // through a dedicated adapter setter.
        fData.getConfiguration().setParamAsBoolean(fData.getStaticAnalysisLimitedToGlobalRangesKey(),
                                                   enabled);
    }

    public int getStaticAnalysisTimeoutMinutes()
    {
        return (int) fData.getStaticAnalysisTimeoutMinutes();
    }

    public void setStaticAnalysisTimeoutMinutes(int timeoutMinutes)
    {
        // Stored as the string form of a double, so 10 becomes "10.0"; the getter casts the
        // adapter's value back to int.
        fData.getConfiguration().setParamAsString(fData.getStaticAnalysisTimeoutKey(),
                                                  Double.toString(timeoutMinutes));
    }

    public String getTestBenchName()
    {
        File file = fData.getDefaultTestFile();
        // Returns only the file name, without its directory, or an empty string when the adapter
        // has no default test file.
        return file != null ? file.getName() : "";
    }

    public void setTestBenchName(String testFileName)
    {
        // There can be only one.
        Set<File> oldFiles = fData.getTestFiles();
        // Iterates over a copy so that removeTestFile can change the adapter's set while the loop
        // runs.
        for (File oldFile : new HashSet<File>(oldFiles))
            fData.removeTestFile(oldFile);

        // A null name just clears the test files. Otherwise the name resolves against the current
        // directory, so after setting "tb.m" the getter returns "tb.m".
        if (testFileName != null)
            fData.addTestFile(new File(Utilities.getCurrentDirectory(), testFileName));
    }

    public void setProposeTypesUsing(String method)
    {
        if (fModifying)
            return;
        
        fModifying = true;
        
        boolean useSim = true;
        boolean useDervied = true;
        
        try
        {
            // Any other string, including METHOD_BOTH or an unknown value, leaves both sources
            // enabled; a null method throws, and finally still clears the guard.
            if(method.equals(METHOD_SIM))
                useDervied = false;
            else if(method.equals(METHOD_DERIVE))
                useSim = false;
            
            fData.setUsingSimulationRanges(useSim);
            fData.setUsingDerivedRanges(useDervied);
        }
        finally
        {
            fModifying = false;
        }
    }
    
    private void setProposeTypesUsing(Boolean fireSim, Boolean fireDerived)
    {
        // Exactly one side is expected to be given; the missing side keeps the adapter's current
        // value.
        assert (fireSim == null || fireDerived == null);
        
        boolean useSim = fireSim != null ? fireSim : isComputeSimulationRanges();
        boolean useDerived = fireDerived != null ? fireDerived : isComputeDerivedRanges();
        
        // For example, setComputeSimulationRanges(false) while derived ranges are on gives
        // METHOD_DERIVE. Turning both off also ends in METHOD_DERIVE, so derived ranges stay
        // enabled.
        String proposeWhat = "";
        if(useDerived && useSim)
            proposeWhat = METHOD_BOTH;
        else if(useSim)
            proposeWhat = METHOD_SIM;
        else
            proposeWhat = METHOD_DERIVE;
        
        setProposeTypesUsing(proposeWhat);
    }

    public String getProposeTypesUsing()
    {
        String proposeWhat = "";
        
        // Derived ranges are checked first, so both sources on gives METHOD_BOTH, and neither on
        // is reported as METHOD_DERIVE.
        if(fData.isUsingDerivedRanges() && fData.isUsingSimulationRanges())
            proposeWhat = METHOD_BOTH;
        else if(fData.isUsingSimulationRanges())
            proposeWhat = METHOD_SIM;
        else
            proposeWhat = METHOD_DERIVE;
        
        return proposeWhat;
    }
    
    public boolean isComputeSimulationRanges()
    {
        return fData.isUsingSimulationRanges();
    }

    @AdaptableProperty("dialog.fixedPointConfig.settings.computeSimulationRanges.name")
    public void setComputeSimulationRanges(boolean compute)
    {
        // Routed through the combined setter so that the simulation and derived flags are always
        // written together to the adapter.
        setProposeTypesUsing(compute, null);
    }
    
    public boolean isComputeDerivedRanges()
    {
        return fData.isUsingDerivedRanges();
    }

    @AdaptableProperty("dialog.fixedPointConfig.settings.computeDerivedRanges.name")
    public void setComputeDerivedRanges(boolean compute)
    {
        // The same path as setComputeSimulationRanges, with the derived side given and the
        // simulation side read from the adapter.
        setProposeTypesUsing(null, compute);
    }
    
    public boolean isComputeCodeCoverage()
    {
        return fData.isCoverageEnabled();
    }

    @AdaptableProperty("dialog.fixedPointConfig.settings.computeCodeCoverage.name")
    public void setComputeCodeCoverage(boolean compute)
    {
        fData.setCoverageEnabled(compute);
    }
}
