/*
 * Holds a fixed snapshot of registry values that cannot change after construction. The constructor
 * copies every input collection and wraps it as unmodifiable, so the getters can return the fields
 * directly. Extensions and rename types are kept as sets, while options keep their order and
 * duplicates. update does nothing, so new values require a new instance, which is how
 * MatlabDependencyRegistry refreshes itself.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.registry;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class ImmutableDependencyRegistry implements DependencyRegistry {
    private final String fMatlabCommand;
    private final Collection<String> fAnalysisExtensions;
    private final Collection<DependencyType> fRenameTypes;
    private final Collection<DependencyType> fFolderRenameTypes;
    private final Collection<DependencyAnalysisOption> fOptions;
    
    /**
     * The short form gives a registry that knows only its name and options, with empty extension
     * and rename-type collections.
     */
    public ImmutableDependencyRegistry(String aMatlabRegistry, Collection<DependencyAnalysisOption> aOptions) {
        this(aMatlabRegistry, Collections.<String>emptySet(), Collections.<DependencyType>emptySet(), Collections.<DependencyType>emptySet(), aOptions);
    }
    
    public ImmutableDependencyRegistry(String aMatlabRegistry, Collection<String> aAnalysisExtensions, 
                                       Collection<DependencyType> aRenameTypes, Collection<DependencyType> aFolderRenameTypes, 
                                       Collection<DependencyAnalysisOption> aOptions) {
        fMatlabCommand = aMatlabRegistry;
        // Copying into a HashSet drops duplicates and detaches the snapshot from the caller's
        // collection. A null collection makes the copy throw NullPointerException.
        fAnalysisExtensions = Collections.unmodifiableCollection(new HashSet<String>(aAnalysisExtensions));
        fRenameTypes = Collections.unmodifiableCollection(new HashSet<DependencyType>(aRenameTypes));
        fFolderRenameTypes = Collections.unmodifiableCollection(new HashSet<DependencyType>(aFolderRenameTypes));
        // Options are copied into a list rather than a set, so their order and any repeats
        // survive.
        fOptions = Collections.unmodifiableCollection(new ArrayList<DependencyAnalysisOption>(aOptions));
    }
    
    @Override
    public String getMatlabRegistry() {
        return fMatlabCommand;
    }

    @Override
    public Collection<String> getAnalyzableExtensions() {
        return fAnalysisExtensions;
    }
    
    @Override
    public Collection<DependencyType> getRenameTypes() {
        return fRenameTypes;
    }

    @Override
    public Collection<DependencyType> getFolderRenameTypes() {
        return fFolderRenameTypes;
    }

    @Override
    public Collection<DependencyAnalysisOption> getOptions() {
        return fOptions;
    }
    
    /**
     * An instance never changes. Refreshing is done by building a replacement object instead.
     */
    @Override
    public void update() throws ProjectException {
        /* We can't update. */
    }
}
