/*
 * Assembles DependencyAnalysisRequest values. Files, excluded files and roots are held in sets, so
 * duplicates collapse, and option values are held in a map. create snapshots all four into an
 * immutable request. One private lock guards every setter and the snapshot, so a builder shared
 * across threads never yields a half-updated request. The static newRequest helpers build a
 * request in one call, the copying constructor starts from an existing request, and as a
 * commons-collections Factory the builder can be handed to code that calls create.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.collections15.Factory;

public class RequestBuilder implements Factory<DependencyAnalysisRequest> {
    
    private final Collection<File> fFiles;
    private final Collection<File> fExcludedFiles;
    private final Collection<File> fRoots;
    private final Map<DependencyAnalysisOption, Boolean> fOptions;
    /**
     * A private lock object rather than this, so outside code that synchronizes on the builder
     * cannot block its setters.
     */
    private final Object fLock;
    
    public RequestBuilder() {
        fFiles = new HashSet<File>();
        fExcludedFiles = new HashSet<File>();
        fRoots = new HashSet<File>();
        fOptions = new HashMap<DependencyAnalysisOption, Boolean>();
        fLock = new Object();
    }
    
    public RequestBuilder(DependencyAnalysisRequest request) {
        this();
        
        setFiles(request.getFiles());
        setExcludedFiles(request.getExcludedFiles());
        setRoots(request.getRoots());
        
        // Only options the source reports are copied; for requests made here those are just the
        // explicitly set ones, so unset options stay unset and still fall back to their defaults.
        for (DependencyAnalysisOption option : request.getOptions()) {
            setOption(option, request.getOption(option));
        }
    }
    
    /**
     * Create a DependencyAnalysisRequest with no explicit files and the given <code>options</code> enabled.
     */
    public static DependencyAnalysisRequest newRequest(DependencyAnalysisOption... options) {
        // Analysis with an empty file set; what that means is left to the analyzer.
        return newRequest(Collections.<File>emptySet(), options);
    }
    
    /**
     * Create a DependencyAnalysisRequest to analyze an explicit set of <code>files</code> with the given
     * <code>options</code> enabled.
     */
    public static DependencyAnalysisRequest newRequest(Collection<File> files, DependencyAnalysisOption... options) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setFiles(files);
        for (DependencyAnalysisOption option : options) {
            // Listed options are set true and unlisted ones keep their defaults:
            // newRequest(BACKGROUND_ANALYSIS) reports true for it, true for SUPPRESS_OUTPUT by
            // default, and false for ANALYZE_EXTERNAL_TOOLBOXES.
            requestBuilder.setOption(option, true);
        }
        return requestBuilder.create();
    }
    
    public RequestBuilder setFiles(Collection<File> files) {
        synchronized (fLock) {
            // Replaces the previous contents rather than merging with them.
            fFiles.clear();
            fFiles.addAll(files);
        }
        return this;
    }
    
    public RequestBuilder setExcludedFiles(Collection<File> excludedFiles) {
        synchronized (fLock) {
            fExcludedFiles.clear();
            fExcludedFiles.addAll(excludedFiles);
        }
        return this;
    }
    
    public RequestBuilder setRoots(Collection<File> roots) {
        synchronized (fLock) {
            fRoots.clear();
            fRoots.addAll(roots);
        }
        return this;
    }
    
    public RequestBuilder setOption(DependencyAnalysisOption option, boolean value) {
        synchronized (fLock) {
            // An explicit false differs from leaving the option unset: it overrides a true default
            // and is listed by getOptions.
            fOptions.put(option, value);
        }
        return this;
    }
    
    public DependencyAnalysisRequest create() {
        synchronized (fLock) {
            // The request copies every collection, so later builder changes do not reach requests
            // already created.
            return new ImmutableDependencyAnalysisRequest(fFiles, fExcludedFiles, fRoots, fOptions);
        }
    }
    
    private static class ImmutableDependencyAnalysisRequest implements DependencyAnalysisRequest {
        
        private final Collection<File> fFiles;
        private final Collection<File> fExcludedFiles;
        private final Collection<File> fRoots;
        private final Map<DependencyAnalysisOption, Boolean> fOptions;
        
        private ImmutableDependencyAnalysisRequest(Collection<File> files, Collection<File> excludedFiles, Collection<File> roots,
	            Map<DependencyAnalysisOption, Boolean> options) {
            // Copies are taken from hash sets, so the order of the lists is unspecified.
            fFiles = new ArrayList<File>(files);
            fExcludedFiles = new ArrayList<File>(excludedFiles);
            fRoots = new ArrayList<File>(roots);
            fOptions = new HashMap<DependencyAnalysisOption, Boolean>(options);
        }
        
        public Collection<File> getRoots() {
            // Each getter returns a fresh copy, so callers may modify the result without changing
            // the request.
            return new ArrayList<File>(fRoots);
        }
        
        public Collection<File> getFiles() {
            return new ArrayList<File>(fFiles);
        }
        
        public Collection<File> getExcludedFiles() {
            return new ArrayList<File>(fExcludedFiles);
        }
	
	public boolean getOption(DependencyAnalysisOption option) {
		Boolean specifiedValue = fOptions.get(option);
		// An option never set on the builder reports its own default.
		return (specifiedValue == null) ? option.getDefault() : specifiedValue.booleanValue();
	}
        
        public Collection<DependencyAnalysisOption> getOptions() {
            // Holds only the options set explicitly, as a read-only view.
            return Collections.unmodifiableSet(fOptions.keySet());
        }
    }
}
