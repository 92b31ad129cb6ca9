/*
 * Puts the GraphML format into the serializer registry. It reports both read and write capability,
 * so GraphSerializerFinder places it in both of its lists. Each create call returns a new reader
 * or writer bound to the given project root, and the filter pairs the graphml extension with a
 * localized description.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.io.File;

public class GraphMLSerializer implements GraphSerializer {
    
    @Override
    public FileExtensionFilter getFilter() {
        String description = DependencyResources.getString("loadsave.graphml.description"); //$NON-NLS-1$
        return new FileExtensionFilter(description, "graphml", true);
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public Reader createReader(File root) {
        // The root is passed on without a null check; the reader only uses it when deserializing
        // paths.
        return new DependencyGraphMLReader(root);
    }

    @Override
    public Writer createWriter(File root) {
        return new DependencyGraphMLWriter(root);
    }
//--------------------------------------------------------------------------    
}
