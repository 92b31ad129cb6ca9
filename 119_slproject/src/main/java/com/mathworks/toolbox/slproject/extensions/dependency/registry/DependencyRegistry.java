/*
 * Source of dependency-analysis settings: a MATLAB registry name, the file extensions that can be
 * analysed, the dependency types affected by file and by folder renames, and the analysis options.
 * update may refresh these values; its exact effect depends on the implementation.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.registry;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;

import java.util.Collection;

public interface DependencyRegistry {
    public String getMatlabRegistry();
    
    public Collection<String> getAnalyzableExtensions();
    
    public Collection<DependencyType> getRenameTypes();
    
    public Collection<DependencyType> getFolderRenameTypes();
    
    public Collection<DependencyAnalysisOption> getOptions();

    public void update() throws ProjectException;
}
