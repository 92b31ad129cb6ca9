package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializerFinder;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.cfbutils.FileUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes the graph and saves it to a specified file.
 */
public class SaveGraphAction extends MJAbstractAction {

  private final ViewContext fViewContext;
  private final ProjectManager fProjectManager;
  private final DependencyManager fDependencyManager;

  /**
   * Constructs a new SaveGraphAction.
   *
   * @param projectManager of the project the graph is on
   * @param dependencyManager to load and save the graph on
   * @param viewContext context to use for displaying errors
   */
  public SaveGraphAction(ProjectManager projectManager,
                         DependencyManager dependencyManager,
                         ViewContext viewContext) {
    super(DependencyResources.getString("graph.action.saveGraphML.title"), IconEnumerationUtils.getIcon("save_ts_16.png"));
    fViewContext = viewContext;
    fProjectManager = projectManager;
    fDependencyManager = dependencyManager;
  }

  /**
   * Proposes a name from the project name and the first filter's extension. The graph is then
   * written with the serializer of whichever filter is active when the dialog closes.
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    // Create file filters and user selector
    final Map<FileExtensionFilter, GraphSerializer> filterMap = getSerializerMap(GraphSerializerFinder.getWriteCapableSerializers());
    final List<FileExtensionFilter> filters = new ArrayList<>(filterMap.keySet());
    final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.addChoosableFileFilters(filters);
    fileChooser.setIncludeFilterExtension(true);
    final String extension;
    // The first write-capable serializer supplies the default extension. With no such serializers,
    // get(0) throws before the dialog opens.
    extension = filters.get(0).getSimpleFilterExtension();
    // The suggested file is based on the project name and the default extension, placed in the
    // chooser's current directory.
    fileChooser.setSelectedFile(FileUtils.getNextNamedFile(fileChooser.getCurrentDirectory(), fProjectManager.getName(), extension, false, "", new FileFilter[0]));
    Component parent = ProjectRootComponentFinder.locateParent(fViewContext.getComponent());
    fileChooser.showSaveDialog(parent);
    // The filter active at close, not the default one, decides both the serializer and the
    // extension enforced below.
    FileExtensionFilter filter = filters.get(fileChooser.getFileFilterIndex());
    final GraphSerializer serializer = filterMap.get(filter);

    // State 0 means the user approved the dialog
    if (fileChooser.getState() == 0 && fileChooser.getSelectedFile() != null) {
      // Validate filename suffix
      final File compliantFile = getCompliantFilename(fileChooser.getSelectedFile(), filter.getSimpleFilterExtension());
      // The target file is resolved on the calling thread, and only the write runs in the executor
      // task.
      ProjectExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          GraphSerializer.Writer writer = serializer.createWriter(fProjectManager.getProjectRoot());
          // FileOutputStream creates or truncates the target, so an existing file is overwritten
          // without any further prompt here.
          try (OutputStream outputStream = new FileOutputStream(compliantFile)) {
            fDependencyManager.save(writer, outputStream);
          }
          catch (Exception exception) {
            // Any failure is passed to the view context instead of escaping the executor task.
            fViewContext.handle(exception);
          }
        }
      });
    }
  }

  /**
   * Returns a {@link File} with the {@link File#getPath() path} of the given
   * {@code file}, with the given {@code extension} added if necessary.
   *
   * @param file to append extension to.
   * @param extension to append to filepath.
   * @return a {@link File} with a {@code pathName} consisting of the
   * given {@code pathName} suffixed with the given {@code extension}.
   */
  private static File getCompliantFilename(File file, String extension) {

    // The extension is appended as is, with no separator added, so it must carry its own dot. For
    // example, "deps" with ".graphml" gives "deps.graphml", while "deps.graphml" comes back
    // unchanged. The check is case-sensitive, so "deps.GRAPHML" becomes "deps.GRAPHML.graphml".
    String pathname = file.getPath();
    // Don't add the extension if the user is specifying a directory.
    if (!file.isDirectory() && !pathname.endsWith(extension)) {

      // Suffix the selected file with the appropriate extension.
      return new File(String.format("%s%s", pathname, extension));
    }
    // Directories and paths that already end in the extension come back as the same File instance.
    return file;
  }

  /**
   * Converts a List of GraphSerializers into a map from their file filter to their instances
   *
   * @param serializers to convert
   * @return filterMap
   */
  private static Map<FileExtensionFilter, GraphSerializer> getSerializerMap(List<GraphSerializer> serializers) {
    // Insertion order keeps the filters in serializer order, so chooser indices line up with the
    // list built from keySet. Equal filters keep only the last serializer.
    final Map<FileExtensionFilter, GraphSerializer> filterMap = new LinkedHashMap<>();
    for (GraphSerializer serializer : serializers) {
      filterMap.put(serializer.getFilter(), serializer);
    }
    return filterMap;
  }
}
