package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.smf;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.io.File;

/**
 * Serializer used for Simulink Dependency Viewer export files (*.smf).
 * 
 *
 */
public class SimulinkManifestSerializer implements GraphSerializer {

    /**
     * Matches the "smf" extension; the description text comes from the dependency resources.
     */
    public FileExtensionFilter getFilter() {
        return new FileExtensionFilter(
                DependencyResources.getString("loadsave.smf.description"), 
                "smf", true);
    }

    public boolean canRead() {
        return true;
    }

    /**
     * Read-only format: createWriter returns null, so callers check canWrite first.
     */
    public boolean canWrite() {
        // TODO: Might be nice to support writing this format also..
        return false;
    }

    /**
     * The given file becomes the root used to resolve "projectroot" names.
     */
    public Reader createReader(File file) {
        return new SimulinkManifestReader(file);
    }

    public Writer createWriter(File file) {
        return null; // Unsupported
    }

}
