/*
 * Lets the user compare a previously saved dependency graph file with the graph as it is now. The
 * user first picks a GraphML file in a chooser on the calling thread. A background task on the
 * project executor then writes the current graph to a new temporary GraphML file. It opens a
 * comparison with the chosen file as the first source and the temporary file as the second. Any
 * failure in writing or comparing is reported through the view context.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions;

import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.selection.InvalidConversionException;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml.GraphMLSerializer;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;

/**
 * Action that saves the graph as a temporary file and then opens a comparison between that and
 * a specified existing file.
 */
public class CompareToSavedAction extends MJAbstractAction {

  private final DependencyManager fDependencyManager;
  private final File fProjectRoot;
  private final ViewContext fViewContext;

  /**
   * Constructs a new {@link CompareToSavedAction}.
   *
   * @param viewContext to display to.
   * @param dependencyManager to use when creating DependencyGraphs
   * @param projectRoot of the current project
   */
  public CompareToSavedAction(DependencyManager dependencyManager,
                              File projectRoot,
                              ViewContext viewContext) {
    fViewContext = viewContext;
    fDependencyManager = dependencyManager;
    fProjectRoot = projectRoot;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // One GraphML serializer supplies both the chooser's only filter and the writer for the
    // current graph, so both sides of the comparison are in the same format.
    GraphSerializer serializer = new GraphMLSerializer();
    final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
    // With the accept-all filter off, the chooser offers only GraphML files.
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.addChoosableFileFilter(serializer.getFilter());
    Component parent = ProjectRootComponentFinder.locateParent(fViewContext.getComponent());
    fileChooser.showOpenDialog(parent);
    final File savedGraph = fileChooser.getSelectedFile();
    // A cancelled dialog or a null selection ends the action before any task is queued.
    if (fileChooser.getState() != JFileChooser.APPROVE_OPTION || savedGraph == null) {
      return;
    }

    // Writing and comparing run on the project executor rather than the calling thread; the
    // selected file and the serializer are captured by the task.
    ProjectExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          File currGraph = File.createTempFile("graph", ".graphml");
          GraphSerializer.Writer writer = serializer.createWriter(fProjectRoot);
          // The try-with-resources block closes the stream, flushing the temporary file, before
          // the comparison reads it.
          try (OutputStream currOutputStream = new FileOutputStream(currGraph)) {
            fDependencyManager.save(writer, currOutputStream);
          }
          ComparisonSelection comparisonSelection = new ComparisonSelection(FileUtils.convertFileToComparisonSource(savedGraph),
                                                                            FileUtils.convertFileToComparisonSource(currGraph));
          ComparisonUtilities.startComparison(comparisonSelection);
        }
        catch (IOException | ProjectException | InvalidConversionException e) {
          // A failure at any step is passed to the view context, and no comparison is started
          // after a failed write.
          fViewContext.handle(e);
        }
      }
    });
  }
}
