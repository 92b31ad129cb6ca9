/*
 * Enumerates the code-generation workflows the app offers. Each constant is bound to a license
 * feature id, a help map path, resource-derived labels, an optional parent workflow and an
 * optional factory for its app facet. Labels and the objective string are looked up once, in the
 * constructor, from resource keys built from the lower-cased constant name. License state is
 * queried on the MATLAB thread: runLicenseChecksSynchronously rebuilds a shared set under a lock,
 * runLicenseChecksAsync routes work to that thread, and the getSupportedArtifacts overloads filter
 * the result and either hand it to a continuation or block on a latch. checkout separately checks
 * out one feature and reports the outcome to a continuation, optionally showing an error dialog on
 * failure.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.gpucoder.GpuCoderAppFacet;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacetImpl;
import com.mathworks.toolbox.coder.wfa.fixedpoint.NoFixedPointAppFacet;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum GenericArtifact {

    /**
     * HDL has no help map path. MLFB_FIXED_POINT uses the no-argument constructor, so it has no
     * license id, license name or help path, and its checkout always reports success.
     */
    C("MATLAB_Coder", "wfa.licenseName.c", "coder/helptargets.map"),
    /**
     * GPU names C as its parent, so GPU.is(C) holds. Its facet factory ignores the license flag
     * and always builds a GpuCoderAppFacet.
     */
    GPU("GPU_Coder", "wfa.licenseName.gpu", "gpucoder/helptargets.map",
        C, new Converter<Boolean, CoderAppFacet>() {
        @Override public CoderAppFacet convert(Boolean availableLicense) {
            return new GpuCoderAppFacet();
        }
    }),
    HDL("Simulink_HDL_Coder", "wfa.licenseName.hdl", null),
    /**
     * The fixed-point facet depends on the flag: true yields FixedPointAppFacetImpl and false
     * yields NoFixedPointAppFacet. No parent is given.
     */
    FIXED_POINT("Fixed_Point_Toolbox", "wfa.licenseName.fixedpoint",
                "fixedpoint/fixedpoint.map", null,
                new Converter<Boolean, CoderAppFacet>() {
                    @Override public CoderAppFacet convert(Boolean availableLicense) {
                        return availableLicense ? new FixedPointAppFacetImpl() : new NoFixedPointAppFacet();
                    }
                }),
    MLFB_FIXED_POINT();

    /**
     * Lock guarding sLicensedArtifacts for every thread that runs the license checks.
     */
    private static final Object MUTEX = new Object();
    /**
     * While this is false, every license query rebuilds sLicensedArtifacts from fresh checks
     * instead of reusing the previous result.
     */
    private static final boolean CACHE_LICENSE_STATE = false;

    /**
     * Configuration parameter whose string value fromConfiguration matches against
     * getObjectiveString().
     */
    public final static String OBJECTIVE_PARAM_KEY = "param.objective";

    private final String fLabel;
    private final String fProductLabel;
    private final String fObjective;
    private final String fProjectLabel;
    private final String fWorkflowDescription;
    private final String fHelpMapFilePath;
    private final GenericArtifact fParentArtifact;
    private final String fLicenseName;
    private final String fLicenseId;
    private final Converter<Boolean, CoderAppFacet> fFacetFactory;

    /**
     * Shared result of the last license check. It is reused as one mutable set and is only read or
     * changed while MUTEX is held; callers receive copies.
     */
    private static Set<GenericArtifact> sLicensedArtifacts;

    GenericArtifact() {
        this(null, null, null);
    }

    GenericArtifact(@Nullable String licenseId, @Nullable String licenseNameKey, @Nullable String helpMapFilePath) {
        this(licenseId, licenseNameKey, helpMapFilePath, null, null);
    }

    GenericArtifact(@Nullable String licenseId, @Nullable String licenseNameKey, @Nullable String helpMapFilePath,
                    @Nullable GenericArtifact parentArtifact, @Nullable Converter<Boolean, CoderAppFacet> factory) {
        fHelpMapFilePath = helpMapFilePath;
        fParentArtifact = parentArtifact;
        fFacetFactory = factory;
        fLicenseId = licenseId;
        // Resolved to display text here; it stays null for constants built without a name key.
        fLicenseName = licenseNameKey != null ? CoderResources.getString(licenseNameKey) : null;
        // Each resource key is the given prefix plus the filtered constant name, e.g. wfa.title
        // for FIXED_POINT becomes wfa.title.fixedpoint. name() is usable here because the Enum
        // base constructor has already run.
        fLabel = stringFromName("wfa.genericArtifact");
        fProductLabel = stringFromName("wfa.title");
        fProjectLabel = stringFromName("wfa.projectLabel");
        fWorkflowDescription = stringFromName("wfa.workflowDescription");
        // For example, MLFB_FIXED_POINT gives option.objective.mlfbfixedpoint, which is the value
        // toGenericArifact compares against.
        fObjective = "option.objective." + filterName();
    }

    /**
     * Returns null for constants without a factory (C, HDL, MLFB_FIXED_POINT). Only factories that
     * read the flag are affected by it.
     */
    @Nullable CoderAppFacet createNewAppFacet(boolean availableLicense) {
        return fFacetFactory != null ? fFacetFactory.convert(availableLicense) : null;
    }

    /**
     * @return Objective identifier of this artifact, as stored in configurations.
     */
    @NotNull public String getObjectiveString() {
        return fObjective;
    }

    /**
     * @return Human-readable label used in the project interface to describe the workflow.
     */
    @NotNull public String getProjectLabel() {
        return fProjectLabel;
    }

    /**
     * @return A human-readable description of the workflow, tailored to a some objective.
     */
    @NotNull public String getWorkflowDescription() {
        return fWorkflowDescription;
    }

    /**
     * @return Path within documentation directory to the help map file.
     * @see #getLicenseId()
     */
    @Nullable public String getHelpMapFilePath() {
        return fHelpMapFilePath;
    }

    /** License feature name used in the check out.
     * @see #getHelpMapFilePath()
     */
    @Nullable public String getLicenseId() {
        return fLicenseId;
    }

    @Nullable public String getLicenseName() {
        return fLicenseName;
    }

    public boolean is(@NotNull GenericArtifact genericArtifact) {
        // True only for the artifact itself or its direct parent. The check goes up one level and
        // is not symmetric, so C.is(GPU) is false.
        return this == genericArtifact || fParentArtifact == genericArtifact;
    }

    @Nullable public GenericArtifact getParentArtifact() {
        return fParentArtifact;
    }

    /**
     * @see #getProductLabel()
     * @see #getProjectLabel()
     * @see #getWorkflowDescription()
     */
    private String stringFromName(String label) {
        return CoderResources.getString(label + '.' + filterName());
    }

    /**
     * Underscores are filtered out and all characters are in low case.
     */
    private String filterName() {
        // Locale.ENGLISH keeps the lower-casing independent of the default locale, so resource
        // keys stay stable; e.g. MLFB_FIXED_POINT becomes mlfbfixedpoint.
        return name().toLowerCase(Locale.ENGLISH).replaceAll("_", "");
    }

    /**
     * @return The artifact is the provided or its parent.
     */
    public static boolean is(@Nullable GenericArtifact genericArtifact,
                             @NotNull GenericArtifact possibleArtifact) {
        // A null artifact yields false rather than throwing.
        return genericArtifact != null && genericArtifact.is(possibleArtifact);
    }

    /**
     * @return The artifact from the provided configuration or null if not found.
     */
    @Nullable public static GenericArtifact fromConfiguration(@NotNull Configuration config) {
        return toGenericArifact(config.getParamAsString(OBJECTIVE_PARAM_KEY));
    }

    /**
     * @return The artifact corresponding to the provided objective or null if not found.
     */
    @Nullable public static GenericArtifact toGenericArifact(@NotNull String objectiveName) {
        // Scans every constant with an exact, case-sensitive comparison; if nothing matches, the
        // result is null.
        for (GenericArtifact artifact : values()) {
            if (objectiveName.equals(artifact.getObjectiveString())) {
                return artifact;
            }
        }
        return null;
    }

    /**
     * Use in case of ambiguity to set a default.
     */
    @NotNull public Artifact getDefaultSpecificArtifact() {
        // HDL defaults to GENERIC_ASIC_FPGA, and every other constant falls back to MEX_FILE.
        return this == HDL ? Artifact.GENERIC_ASIC_FPGA : Artifact.MEX_FILE;
    }

    @NotNull public Set<Artifact> getArtifacts() {
        // Each call builds a new EnumSet, so callers may modify it. C and GPU offer the same five
        // artifacts.
        switch (this) {
            case C: return EnumSet.of(Artifact.C_CODE, Artifact.STATIC_LIBRARY, Artifact.SHARED_LIBRARY,
                                      Artifact.EXECUTABLE, Artifact.MEX_FILE);
            case HDL: return EnumSet.of(Artifact.GENERIC_ASIC_FPGA, Artifact.FPGA_TURNKEY, Artifact.IP_CORE_LIBRARY);
            case GPU: return EnumSet.of(Artifact.C_CODE, Artifact.STATIC_LIBRARY, Artifact.SHARED_LIBRARY,
                            Artifact.EXECUTABLE, Artifact.MEX_FILE);
            case FIXED_POINT: return EnumSet.of(Artifact.MEX_FILE);
            case MLFB_FIXED_POINT: return EnumSet.of(Artifact.MATLAB_FUNCTION_BLOCK);
            // Reached only if a constant is added without its own case here.
            default:
                throw new IllegalStateException("Unsupported Artifact: " + this);
        }
    }

    /**
     * Returns the resolved generic-artifact label, so UI lists show display text instead of the
     * constant name.
     */
    @Override public String toString() { return fLabel; }

    @NotNull public String getProductLabel() {
        return fProductLabel;
    }


    /**
     * Checks out this artifact's license feature and passes the outcome to the continuation, which
     * may be null. On the MATLAB thread the continuation runs before this returns; on other
     * threads it runs whenever the asynchronous license call invokes its callback.
     */
    public void checkout(@Nullable ParameterRunnable<Boolean> continuation,
                         boolean displayDialogResult) {

        final ParameterRunnable<Boolean> lContinuation;
        // With dialogs enabled, the continuation is wrapped. A failed check first queues an error
        // dialog on the event dispatch thread, naming the product label and license name, and the
        // caller's continuation still receives the result.
        if (displayDialogResult) {
            lContinuation = new ParameterRunnable<Boolean>() {
                @Override public void run(final Boolean licenseResult) {
                    if (!licenseResult) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override public void run() {
                                final MLDesktop desktop = MLDesktop.getInstanceNoCreate();
                                // When no desktop instance is returned, the dialog is shown with a
                                // null parent.
                                final Frame parent = desktop != null ? desktop.getMainFrame() : null;
                                MJOptionPane.showMessageDialog(parent,
                                        MessageFormat.format(CoderResources.getString("wfa.nolicense.message"), getProductLabel(), getLicenseName()),
                                        CoderResources.getString("wfa.nolicense.title"), MJOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                    if (continuation != null) {
                        continuation.run(licenseResult);
                    }
                }
            };
        }
        else {
            lContinuation = continuation;
        }
        // Constants without a license id, such as MLFB_FIXED_POINT, succeed at once without
        // calling MATLAB.
        if (getLicenseId() == null) {
            if (lContinuation != null) {
                lContinuation.run(true); // No license id means no license is required
            }
        }
        else if (NativeMatlab.nativeIsMatlabThread()) {
            boolean result = false;
            try {
                // On the MATLAB thread the license function is evaluated directly, and this call
                // blocks until it returns.
                Object returns = Matlab.mtFeval("license", new Object[]{"checkout", getLicenseId()}, 1);
                // The function returns a numeric array; only a first element equal to 1 counts as
                // a successful checkout.
                result = ((double[])returns)[0] == 1;
            }
            catch (Exception x) {
                // Any failure of the call or of the cast is reported as "no license" rather than
                // thrown.
                result = false;
            }
            if (lContinuation != null) {
                lContinuation.run(result);
            }
        }
        else {
            // Off the MATLAB thread the same license call is handed to CodeGenerationUtils. The
            // continuation then runs from its callback, using the same first-element test.
            CodeGenerationUtils.runFunctionWithSingleOutput("license", new ParameterRunnable<Object>() {
                @Override
                public void run(Object returns) {
                    if (lContinuation != null) {
                        lContinuation.run(((double[])returns)[0] == 1);
                    }
                }
            }, "checkout", getLicenseId());
        }
    }


    /**
     * These three helpers block until the check finishes. They pass false, so C is not dropped by
     * the unified-UI filter.
     */
    public static boolean isFixedPointLicensed() {
        return getSupportedArtifacts(false).contains(GenericArtifact.FIXED_POINT);
    }

    public static boolean isMatlabCoderLicensed() {
        return getSupportedArtifacts(false).contains(GenericArtifact.C);
    }

    public static boolean isHDLCoderLicensed() {
        return getSupportedArtifacts(false).contains(GenericArtifact.HDL);
    }

    /**
     * @see #getSupportedArtifacts(ParameterRunnable, boolean)
     */
    public static void getSupportedArtifacts(final @NotNull ParameterRunnable<EnumSet<GenericArtifact>> continuation) {
        getSupportedArtifacts(continuation, true);
    }

    /**
     * @param continuation    Receives enumset of {@code GenericArtifact}s that are licensed.
     * @param isFilterByUnifiedUI    Whether to filter out the C/C++ artifact based on unified UI.
     */
    public static void getSupportedArtifacts(final @NotNull ParameterRunnable<EnumSet<GenericArtifact>> continuation,
                                             final boolean isFilterByUnifiedUI) {

        // Result set handed to the continuation; it is filled only after the checks finish.
        final EnumSet<GenericArtifact> addHere = EnumSet.noneOf(GenericArtifact.class);

        // The predicate is built here on the calling thread but evaluated later, when the checks
        // complete.
        final Predicate<GenericArtifact> filterPredicate = isFilterByUnifiedUI ? createUnifiedUIFilter() : null;

        runLicenseChecksAsync(new ParameterRunnable<EnumSet<GenericArtifact>>() {
            @Override public void run(EnumSet<GenericArtifact> foundArtifacts) {
                filterInto(foundArtifacts, addHere, filterPredicate);
                continuation.run(addHere);
            }
        });
    }


    private static void filterInto(Set<GenericArtifact> set,
                                   Set<GenericArtifact> addHere,
                                   Predicate<GenericArtifact> filterPredicate) {

        // Without a predicate, every artifact found is kept.
        if (filterPredicate == null) {
            addHere.addAll(set);
        }
        else {
            for(GenericArtifact genericArtifact : set) {
                if (filterPredicate.accept(genericArtifact)) {
                    addHere.add(genericArtifact);
                }
            }
        }
    }


    /**
     * @see #getSupportedArtifacts(ParameterRunnable, boolean)
     */
    private static Predicate<GenericArtifact> createUnifiedUIFilter() {
        return new Predicate<GenericArtifact>() {
            public boolean accept(GenericArtifact genericArtifact) {
                // Only C is ever rejected, and only when CoderApp reports that the unified UI is
                // not used for C; all other constants pass.
                if (genericArtifact == C && !CoderApp.isUsingUnifiedUIForC()) {
                    return false;
                }
            	return true;
            }
        };
    }


    /**
     * Synchronously return who's licensed.
     *
     * @see #getSupportedArtifacts(ParameterRunnable, boolean)
     */
    @NotNull public static Set<GenericArtifact> getSupportedArtifacts(final boolean isFilterByUnifiedUI) {

        // The latch lets this thread wait until the continuation fires. When the checks run inline
        // on the MATLAB thread, the latch is already released before await is reached.
        final CountDownLatch latch = new CountDownLatch(1);

        final Holder<Set<GenericArtifact>> holder = new Holder<Set<GenericArtifact>>();

        GenericArtifact.getSupportedArtifacts(new ParameterRunnable<EnumSet<GenericArtifact>>() {
            @Override public void run(EnumSet<GenericArtifact> genericArtifacts) {
                holder.set(genericArtifacts);
                latch.countDown();
            }
        }, isFilterByUnifiedUI);

        try {
            latch.await();
        }
        catch (InterruptedException e) {
            // An interrupt while waiting is rethrown as an unchecked IllegalStateException
            // wrapping it.
            throw new IllegalStateException(e);
        }

        return holder.get();
    }


    private static void runLicenseChecksAsync(@NotNull final ParameterRunnable<EnumSet<GenericArtifact>> continuation) {

        // On the MATLAB thread the checks run inline. Elsewhere they are queued with
        // Matlab.whenMatlabReady, since runLicenseChecksSynchronously is meant for that thread
        // only.
        if (NativeMatlab.nativeIsMatlabThread()) {
            continuation.run(runLicenseChecksSynchronously());
        }
        else {
            Matlab.whenMatlabReady(new Runnable() {
                @Override
                public void run() {
                    continuation.run(runLicenseChecksSynchronously());
                }
            });
        }
    }

    /**
     * MATLAB only.
     */
    @NotNull private static EnumSet<GenericArtifact> runLicenseChecksSynchronously() {

        synchronized (MUTEX) {
            // With caching disabled, this branch runs on every call, and the set is cleared and
            // refilled in place rather than replaced.
            if (!CACHE_LICENSE_STATE || sLicensedArtifacts == null) {

                if (sLicensedArtifacts != null) {
                    sLicensedArtifacts.clear();
                }
                else {
                    sLicensedArtifacts = EnumSet.noneOf(GenericArtifact.class);
                }

                // Each check passes a license feature name and a toolbox path. MLFB_FIXED_POINT is
                // never checked, so it never appears in the result.
                if (ProjectManager.checkLicenseMT("MATLAB_Coder", "toolbox/coder/matlabcoder/Contents.m")) {
                    sLicensedArtifacts.add(GenericArtifact.C);
                }

                if (ProjectManager.checkLicenseMT("Simulink_HDL_Coder", "toolbox/hdlcoder/matlabhdlcoder")) {
                    sLicensedArtifacts.add(GenericArtifact.HDL);
                }

                if (ProjectManager.checkLicenseMT("Fixed_Point_Toolbox", "toolbox/fixedpoint/fixedpoint/Contents.m")) {
                    sLicensedArtifacts.add(GenericArtifact.FIXED_POINT);
                }

                if (ProjectManager.checkLicenseMT("GPU_Coder", "toolbox/gpucoder")) {
                    sLicensedArtifacts.add(GenericArtifact.GPU);
                }
            }

            // A copy is returned so callers never share the cached set, which later calls clear
            // and refill.
            return EnumSet.copyOf(sLicensedArtifacts);
        }
    }
}
