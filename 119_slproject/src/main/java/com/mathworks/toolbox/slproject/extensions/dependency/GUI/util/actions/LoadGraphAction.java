package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtensionException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializerFinder;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

/**
 * Action that loads a serialized form of the graph into the dependency manager.
 */
public class LoadGraphAction extends MJAbstractAction {

  private final File fProjectRoot;
  private final ViewContext fViewContext;
  private final DependencyManager fDependencyManager;

  /**
   * Constructs a new {@link LoadGraphAction}.
   *
   * @param dependencyManager to save and load the current graph on
   * @param projectRoot for the project of which the dependencyGraph is a part
   * @param viewContext to use for displaying dialogs and errors
   */
  public LoadGraphAction(DependencyManager dependencyManager,
                         File projectRoot,
                         ViewContext viewContext) {
    fViewContext = viewContext;
    fDependencyManager = dependencyManager;
    fProjectRoot = projectRoot;
  }

  /**
   * Offers one filter per read-capable serializer and reads the chosen file with the serializer
   * whose filter was active when the dialog closed.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Create file filter and get file to load from the user
    final Map<FileExtensionFilter, GraphSerializer> filterMap = getSerializerMap(GraphSerializerFinder.getReadCapableSerializers());
    // The list keeps the map's insertion order, so the chooser's filter index maps back to the
    // serializer at the same position.
    final List<FileExtensionFilter> filters = new ArrayList<>(filterMap.keySet());
    final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.addChoosableFileFilters(filters);
    Component parent = ProjectRootComponentFinder.locateParent(fViewContext.getComponent());
    fileChooser.showOpenDialog(parent);
    if (fileChooser.getState() != JFileChooser.APPROVE_OPTION) {
      return;
    }

    // The file is read with the format of the active filter, not one inferred from the file name.
    final GraphSerializer serializer = filterMap.get(filters.get(fileChooser.getFileFilterIndex()));
    final File file = fileChooser.getSelectedFile();
    if (file == null) {
      return;
    }
    ProjectExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        GraphSerializer.Reader reader = serializer.createReader(fProjectRoot);
        try (InputStream inputStream = new FileInputStream(file)) {
          fDependencyManager.load(reader, inputStream);
        }
        catch (Exception e) {
          // Any exception from opening or loading is wrapped with the file's absolute path, so the
          // reported error names the file.
          fViewContext.handle(new DependencyExtensionException("loadsave.error.load", e, file.getAbsolutePath()));
        }
      }
    });
  }

  /**
   * Converts a List of GraphSerializers into a map from their file filter to their instances
   *
   * @param serializers to convert
   * @return filterMap
   */
  private static Map<FileExtensionFilter, GraphSerializer> getSerializerMap(List<GraphSerializer> serializers) {
    // Insertion order matters here because filters are later looked up by position. Serializers
    // with equal filters collapse to the last one in the list.
    final Map<FileExtensionFilter, GraphSerializer> filterMap = new LinkedHashMap<>();
    for (GraphSerializer serializer : serializers) {
      filterMap.put(serializer.getFilter(), serializer);
    }
    return filterMap;
  }
}
