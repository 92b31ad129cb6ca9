/*
 * Registry whose values come from MATLAB. Every getter reads from an immutable snapshot held in a
 * volatile field. update asks MATLAB for the registry's extensions, rename types and folder-rename
 * types, then replaces the whole snapshot in one assignment, so a reader sees either all old
 * values or all new ones. Until update succeeds, the extension and type collections are empty.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.registry;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class MatlabDependencyRegistry implements DependencyRegistry {
    private static final int enQueryType = 3;
    
    /**
     * Replaced as a whole reference on update, never changed in place, so concurrent readers need
     * no locking.
     */
    private volatile ImmutableDependencyRegistry fDelegate;

    public MatlabDependencyRegistry(String aMatlabRegistry) {
        this(aMatlabRegistry, Collections.<DependencyAnalysisOption>emptySet());
    }
    
    public MatlabDependencyRegistry(String aMatlabRegistry, Collection<DependencyAnalysisOption> aOptions) {
        fDelegate = new ImmutableDependencyRegistry(aMatlabRegistry, aOptions);
    }
    
    @Override
    public String getMatlabRegistry() {
        return fDelegate.getMatlabRegistry();
    }

    @Override
    public Collection<String> getAnalyzableExtensions() {
        return fDelegate.getAnalyzableExtensions();
    }
    
    @Override
    public Collection<DependencyType> getRenameTypes() {
        return fDelegate.getRenameTypes();
    }

    @Override
    public Collection<DependencyType> getFolderRenameTypes() {
        return fDelegate.getFolderRenameTypes();
    }
    
    @Override
    public Collection<DependencyAnalysisOption> getOptions() {
        return fDelegate.getOptions();
    }
    
    @Override
    public void update() throws ProjectException {
        // The request calls the MATLAB function with this registry's name. enQueryType is passed
        // as the request's second argument.
        MatlabFevalRequest request = new MatlabFevalRequest("Simulink.ModelManagement.Project.Dependency.getRegistryInfo",
                enQueryType, new Object[]{getMatlabRegistry()});
        Object[] response = (Object[])MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(request));
        
        // The response is expected to hold three string arrays in this order: extensions, rename
        // type names and folder-rename type names. A differently shaped response makes these casts
        // throw.
        String[] analysisExtensions = (String[])response[0];
        String[] renameTypeNames = (String[])response[1];
        String[] folderRenameTypeNames = (String[])response[2];
        
        // The name and options carry over from the old snapshot. If the call or a cast throws
        // before this assignment, the old snapshot stays in place.
        fDelegate = new ImmutableDependencyRegistry(getMatlabRegistry(),
                Arrays.asList(analysisExtensions), asTypeList(renameTypeNames),
                asTypeList(folderRenameTypeNames), getOptions());
    }
    
    /**
     * Maps each name to a DependencyType through DependencyType.getType, keeping the input order.
     * The result is then copied into a set by the snapshot constructor.
     */
    private static Collection<DependencyType> asTypeList(String[] aTypeNames) {
        return ListTransformer.<String, DependencyType>transform(Arrays.asList(aTypeNames),
                new SafeTransformer<String, DependencyType>() {
                    @Override
                    public DependencyType transform(String aEntry) {
                        return DependencyType.getType(aEntry);
                    }
        });
    }
}
