package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderBuildType;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.PotentialDifference;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coder build-manager, responsible for managing the entire build.  This allows embedding clients to 
 * perform an entire build and work with the results.
 */
public final class CoderBuildManager {
    
    /* The app driving the build. */
    @NotNull
    private final CoderApp fApp;

    /* Output context in which the build runs and logs. */
    @NotNull
    private final TabbedOutputContext fOutputContext;

    /** Notified when a build finishes. */
    public static interface BuildFinishListener {
        /**
         * Success is false for a failed build. The build type is the one passed to startBuild.
         */
        void buildFinished(BuildType buildType, boolean success);
    }
    
    /** Receives the files of a finished build. */
    interface OutputHandler {
        /**
         * When true, the build's errors, including those already in the model, are shown in the
         * output pane.
         */
        boolean isAutoShowErrors();
        /**
         * Called on the event dispatch thread. buildRoot is null when the build produced no
         * result, and sources is the HDL file set, empty when none were reported.
         */
        void    handleFiles(File buildRoot, @NotNull Set<File> sources, @NotNull Set<File> outputs);
    }
    
    /** Observer that fires when a build finishes. */
    @NotNull
    private final ProxyEventDispatcher<BuildFinishListener> fBuildFinishListeners;

    /** Observers that fire when a package run finishes. */
    @NotNull
    private final List<ParameterRunnable<Boolean>> fPackageFinishListeners;
    
    /** Handle output files during a build. */
    @NotNull
    private final OutputHandler fOutputHandler;

    /** Filter for output files. */
    @NotNull    
    private final RelativeFileFilter fOutputFileFilter;

    /** Keep reference to the original data model for later updates. */
    @NotNull
    private final InferenceModel fModel;

    /** Type of build that will run when this build manager is launched. */    
    @NotNull
    private final CoderBuildType fAppBuildType;
    
    /** Keep track of whether the inference files are questionable. */
    private boolean fInferenceFilesQuestionable;
    
    private static final String PACKAGE_TASK_KEY = "package";
    private static final String BUILD_LOG_LABEL = 
            CoderResources.getString("wfa.log.build");
       
    private static final String PACKAGE_LOG_LABEL =
            CoderResources.getString("wfa.log.package");

    /** Create a new build manager instance with the given output handler and output file filter. */
    CoderBuildManager(@NotNull CoderApp app, @NotNull CoderBuildType appBuildType,
                      @NotNull TabbedOutputContext sink, @NotNull OutputHandler outputHandler,
                      @NotNull RelativeFileFilter filter,
                      @Nullable InferenceModel model) {
        fApp = app;
        fAppBuildType = appBuildType;
        fOutputContext = sink;
        fOutputHandler = outputHandler;
        fOutputFileFilter = filter;
        fModel = model;
        // Listeners are called through a proxy that implements BuildFinishListener and forwards
        // each call to every registered observer.
        fBuildFinishListeners = new ProxyEventDispatcher<BuildFinishListener>(BuildFinishListener.class);
        fPackageFinishListeners = new LinkedList<ParameterRunnable<Boolean>>();
    }
    
    /**
     * Create a build manager with a custom filename filter that accepts/rejects output files based 
     * on relative path.
     */
    CoderBuildManager(@NotNull CoderApp app, @NotNull CoderBuildType appBuildType,
                      @NotNull TabbedOutputContext sink, @NotNull OutputHandler outputHandler,
                      @NotNull RelativeFilenameFilter filter,
                      @Nullable InferenceModel model) {
        // The path-component filter is adapted to the File-based interface.
        this(app, appBuildType, sink, outputHandler, new FilterBridge(filter), model);
    }
    
    /**
     * Create a build manager that uses the default output file filter.
     */
    CoderBuildManager(@NotNull CoderApp app, @NotNull CoderBuildType appBuildType,
                      @NotNull TabbedOutputContext sink, 
                      @Nullable InferenceModel model, @NotNull OutputHandler outputHandler) {
        this(app, appBuildType, sink, outputHandler, createDefaultOutputFileFilter(), model);
    }
    
    public void addBuildFinishListener(@NotNull BuildFinishListener buildFinishListener) {
        fBuildFinishListeners.addObserver(buildFinishListener);
    }
    
    public void removeBuildFinishListener(@NotNull BuildFinishListener buildFinishListener) {
        fBuildFinishListeners.removeObserver(buildFinishListener);
    }
    
    /** Perform the start of the compilation. */
    public void startBuild() throws CoderBuildManagerException {
        startBuild(BuildType.NORMAL);
    }
    
    /**
     * The XIL flag stays set in the configuration until Handler.buildFinished clears it.
     */
    public void startBuild(@NotNull BuildType t) throws CoderBuildManagerException {
        // Flag XIL builds in the configuration.
        Utilities.setSilPilBuildFlag(fApp.getModel().getConfiguration(), t == BuildType.XIL);
        
        // Process build results when the build finishes.
        Handler buildHandler = new Handler(t);
        
        BuildCommand buildCommand;
        
        // Restorative builds use a factory that can return null. The normal constructor never
        // does.
        if (t != BuildType.RESTORATIVE) {                      // Regular build logic    
            buildCommand = new BuildCommand(fApp, fAppBuildType, fModel, buildHandler);
        } else {
            buildCommand = BuildCommand.createRestorationCommand(fApp, fAppBuildType, fModel, buildHandler);
        }
        
        if (buildCommand != null) {
            DeploymentProcess buildProcess =
                DeploymentEngine.createProcess(fApp.getModel().getConfiguration(), new Command[]{ buildCommand });      
            
            // The build runs inside the output context and writes its log under the "build" key.
            fOutputContext.runWithLog("build", BUILD_LOG_LABEL, buildProcess); 
        } else {
            // Only a restorative build can fail to produce a command.
            throw new CoderBuildManagerException("A restorative build was attempted but could not be processed.");
        }
    }
    
    /** Combine all errors from the model and the build and return a list. */
    private List<BuildError> augmentAndReturnErrors(@Nullable Collection<BuildError> buildErrors) {
        // When the build reports no errors, the model is left unchanged and a copy of its errors
        // is returned. Otherwise the union, deduplicated by equals, is written back to the model,
        // and the returned order is unspecified.
        List<BuildError> errors;
        if (buildErrors == null || buildErrors.isEmpty()) {
            errors = new ArrayList<BuildError>(fModel.getErrors());
        } else {
            Set<BuildError> set = new HashSet<BuildError>(fModel.getErrors());
            set.addAll(buildErrors);
            fModel.setErrors(set);
            errors = new ArrayList<BuildError>(set);
        }
        return errors;
    }
    
    /** Crawl a root directory and descend into all accepted subdirectories while getting all accepted files found therein. */
    private static Set<File> crawlDirectory(File root, RelativeFileFilter filter, Set<File> out) {
        // A supplied set is cleared and reused. A new set keeps discovery order.
        if (out == null) {
            out = new LinkedHashSet<File>();
        } else {
            out.clear();
        }

        // The walk uses an explicit stack, so deep trees do not grow the call stack. The root
        // itself is never tested by the filter, and a root that is not a readable directory yields
        // an empty set.
        Stack<File> stk = new Stack<File>();
        stk.push(root);

        File f;
        File[] entries;
        while (!stk.isEmpty()) {
            f = stk.pop();
            if (f.isDirectory() && (entries = f.listFiles()) != null) {
                for (File entry : entries) {
                    // A directory is descended only when the filter accepts it.
                    if (filter.accept(root, entry)) {                 // Only preserve matches                    
                        if (entry.isDirectory()) {
                            stk.push(entry);     
                        } else {
                            out.add(entry);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Default filter for "additional" output files. */
    private static RelativeFileFilter createDefaultOutputFileFilter() {
        return new RelativeFileFilter() {
            @Override
            public boolean accept(File root, File file) {
                final boolean wanted;
                // Only subdirectories named html or examples are descended.
                if (file.isDirectory()) {
                    String name = file.getName();

                    // Include html and examples, otherwise nothing!
                    wanted = name.equals("html") || name.equals("examples");
                } else {
                    if (CoderFileSupport.isGeneratedSourceFile(file)     ||
                        CoderFileSupport.isMatlabSourceFile(file)        ||
                        CoderFileSupport.isGeneratedBinaryFile(file)) {
                        wanted = true;
                    } else {
                        // Any other file is kept only if it is an index.html directly inside a
                        // directory named html.
                        wanted = file.getParentFile().getName().equals("html") &&
                                 file.getName().equals("index.html");
                    }
                }
                return wanted;
            }
        };
    }

    /** Enumeration of Coder build types. */
    public static enum BuildType {
        NORMAL,                         // Regular build
        XIL,                            // XIL build
        RESTORATIVE;                    // Restore a project
    }

    public boolean isInferenceFilesQuestionable() {
        return fInferenceFilesQuestionable;
    }
        
    /** 
     * Receives the results of a finished build and passes them on to the output handler,
     * the model and the build finish listeners.
     */
    private class Handler implements BuildOutputHandler {
        private final BuildType fBuildType;
        
        Handler(@NotNull BuildType buildType) {
            fBuildType = buildType;
        }
            
        /** {@inheritDoc} */
        @Override
        public void buildFinished(@Nullable BuildResult result, @Nullable final Set<File> hdlFiles, @Nullable final InferenceMI.Inference data, 
                                  @Nullable final List<BuildError> buildErrors, @Nullable final List<PotentialDifference> diffs, 
                                  final boolean success) {
            // Reset the XIL build flag.
            Utilities.setSilPilBuildFlag(fApp.getModel().getConfiguration(), false);
            final Set<File> outputs;
            
            if (result != null) {
                // Storing absolute files makes a file reached through different relative paths
                // count once.
                Set<File> compiledOutputs = new HashSet<File>();
                addAllAbsoluteFiles(result.getBuildOutputFiles(), compiledOutputs);
                addAllAbsoluteFiles(result.getBinaries(), compiledOutputs);
                addAllAbsoluteFiles(result.getExampleMainFiles(), compiledOutputs);
                addAllAbsoluteFiles(crawlDirectory(result.getBuildOutputRoot(), fOutputFileFilter, null), compiledOutputs);
                
                if (result.getHtmlReport() != null) {
                    compiledOutputs.add(result.getHtmlReport().getAbsoluteFile());
                }
                
                // If we have an executable, then add the EXE if it exists in the working folder.
                if (fApp.getModel().getArtifact() == Artifact.EXECUTABLE ||
                    fApp.getModel().getConfiguration().getParamAsString("param.GenerateExampleMain").equals("option.GenerateExampleMain.GenerateCodeAndCompile")) {

                    // The name is the working folder plus the compiled artifact name, with ".exe"
                    // only on Windows. The file is added only if it exists.
                    File exeFile = 
                        new File(fApp.getModel().getProjectWorkingFolder() + File.separator + fApp.getModel().getCompiledArtifactName() +
                        (PlatformInfo.isWindows() ? ".exe" : ""));
                    if (exeFile.exists()) { 
                        compiledOutputs.add(exeFile); 
                    }
                } else if (fApp.getModel().getArtifact() == Artifact.MEX_FILE || 
                           fAppBuildType == CoderBuildType.CHECK_FOR_ISSUES) {
                    // Add the mex-file if it exists in the working folder.
                    File mexFile =
                        new File(fApp.getModel().getProjectWorkingFolder() + File.separator + fApp.getModel().getCompiledArtifactName() +
                        CoderFileSupport.getMexExtension());
                    if (mexFile.exists()) { 
                        compiledOutputs.add(mexFile); 
                    }
                }    
                outputs = compiledOutputs;
            } else {
                // With no build result the output handler still runs, with an empty output set and
                // a null root.
                outputs = new HashSet<File>();
            }

            // All model updates and notifications run on the event dispatch thread in this order:
            // files, checksum, data, errors, differences, user scripts, listeners, diagnostics.
            // Listeners therefore see the updated model.
            MJUtilities.runOnEventDispatchThread(new Runnable() { public void run() {
                fOutputHandler.handleFiles(result != null ? result.getBuildOutputRoot() : null, 
                                           hdlFiles != null ? hdlFiles : Collections.<File>emptySet(), 
                                           outputs);

                // The build checksum is updated only after a successful build that is not
                // restorative.
                if (fBuildType != BuildType.RESTORATIVE && success) {
                    fApp.getModel().getConfiguration().updateBuildChecksum();

                    fApp.getModel().setSuppressScreenerUpdate(true);
                }
                
                fModel.setData(data);
                List<BuildError> errors = augmentAndReturnErrors(buildErrors);

                fModel.setPotentialDifferences(diffs);
                
                // User scripts replace the active input files only when there are any.
                if (!fModel.getUserScripts().isEmpty()) {
                    fApp.getModel().getActiveInputSourceSet().setFiles(fModel.getUserScripts());
                }

                // We notify the external observers about the finished build
                fBuildFinishListeners.getProxyDispatcher().buildFinished(fBuildType, success);

                // Produce diag's if diffs have been reported
                if (fApp.getModel().isReportingPotentialDifferences() && diffs != null) {
                    Utilities.showPotentialDifferences(fOutputContext, diffs);
                }

                if (fOutputHandler.isAutoShowErrors() && !errors.isEmpty()) {
                    Utilities.showCoderErrorsInOutputPane(fOutputContext, errors);
                }
            }});
        }
    }
    
    /** Add the absolute form of each file in {@code in} to {@code out}. */
    private static void addAllAbsoluteFiles(Collection<File> in, Collection<File> out) {
        for (File f : in) {
            out.add(f.getAbsoluteFile());
        }
    }

    /** Abstract representation of a file-system walk-filter. */
    public static interface RelativeFilenameFilter {
        boolean accept(List<String> components, boolean directoryHint);
    }

    /** Abstract representation of a file-system walk-filter that uses {@link File}s. */
    public static interface RelativeFileFilter {
        boolean accept(File root, File file);
    }

    /** Wrapper class that accepts/rejects files that match {@link RelativeFilenameFilter}s. */
    private static class FilterBridge implements RelativeFileFilter {

        private final RelativeFilenameFilter fFilenameFilter;

        FilterBridge(RelativeFilenameFilter filter) {
            fFilenameFilter = filter;
        }

        @Override
        public boolean accept(File root, File file) {
            // The directory hint is read from the file system at the time of the check.
            return fFilenameFilter.accept(convertToRelativePathStrings(root, file), file.isDirectory());
        }

        /** Convert a path to a list of strings. */
        private static List<String> convertToRelativePathStrings(File root, File file) {
            // For root /a and file /a/b/c.txt the list is [b, c.txt]. If root is not an ancestor,
            // every name up to the file system root is included.
            List<String> parts = new LinkedList<String>();
            while (file != null && !file.equals(root)) {
                parts.add(file.getName());
                file = file.getParentFile();
            }
            Collections.reverse(parts);
            return parts;
        }
    }
}
