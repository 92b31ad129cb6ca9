/*
 * Decorator that fills in project context before delegating an analysis: an empty file list
 * defaults to this project's files, or to the whole hierarchy's, and the roots are always set to
 * every root in the hierarchy.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

public class ProjectDependencyManager extends DependencyManagerDecorator {
   private final ProjectManager fProjectManager;
   /**
    * When true, an empty request covers every project in the hierarchy; otherwise it covers only
    * this project's files.
    */
   private final boolean fHierarchical;

   public ProjectDependencyManager(ProjectManager projectManager, DependencyManager manager, boolean hierarchical) {
      super(manager);
      this.fProjectManager = projectManager;
      this.fHierarchical = hierarchical;
   }

   @Override
   public void analyze(DependencyAnalysisRequest request) throws ProjectException {
      RequestBuilder builder = new RequestBuilder(request);
      // The hierarchy is rebuilt from the project root on each analysis, so it reflects the
      // current structure.
      ProjectHierarchy hierarchy = ProjectHierarchy.createHierarchy(this.fProjectManager.getProjectRoot());
      if (request.getFiles().isEmpty()) {
         builder.setFiles(this.fHierarchical ? hierarchy.getAllProjectFiles() : this.fProjectManager.getProjectFiles());
      }

      // Roots from the incoming request are replaced even when the caller supplied files.
      builder.setRoots(hierarchy.getAllProjectRoots());
      super.analyze(builder.create());
   }
}
