package com.mathworks.toolbox.coder.app;

import com.mathworks.project.api.XmlReader;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapter between a {@link TestHarness} and its host.
 */
public abstract class TestHarnessAdapter {
    
    /**
     * Adapter method called by the test harness when a run found no types.
     * @param message description of why no types were found
     */
    public void noTypesFound(final String message) {}


    /**
     * Adapter method called by the test harness when it cannot create a test wrapper file in
     * order to run the test bench.
     */
    public abstract void wrapperCreationFailed();

    /**
     * Adapter method called by {@link TestHarness} to update the toolstrip types widget with the
     * given map of types.
     *
     * @param types Map of entry-point files to readers of their parameter types.
     * @return The {@code File}s of the entry points whose updates were permitted (which will
     *   be empty if none).
     */
    @NotNull
    public Set<File> updateTypesWidget(Map<File, XmlReader> types) {
        // An empty set means applyResult stores no types in the model.
        return Collections.emptySet();
    }

    /**
     * Adapter method called by the test harness when the harness encounters an error.
     *
     * @param message Error description (may be {@code null})
     */
    public abstract void testFailed(@Nullable String message);
    
    /**
     * Adapter method called by the test harness to obtain the MEX 
     * function name to use when running in compiled mode. 
     * By default this is the app model's compiled artifact name.
     * 
     * Subclasses may override to provide an alternate unique MEX name. 
     *  
     * @param appModel the app model using the test bench.
     * @return the MEX function name 
     */
    public String getMexFunctionName(CoderAppModel appModel) {
        // This name is used only for compiled runs, where it is set on the test bench config.
        return appModel.getCompiledArtifactName();
    }
    
    /**
     * Adapter method called by the test harness when the test bench file has produced output.
     * 
     * @param log the log to set
     */
    public void setOutputLogText(String log) {
        // NOP
    }
}
