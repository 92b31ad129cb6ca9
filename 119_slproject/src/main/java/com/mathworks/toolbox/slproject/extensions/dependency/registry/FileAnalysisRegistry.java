/*
 * Provides one shared DependencyRegistry that is built once, when the class is initialised. The
 * registry starts from a fixed list of built-in analysis options and adds the options from every
 * DependencyAnalysisOptionProvider implementor found in the implementors cache. The
 * non-instantiable class only exposes that instance.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.registry;

import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOptionProvider;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class FileAnalysisRegistry {
    private static final DependencyRegistry INSTANCE;
    
    static {
        // The static initialiser runs createRegistry once, so providers are read only at class
        // initialisation. Any exception thrown there makes the class fail to initialise.
        INSTANCE = createRegistry();
    }
    
    private FileAnalysisRegistry() {
    }
    
    public static DependencyRegistry getInstance() {
        return INSTANCE;
    }
    
    private static DependencyRegistry createRegistry() {
        List<DependencyAnalysisOption> options = new ArrayList<DependencyAnalysisOption>(Arrays.asList(
                DependencyAnalysisOption.ANALYZE_CCODE,
                DependencyAnalysisOption.ANALYZE_EXTERNAL_TOOLBOXES,
                DependencyAnalysisOption.ANALYZE_UNDEFINED,
                DependencyAnalysisOption.INCREMENTAL_ANALYSIS,
                DependencyAnalysisOption.PARTIAL_ANALYSIS,
                DependencyAnalysisOption.BACKGROUND_ANALYSIS,
                DependencyAnalysisOption.SUPPRESS_OUTPUT
        ));
        
        // The double cast turns the cache's returned collection into the provider type without a
        // checked conversion. Each provider's options are appended after the built-in ones, and
        // duplicates are kept.
        for (DependencyAnalysisOptionProvider provider : (Collection<DependencyAnalysisOptionProvider>) (Collection) ImplementorsCacheFactory.getInstance()
            .getImplementors(DependencyAnalysisOptionProvider.class)) {
            options.addAll(provider.getOptions());
        }
        
        // The new registry has empty extension and rename-type collections until its update method
        // is called.
        return new MatlabDependencyRegistry("dependencies.internal.Registry.Instance", options);
    }
}
