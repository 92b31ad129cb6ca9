/*
 * Bridges a MATLAB-side dependency analysis engine to the Java DependencyManager interface. A
 * native container owns the graph and runs analyses; it is created through MATLAB at construction,
 * and every engine call goes through call(), which waits until MATLAB is idle. The engine talks
 * back through AnalysisAdaptor. Its graphUpdated stores the newest graph snapshot, which
 * getDependencyGraph and getData read, and its statusUpdated forwards progress to listeners and
 * reports cancellation through the shared terminator. ProjectInfo supplies the cache file, root
 * and file list, and a project listener moves the cache when the working folder changes.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.FileAnalysisRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIUtils;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.SandboxUUIDPreference;
import com.mathworks.toolbox.slproject.project.util.termination.AnalysisTerminator;
import com.mathworks.toolbox.slproject.project.util.termination.ObservablePollTerminator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections15.Factory;

public class NativeDependencyManager implements DependencyManager, Disposable {
   private static final String STARTED_EVENT = "AnalysisStarted";
   private static final String ANALYZING_EVENT = "AnalyzingNode";
   private static final String FINISHING_EVENT = "AnalysisFinishing";
   private static final String FINISHED_EVENT = "AnalysisFinished";
   private static final String CANCELLED_EVENT = "AnalysisCancelled";
   private static final String BACKUP_FILE_FORMAT = "%s-dependencies.graphml";
   private final ProjectInfo fProjectInfo;
   private final ProjectManagementSet fProject;
   /**
    * Handle to the engine-side container; every engine call passes it, and dispose releases it.
    */
   private final MLArrayRef fNativeContainer;
   /**
    * Java copy of the engine's latest graph, replaced only by AnalysisAdaptor.graphUpdated and
    * read without waiting for MATLAB.
    */
   private final AtomicReference<GraphContainer> fJavaContainer;
   private final AtomicBoolean fIsDisposed;
   /**
    * Cleared only inside setDependencyGraphQuietly, so graph updates that arrive during that call
    * refresh fJavaContainer without notifying listeners.
    */
   private final AtomicBoolean fEmitGraphUpdateEvents;
   /**
    * Reset when an analysis starts and marked terminated on cancel; statusUpdated returns its
    * state to the engine after every status report.
    */
   private final AnalysisTerminator fTerminator;
   private final Collection<DependencyManagerListener> fListeners;
   private final ProjectEventsListener fProjectListener;
   /**
    * Factories whose transformers save() writes alongside the graph; copy-on-write so adding one
    * while another thread iterates the list does not fail.
    */
   private final Collection<Factory<DataTransformer<?>>> fDataFactories = new CopyOnWriteArrayList<>();

   /**
    * Uses a SingleProjectInfo, which derives the cache path, root and files from this one project.
    */
   public NativeDependencyManager(ProjectManagementSet set) throws ProjectException {
      this(new NativeDependencyManager.SingleProjectInfo(set), set);
   }

   public NativeDependencyManager(ProjectInfo projectInfo, ProjectManagementSet project) throws ProjectException {
      // Must be set before the first call() below, because call() reads this flag when the engine
      // function runs.
      this.fIsDisposed = new AtomicBoolean(false);
      this.fEmitGraphUpdateEvents = new AtomicBoolean(true);
      this.fTerminator = new AnalysisTerminator();
      this.fListeners = new CopyOnWriteArrayList<>();
      this.fProjectInfo = projectInfo;
      this.fProject = project;
      // Creates the engine container and hands it the adaptor it calls back for paths, files,
      // graph updates and status.
      this.fNativeContainer = (MLArrayRef)this.call("Simulink.ModelManagement.Project.Dependency.Container.createContainer", 1, new Object[]{new NativeDependencyManager.AnalysisAdaptor()});
      // Starts with an empty graph so readers get a non-null container before the engine reports
      // one.
      this.fJavaContainer = new AtomicReference<>(new SimpleGraphContainer((new DependencyGraphBuilder()).build()));
      this.fProjectListener = new AbstractProjectEventsListener() {
         @Override
         public void workingFolderChanged() {
            // Points the engine at the new cache file, then brings file and graph in line. An
            // existing file is loaded only if the engine holds an empty graph; otherwise the
            // current graph is written there. Example: the new path exists and the graph is empty,
            // so the graph is read; the new path is missing, so the graph is written to it.
            try {
               File cachePath = NativeDependencyManager.this.fProjectInfo.getCachePath();
               if (cachePath == null) {
                  return;
               }

               File containerCachePath = NativeDependencyManager.this.getContainerCachePath();
               // An engine with no cache path set has nothing to move, so the change is ignored.
               if (containerCachePath == null) {
                  return;
               }

               if (cachePath.equals(containerCachePath)) {
                  return;
               }

               // The path is set first because the read or write that follows passes only the
               // container, which then uses its current path.
               NativeDependencyManager.this.setContainerCachePath(cachePath);
               if (cachePath.exists()) {
                  if (NativeDependencyManager.this.containerHasEmptyGraph()) {
                     NativeDependencyManager.this.readGraphFromCache();
                  } else {
                     NativeDependencyManager.this.writeGraphToCache();
                  }
               } else {
                  NativeDependencyManager.this.writeGraphToCache();
               }
            } catch (ProjectException exception) {
               // Failures are logged rather than passed back to the project event source.
               ProjectExceptionHandler.logException(exception);
            }

         }
      };
      this.fProject.getProjectManager().addListener(this.fProjectListener);
   }

   /**
    * The engine returns a one-element logical array; element 0 is the answer.
    */
   private boolean containerHasEmptyGraph() throws ProjectException {
      return ((boolean[])this.call("Simulink.ModelManagement.Project.Dependency.Container.graphInNativeContainerIsEmpty", 1, new Object[]{this.fNativeContainer}))[0];
   }

   private void readGraphFromCache() throws ProjectException {
      // The read is followed by ensureCacheLoaded, which asks the engine for its graph.
      this.call("readGraphFromCache", 0, this.fNativeContainer);
      this.ensureCacheLoaded();
   }

   private void writeGraphToCache() throws ProjectException {
      this.call("writeGraphToCache", 0, this.fNativeContainer);
   }

   public MLArrayRef getNativeContainer() {
      return this.fNativeContainer;
   }

   @Override
   public void dispose() {
      // The flag is set before the native handle is released, so queued calls that run afterwards
      // skip the engine instead of using the released container.
      this.fIsDisposed.set(true);
      this.fNativeContainer.dispose();
      this.fProject.getProjectManager().removeListener(this.fProjectListener);
   }

   @Override
   public void analyze(DependencyAnalysisRequest request) throws ProjectException {
      // Refreshes the shared file-analysis registry before each analysis so the engine runs
      // against its current state.
      this.getRegistry().update();
      // Unboxing means the request must carry this option; a missing value throws
      // NullPointerException here.
      boolean incremental = (Boolean)request.getOption(DependencyAnalysisOption.INCREMENTAL_ANALYSIS);
      // The engine reports with its graph whether the user asked for this analysis (the graph view reads it).
      this.call("analyze", 0, this.fNativeContainer, incremental, request.getOption(DependencyAnalysisOption.USER_REQUESTED));
   }

   @Override
   public ObservablePollTerminator getAnalysisTerminator() {
      return this.fTerminator;
   }

   @Override
   public DependencyGraph getDependencyGraph() {
      // Returns the last snapshot the engine pushed, without calling into MATLAB.
      return this.fJavaContainer.get().getDependencyGraph();
   }

   @Override
   public void setDependencyGraph(GraphContainer container) throws ProjectException {
      // Only hands the graph to the engine; fJavaContainer and listeners change only when the
      // engine calls back through graphUpdated.
      this.call("Simulink.ModelManagement.Project.Dependency.Container.setJavaGraphInNativeContainer", 0, this.fNativeContainer, container);
   }

   /**
    * Works like setDependencyGraph, but listeners are not told of the change. Because call() waits
    * for the engine, callbacks made during it see the flag cleared, and finally restores the flag
    * even if the call throws. The flag is shared, so updates from other threads in that window are
    * silenced too.
    */
   protected void setDependencyGraphQuietly(GraphContainer container) throws ProjectException {
      this.fEmitGraphUpdateEvents.set(false);

      try {
         this.setDependencyGraph(container);
      } finally {
         this.fEmitGraphUpdateEvents.set(true);
      }

   }

   @Override
   public void clear() throws ProjectException {
      // A freshly built empty graph replaces the current one through the same engine path as any
      // other graph.
      this.setDependencyGraph(new SimpleGraphContainer((new DependencyGraphBuilder()).build()));
   }

   @Override
   public DependencyRegistry getRegistry() {
      // The registry is a single shared instance, not one held per project or per manager.
      return FileAnalysisRegistry.getInstance();
   }

   @Override
   public void addListener(DependencyManagerListener listener) {
      this.fListeners.add(listener);
   }

   @Override
   public void removeListener(DependencyManagerListener listener) {
      this.fListeners.remove(listener);
   }

   @Override
   public <T> DataTransformer<T> getData(String key) {
      return this.fJavaContainer.get().getData(key);
   }

   @Override
   public <T> Collection<DataTransformer<T>> getData(Class<T> type) {
      return this.fJavaContainer.get().getData(type);
   }

   @Override
   public void registerData(Factory<DataTransformer<?>> factory) {
      this.fDataFactories.add(factory);
   }

   @Override
   public void save(GraphSerializer.Writer writer, OutputStream out) throws ProjectException {
      // Writes the graph together with the data from every registered factory.
      DependencyManagerBase.save(this, this.fDataFactories, writer, out);
   }

   @Override
   public void load(GraphSerializer.Reader reader, InputStream in) throws ProjectException {
      // Loading goes through setDependencyGraph, so the loaded graph reaches the engine and then
      // fJavaContainer by the usual callback.
      this.setDependencyGraph(DependencyManagerBase.read(reader, in));
   }

   private void setContainerCachePath(File file) throws ProjectException {
      // The engine receives the absolute path, so a relative File is resolved against the Java
      // process's working directory.
      this.call("setCachePath", 0, this.fNativeContainer, file.getAbsolutePath());
   }

   private File getContainerCachePath() throws ProjectException {
      String path = (String)this.call("getCachePath", 1, this.fNativeContainer);
      // A null path from the engine becomes a null File, which workingFolderChanged treats as
      // nothing to move.
      return path == null ? null : new File(path);
   }

   public void ensureCacheLoaded() throws ProjectException {
      // Asks the engine for its graph and requests zero outputs, so nothing comes back to Java.
      this.call("getGraph", 0, this.fNativeContainer);
   }

   // Runs the MATLAB function once MATLAB is idle; does nothing after disposal.
   private Object call(final String function, final int outputCount, final Object... args) throws ProjectException {
      // Blocks the caller until MATLAB has run the function. The disposed check runs at execution
      // time, so a call queued before dispose but run after it returns null without touching the
      // engine.
      return CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Object>() {
         @Override
         public Object call() throws Exception {
            return !NativeDependencyManager.this.fIsDisposed.get() ? Matlab.mtFeval(function, args, outputCount) : null;
         }
      });
   }

   /**
    * ProjectInfo for one project; it reads everything live from its ProjectManagementSet on each
    * call.
    */
   private static class SingleProjectInfo implements ProjectInfo {
      private final ProjectManagementSet fProject;

      private SingleProjectInfo(ProjectManagementSet project) {
         this.fProject = project;
      }

      /**
       * Names the file after the sandbox UUID of the project root, inside the project preference
       * folder; for example, UUID abc gives abc-dependencies.graphml there.
       */
      private File getDefaultCachePath() {
         ProjectInstancePreferenceStorage storage = this.fProject.getProjectInstancePreferenceStorage();
         String uuid = (new SandboxUUIDPreference(storage)).getUUID(this.fProject.getProjectManager().getProjectRoot());
         return new File(storage.getProjectPrefDir(), String.format("%s-dependencies.graphml", uuid));
      }

      private File getCachePathFromWorkingFolder() {
         try {
            // Takes the location of the first working-folder reference whose key is
            // DependencyCacheFile.
            Iterator iterator = this.fProject.getProjectManager().getWorkingFolderReferenceManager().getReferences().iterator();

            while(iterator.hasNext()) {
               WorkingFolderReference reference = (WorkingFolderReference)iterator.next();
               if (reference.getKey().equals("DependencyCacheFile")) {
                  return reference.getLocation();
               }
            }
         } catch (ProjectException exception) {
            // Fall back to an empty path, which selects the default cache location.
         }

         // An empty File marks that no reference was found, and getCachePath detects it by its
         // empty string form.
         return new File("");
      }

      @Override
      public File getCachePath() {
         File cachePath = this.getCachePathFromWorkingFolder();
         // Never returns null: with no DependencyCacheFile reference, the default
         // preference-folder file is used.
         return cachePath.toString().length() != 0 ? cachePath : this.getDefaultCachePath();
      }

      @Override
      public File getProjectRoot() {
         return this.fProject.getProjectManager().getProjectRoot();
      }

      @Override
      public Collection<File> getProjectFiles() {
         try {
            return this.fProject.getProjectManager().getProjectFiles();
         } catch (ProjectException exception) {
            // A failure reading the file list yields an empty collection instead of an exception.
            return Collections.emptyList();
         }
      }
   }

   /**
    * Callback object given to the engine when the container is created; its public methods are
    * what the MATLAB side calls, and strings go back as MATLAB character arrays.
    */
   public class AnalysisAdaptor {
      public char[][] getCachePath() {
         File cachePath = NativeDependencyManager.this.fProjectInfo.getCachePath();
         // A null cache path is sent as an empty string.
         return MatlabAPIUtils.getMatlabString(cachePath == null ? "" : cachePath.getPath());
      }

      public char[][] getProjectRoot() {
         return MatlabAPIUtils.getMatlabString(NativeDependencyManager.this.fProjectInfo.getProjectRoot().getPath());
      }

      public char[][] getProjectFiles() {
         // Absolute paths are collected into a set, so duplicates collapse and order is not kept.
         Set<String> projectFiles = NativeDependencyManager.this.fProjectInfo.getProjectFiles().stream().map(File::getAbsolutePath).collect(Collectors.toSet());
         return MatlabAPIUtils.getMatlabString((java.util.Collection<String>)projectFiles);
      }

      public void graphUpdated(GraphContainer container) {
         // The snapshot is stored even in quiet mode, so reads stay current when listeners are not
         // told.
         NativeDependencyManager.this.fJavaContainer.set(container);
         if (NativeDependencyManager.this.fEmitGraphUpdateEvents.get()) {
            // Listeners run on the project executor, so the engine's callback returns without
            // waiting for them.
            ProjectExecutor.getInstance().execute(() -> {
               NativeDependencyManager.this.fListeners.forEach(DependencyManagerListener::dependencyGraphChanged);
            });
         }

      }

      // Returns whether the analysis has been terminated.
      public boolean statusUpdated(String status, int count, String message) {
         switch(status) {
         case "AnalysisStarted":
            // Clears any earlier cancellation so the new run is not stopped at once.
            NativeDependencyManager.this.fTerminator.reset();
            NativeDependencyManager.this.fListeners.forEach((listener) -> {
               listener.analysisStarted(count);
            });
            break;
         case "AnalyzingNode":
            NativeDependencyManager.this.fListeners.forEach((listener) -> {
               listener.statusUpdated(message, count);
            });
            break;
         case "AnalysisFinishing":
            NativeDependencyManager.this.fListeners.forEach((listener) -> {
               listener.statusUpdated(DependencyResources.getString("analysis.finishing"));
            });
            break;
         case "AnalysisFinished":
            NativeDependencyManager.this.fListeners.forEach(DependencyManagerListener::analysisStopped);
            break;
         case "AnalysisCancelled":
            // Cancellation only marks the terminator; listeners are not told here.
            NativeDependencyManager.this.fTerminator.terminate();
         }

         // Unknown statuses change nothing and just report the current state. The engine therefore
         // learns of a termination at its next status report, whether it came from a cancel status
         // or from terminate() on the terminator.
         return NativeDependencyManager.this.fTerminator.isTerminated();
      }
   }
}
