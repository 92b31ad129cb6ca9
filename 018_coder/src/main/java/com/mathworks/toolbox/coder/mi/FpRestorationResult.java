package com.mathworks.toolbox.coder.mi;

import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the output data for fixed-point restoration operations, if
 * any. This helper class may be used to introspect on fixed-point data returned
 * from MATLAB without needing to understand the structure of these MATLAB data
 * objects.
 *
 * <p>Instances of this class should be treated as read-only.</p>
 */
public final class FpRestorationResult
{
    //
    // Data API members.
    //

    private final Object fMexBuildData;
    private final Object[] fSimulationData;
    private final Object fDerivedRangeData;
    private final Object fConversionData;
    private final Object[] fVerificationData;
    private final Object[] fCheckIssuesData;

    private final String fSimulationLog;
    private final String fDerivedRangeLog;
    private final String fConversionLog;
    private final String fVerificationLog;
    private final String fCheckIssuesLog;

    private final boolean fRestored;

    //
    // Constructors and initializers.
    //

    public FpRestorationResult(@Nullable final Object results)
    {
        // A null argument gives an empty field map, so every getter returns null and isRestored
        // reports false.
        final Map<String, ?> fields = (results != null) ? CodeGenerationUtils.mapStruct(results, 0) : Collections.<String, Object>emptyMap();

        fMexBuildData = fields.get("MexBuildOutput");
        // The array-valued outputs are cast directly, so a field that is present but not an
        // Object[] throws ClassCastException here.
        fSimulationData = (Object[]) fields.get("SimulationOutput");
        fDerivedRangeData = fields.get("DerivedRangeAnalysisOutput");
        fConversionData = fields.get("ConversionOutput");
        fVerificationData = (Object[]) fields.get("VerificationOutput");
        fCheckIssuesData = (Object[]) fields.get("CheckForIssuesOutput");

        // This only records that a result object was supplied. It does not mean any output field
        // was found.
        fRestored = results != null;

        // Logs holds five entries in a fixed order: simulation, derived range, conversion,
        // verification, then check for issues.
        final Object[] logs = (Object[]) fields.get("Logs");
        if (logs != null) {
            // With assertions disabled, a shorter array throws ArrayIndexOutOfBoundsException
            // below. A null entry throws NullPointerException on toString.
            assert logs.length == 5;
            fSimulationLog = logs[0].toString();
            fDerivedRangeLog = logs[1].toString();
            fConversionLog = logs[2].toString();
            fVerificationLog = logs[3].toString();
            fCheckIssuesLog = logs[4].toString();
        } else {
            // Without a Logs field every log getter returns null, even when other output fields
            // are present.
            fSimulationLog = null;
            fDerivedRangeLog = null;
            fConversionLog = null;
            fVerificationLog = null;
            fCheckIssuesLog = null;
        }
    }

    //
    // Data API methods.
    //

    /**
     * Returns raw MATLAB information about the MEX file built during a
     * fixed-point restoration, if any.
     * @return the raw MATLAB MEX file build output
     */
    @Nullable
    public Object getMexBuildData()
    {
        return fMexBuildData;
    }

    /**
     * Returns an array of objects containing raw MATLAB information about the
     * simulation operations, if any.
     * @return raw MATLAB simulation output
     */
    @Nullable
    public Object[] getSimulationData()
    {
        // The stored array is returned as is, so callers share it with this object and must not
        // modify it.
        return fSimulationData;
    }

    /**
     * Returns raw MATLAB information about the derived range analysis
     * operation, if any.
     * @return raw MATLAB derived range analysis information, if any
     */
    @Nullable
    public Object getDerivedRangeData()
    {
        return fDerivedRangeData;
    }

    /**
     * Returns raw MATLAB information about the fixed-point conversion
     * operation, if any.
     * @return raw MATLAB conversion output
     */
    @Nullable
    public Object getConversionData()
    {
        return fConversionData;
    }

    /**
     * Returns an array of objects containing raw MATLAB information about the
     * fixed-point verification operations, if any.
     * @return raw MATLAB fixed-point verification output
     */
    @Nullable
    public Object[] getVerificationData()
    {
        return fVerificationData;
    }

    /**
     * Returns an array of objects containing raw MATLAB information about the
     * fixed-point check for overflows operations, if any.
     * @return raw MATLAB fixed-point check for overflows output
     */
    @Nullable
    public Object[] getCheckIssuesData()
    {
        return fCheckIssuesData;
    }

    /**
     * Returns the simulation log, if any.
     * @return simulation log
     */
    @Nullable
    public String getSimulationLog()
    {
        return fSimulationLog;
    }

    /**
     * Returns the derived range analysis log, if any.
     * @return derived range analysis log
     */
    @Nullable
    public String getDerivedRangeLog()
    {
        return fDerivedRangeLog;
    }

    /**
     * Returns the fixed-point conversion log, if any.
     * @return conversion log
     */
    @Nullable
    public String getConversionLog()
    {
        return fConversionLog;
    }

    /**
     * Returns the fixed-point verification log, if any.
     * @return verification log
     */
    @Nullable
    public String getVerificationLog()
    {
        return fVerificationLog;
    }

    /**
     * Returns the fixed-point check for overflows log, if any.
     * @return check for overflows log
     */
    @Nullable
    public String getCheckIssuesLog()
    {
        return fCheckIssuesLog;
    }

    /**
     * Returns whether or not a previous fixed-point session was successfully
     * restored.
     * @return {@code true} if a previous fixed-point session was restored
     */
    public boolean isRestored()
    {
        return fRestored;
    }
}
