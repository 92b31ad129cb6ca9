/*
 * Stands in for the fixed-point facet when no fixed-point conversion is available. It reports
 * conversion as disabled, not built and not successful, and returns no conversion model, view or
 * data adapter. It passes file names and files back unchanged and ignores every setter, listener
 * and lifecycle call. Its only configuration is the attribute map it hands to the superclass along
 * with the fixed-point artifact.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoFixedPointAppFacet extends FixedPointAppFacet {
    /**
     * Shared by all instances; the static block fills it with the two supported capabilities
     * before any constructor passes it to the superclass.
     */
    private final static Map<FacetAttribute, Object> ATTRIBUTES = new EnumMap<FacetAttribute, Object>(FacetAttribute.class);

    static {
        ATTRIBUTES.put(FacetAttribute.SUPPORTS_GLOBALS,             true);
        ATTRIBUTES.put(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS,true);
    }

    public NoFixedPointAppFacet() {
        super(GenericArtifact.FIXED_POINT, ATTRIBUTES);
    }

    @Override
    public void forceFixedPointInitialization() {

    }

    @Override
    public String generateFixedPointFilename(String baseFixedPointFilename) {
        // No rename is applied, so the base name comes back as given and no separate fixed-point
        // file name is derived.
        return baseFixedPointFilename;
    }

    @Override
    public ConversionModel getConversionModel() {
        // Returns null because there is no conversion model; getBoundView and getDataAdapter
        // likewise return null.
        return null;
    }

    @Override
    public boolean isInitiallyBuilt() {
        return false;
    }

    @Override
    public void setInitiallyBuilt(boolean isInitiallyBuilt) {

    }

    @Override
    void setConversionSuccessful(boolean isConversionSuccessful) {

    }

    @Override
    public boolean isConversionSuccessful() {
        return false;
    }

    @Override
    public boolean isConversionEnabled() {
        // The setters store nothing, so conversion always reads as disabled, never built and never
        // successful, whatever values were set.
        return false;
    }

    @Override
    public void runSimulationInCheckForIssues(TestHarness.TestBenchContext context, @Nullable String harnessName,
                                              TabbedOutputContext outputContext, CodeCoverageModel coverageModelResults,
                                              ParameterRunnable<Boolean> simulationCallback, boolean isInCheck) {

    }

    @Override
    public void setConversionEnabled(boolean enabled) {
    }

    @Override
    boolean isAutomaticallyFireInitialBuild() {
        return false;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public File findFixPointPeer(File fileOrDir) {
        // A file or directory is its own peer here, so a lookup for a fixed-point counterpart
        // resolves to the input itself.
        return fileOrDir;
    }

    @Override
    void bind(FixedPointView newBoundView) {

    }

    @Override
    public @Nullable FixedPointView getBoundView() {
        return null;
    }

    @Override
    public @Nullable FixedPointDataAdapter getDataAdapter() {
        return null;
    }

    @Override
    void setFixedPointOutput(@Nullable Set<File> doublePeerFixedPointOutput) {

    }

    @Override
    void viewActivated() {

    }

    @Override
    void viewDeactivated() {

    }

    @Override
    public @NotNull String getSerializedPartialProject() {
        // Returns an empty string rather than null, which keeps the @NotNull contract when there
        // is no partial project to serialize.
        return "";
    }

    @Override
    public void addFixedPointParamListener(PropertyChangeListener listener) {

    }

    @Override
    public void removeFixedPointParamListener(PropertyChangeListener listener) {

    }

}
