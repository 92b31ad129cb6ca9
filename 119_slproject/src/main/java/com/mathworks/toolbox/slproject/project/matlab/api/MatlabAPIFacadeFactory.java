/*
 * Finds the project that a MATLAB call refers to and wraps it in a facade. Lookups go through a
 * project store that can be swapped at runtime, with the singleton store as the default. A root is
 * matched against successfully loaded top-level projects first, then against the current project
 * context. Failures are reported as MATLAB exceptions: a root mismatch, a stale handle, or no
 * project loaded.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.SuccessfullyLoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public class MatlabAPIFacadeFactory
{
   /**
    * Null means the singleton store is used; volatile so a store set on one thread is seen by
    * lookups on another.
    */
   private static volatile ProjectStoreManager sProjectStore = null;

   private MatlabAPIFacadeFactory()
   {
   }

   /**
    * Replaces the store for all later lookups until resetStore is called.
    */
   public static void set(ProjectStoreManager store)
   {
      sProjectStore = store;
   }

   public static void resetStore()
   {
      sProjectStore = null;
   }

   public static ProjectControlSetFacade getMatchingControlSetFacade(File root) throws MatlabAPIMatlabException
   {
      return new MatlabAPIProjectControlSetFacade(getMatchingControlSet(root));
   }

   private static ProjectStoreManager getProjectStore()
   {
      // Read once into a local so the null check and the returned value see the same store even if
      // another thread resets it meanwhile.
      final ProjectStoreManager store = sProjectStore;
      final ProjectStoreManager result;
      if (store == null) {
         result = SingletonProjectStore.getInstance();
      }
      else {
         result = store;
      }
      return result;
   }

   public static boolean isTopLevel(File root)
   {
      for (LoadedProject project : getProjectStore().getTopLevelProjects()) {
         // Projects that failed to load are skipped even when their root matches.
         if (project instanceof SuccessfullyLoadedProject && project.getProjectRoot().equals(root)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Example: with no matching top-level project, a null root returns the current project if there
    * is one; a non-null root that differs from the current root throws a mismatch; a null root
    * with no current project throws NoProjectCurrentlyLoaded.
    */
   public static ProjectControlSet getMatchingControlSet(File root) throws MatlabAPIMatlabException
   {
      for (LoadedProject project : getProjectStore().getTopLevelProjects()) {

         if (project instanceof SuccessfullyLoadedProject && project.getProjectRoot().equals(root)) {
            return project.getProjectControlSet();
         }

      }

      ProjectControlSet currentProjectControlSet = MatlabAPICurrentContext.get();
      // A non-null root also counts as a mismatch when there is no current project, so the check
      // below is reached only for a null root.
      if (root != null && (currentProjectControlSet == null || !currentProjectControlSet.getProjectManager().getProjectRoot().equals(root))) {
         throw new ProjectMismatchException(root);
      }

      if (currentProjectControlSet == null) {
         throw new MatlabAPIMatlabException("MATLAB:project:api:NoProjectCurrentlyLoaded");
      }
      return currentProjectControlSet;
   }

   /**
    * Returns null instead of throwing when no project is current.
    */
   public static MatlabAPIProjectControlSetFacade getCurrentProject()
   {
      ProjectControlSet currentProjectControlSet = MatlabAPICurrentContext.get();
      if (currentProjectControlSet == null) {

         return null;

      }
      else {
         return new MatlabAPIProjectControlSetFacade(currentProjectControlSet);
      }
   }

   public static ProjectControlSetFacade[] getAllLoadedProjects()
   {
      Collection<ProjectControlSetFacade> controlSets = new ArrayList<ProjectControlSetFacade>();
      for (LoadedProject current : getProjectStore().getTopLevelProjects()) {
         if (current instanceof SuccessfullyLoadedProject) {
            controlSets.add(new MatlabAPIProjectControlSetFacade(current.getProjectControlSet()));
         }
      }
      // Returns null, not an empty array, when no project loaded successfully.
      if (controlSets.isEmpty()) {
         return null;
      }
      else {
         return controlSets.toArray(new ProjectControlSetFacade[controlSets.size()]);
      }
   }

   public static ProjectControlSetFacade getReferencedControlSet(File root) throws MatlabAPIMatlabException
   {
      return getReferencedControlSet(root, false);
   }

   /**
    * With reopen set, the project is raised to top level and returned as a plain facade; otherwise
    * the facade is wrapped as a referenced project.
    */
   public static ProjectControlSetFacade getReferencedControlSet(File root, boolean reopen) throws MatlabAPIMatlabException
   {
      try {
         LoadedProject entry = getProjectStore().getEntry(root);
         if (entry != null && entry.successfullyLoaded()) {

            ProjectControlSet projectControlSet = entry.getProjectControlSet();
            MatlabAPIProjectControlSetFacade projectControlSetFacade = new MatlabAPIProjectControlSetFacade(projectControlSet);
            if (reopen) {
               if (projectControlSet != null) {
                  projectControlSet.raiseToTopLevel();
               }
               return projectControlSetFacade;
            }
            else {
                  return new ReferencedProjectControlSetFacadeDecorator(projectControlSetFacade);
            }

         }
         else {
            // A missing entry or a failed load means the handle no longer refers to a usable
            // project.
            throw new StaleProjectHandleException();
         }
      }
      catch (ProjectException e) {
         // StaleProjectHandleException is not a ProjectException, so this catch only covers
         // failures from the store lookup and the raise, which are reported as a mismatch with the
         // given root.
         throw new ProjectMismatchException(root);
      }
   }


   private static class ProjectMismatchException extends MatlabAPIMatlabException
   {

      private ProjectMismatchException(File file)
      {
         super("MATLAB:project:api:CurrentProjectMismatch", file.getPath());
      }
   }

   private static class StaleProjectHandleException extends MatlabAPIMatlabException
   {

      private StaleProjectHandleException()
      {
         super("MATLAB:project:api:StaleProjectHandle");
      }
   }

   /**
    * The reference holds null once the project manager is gone, which is reported as a stale
    * handle.
    */
   public static ProjectManagerFacade getFacadeFor(AtomicReference<ProjectManager> arg) throws MatlabAPIMatlabException
   {
      final ProjectManager pm = arg.get();
      if (pm == null) {

         throw new StaleProjectHandleException();
      }
      else {
         return new MatlabAPIProjectManagerFacade(pm);
      }
   }
}
