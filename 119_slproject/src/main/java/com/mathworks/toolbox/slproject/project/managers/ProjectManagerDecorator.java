/*
 * Forwards every call of the ProjectManager interface to one wrapped delegate, so a subclass
 * overrides only the calls it changes and inherits pass-through for the rest. Layers stack into a
 * chain in which each layer holds the next, and the chain ends at a manager that is not a
 * decorator. Every forwarding method reaches the delegate through getDelegateManager, and a
 * subclass may override that method to swap the target at run time. getLayerOfType walks the chain
 * downward to find one layer by its exact class.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.slproject.Exceptions.MissingDecoratorException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManager;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.info.GenericFileDescriber;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManager;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;

import java.io.File;
import java.util.Collection;

/**
 * A {@link ProjectManager} decorator class.
 * 
 * This should be inherited if you want to add extra functionality to the ProjectManager interface but
 * continue to delegate the existing functionality to the previous classes.
 *
 */
public class ProjectManagerDecorator implements ProjectManager {
    /**
     * The next layer down, set once at construction. Read it through getDelegateManager rather
     * than directly, since an override of that method may return a different manager.
     */
    private final ProjectManager fProjectManager;

    /**
     * Constructor.
     *
     * @param projectManager The delegate
     */
    public ProjectManagerDecorator(ProjectManager projectManager) {
        // Stored as given, so the chain's order is fixed by the order in which decorators are
        // constructed around each other, with the newest outermost.
        fProjectManager = projectManager;
    }

    /**
     * Single routing point for all forwarded calls and for the walk in getLayerOfType. Overriding
     * it redirects the whole interface, as ProjectManagerInjectableDecorator does to swap
     * delegates without rebuilding the chain.
     */
    protected ProjectManager getDelegateManager() {
        return fProjectManager;
    }

    /**
     * Returns the layer for a given class that implements the ProjectManager interface.
     *
     * @param layerClass The class for the desired layer
     * @param <T> The Project Manager layer implementation
     * @return The decorator layer implementation
     * @throws ProjectException If the layer is not found in this layer of the delegation hierarchy
     */
    @SuppressWarnings("unchecked")
    public <T extends ProjectManagerDecorator> T getLayerOfType(Class<T> layerClass) throws ProjectException {
        // The search starts below this layer: the first step moves to the delegate, so a layer
        // never returns itself even when its own class matches. Example: an outer decorator wraps
        // a ProjectManagerLabelCaching, which wraps a plain manager. Asking for
        // ProjectManagerLabelCaching returns the middle layer on the first pass. Asking for
        // ProjectManagerReferenceCaching passes the middle layer, reaches the plain manager, finds
        // no match and throws MissingDecoratorException.
        ProjectManager currentLayer = this;
        while (true) {
            // The cast holds because the loop continues only after the previous layer passed the
            // decorator check below, or is this object on the first pass. The call is virtual, so
            // any overridden getDelegateManager steers the walk.
            currentLayer = ((ProjectManagerDecorator) currentLayer).getDelegateManager();
            // Uses exact class equality, not instanceof, so a subclass of the requested layer does
            // not match and the walk continues past it.
            if (currentLayer.getClass().equals(layerClass)) {
                return layerClass.cast(currentLayer);
            }

            // A manager that is not a decorator has no further delegate to follow, so reaching one
            // means the chain is exhausted.
            if (!ProjectManagerDecorator.class.isAssignableFrom(currentLayer.getClass())) {
                throw new MissingDecoratorException(layerClass);
            }
        }
    }

    @Override
    public void dispose() {
        // Disposal propagates down the chain, so disposing the outermost layer reaches the
        // innermost manager as well.
        getDelegateManager().dispose();
    }

    @Override
    public String toString() {
        // The class name is this layer's runtime class, while the root is obtained through
        // getProjectRoot, which is normally forwarded down to the innermost manager.
        return getClass().getSimpleName() + ": " + getProjectRoot();
    }

    @Override
    public boolean isDisposed() {
        // Reports the delegate's state, because this layer holds no disposed flag of its own.
        return getDelegateManager().isDisposed();
    }

    @Override
    public String getUUID() {
        // Identity comes from the delegate, so unless some layer overrides this, every layer in
        // one chain reports the same UUID.
        return getDelegateManager().getUUID();
    }

    @Override
    public void move(File from, File to, Attribute... attributes) throws ProjectException {
        // The attributes array is passed on unchanged. ProjectManagerLabelCaching overrides this
        // method to wipe its cache after the move.
        getDelegateManager().move(from, to, attributes);
    }

    @Override
    public EnvironmentCustomizationManager getEnvironmentCustomizationManager() {
        return getDelegateManager().getEnvironmentCustomizationManager();
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager() {
        // Subclasses can return their own wrapper here instead, as ProjectManagerReferenceCaching
        // returns a caching one.
        return getDelegateManager().getProjectReferenceManager();
    }

    @Override
    public ToolboxReferenceManager getToolboxReferenceManager() {
        return getDelegateManager().getToolboxReferenceManager();
    }

    @Override
    public WorkingFolderReferenceManager getWorkingFolderReferenceManager() {
        return getDelegateManager().getWorkingFolderReferenceManager();
    }

    @Override
    public Collection<File> add(Collection<File> filesToAdd, Attribute... attributes) throws ProjectException {
        // Returns whatever collection the delegate returns. ProjectManagerReferenceCaching
        // overrides this to reject files before forwarding.
        return getDelegateManager().add(filesToAdd, attributes);
    }

    @Override
    public EntryPointManager getEntryPointManager() {
        return getDelegateManager().getEntryPointManager();
    }

    @Override
    public FolderReferenceManager<FolderReference> getProjectPathManager() {
        return getDelegateManager().getProjectPathManager();
    }

    @Override
    public ExportProfileManager getExportProfileManager() {
        return getDelegateManager().getExportProfileManager();
    }

    @Override
    public void create(String projectName) throws ProjectException {
        getDelegateManager().create(projectName);
    }

    @Override
    public void load() throws ProjectException {
        // Loading happens only in the delegate, so layers that keep caches must build or clear
        // them in their own override.
        getDelegateManager().load();
    }

    @Override
    public GenericFileDescriber getFileDescriber() {
        return getDelegateManager().getFileDescriber();
    }

    @Override
    public void refresh() throws ProjectException {
        // Refresh runs bottom-up only when an overriding layer calls super first; this default
        // simply passes the call on.
        getDelegateManager().refresh();
    }

    @Override
    public void addListener(ProjectEventsListener listener) {
        // Listeners are registered on the delegate, so they receive events raised below this
        // layer; this layer keeps no listener list.
        getDelegateManager().addListener(listener);
    }

    @Override
    public void removeListener(ProjectEventsListener listener) {
        getDelegateManager().removeListener(listener);
    }

    @Override
    public Collection<File> remove(Collection<File> filesToRemove, Attribute... attributes) throws ProjectException {
        return getDelegateManager().remove(filesToRemove, attributes);
    }

    @Override
    public Collection<File> getAssociatedMetadataFiles(File fileInProject) throws ProjectException {
        return getDelegateManager().getAssociatedMetadataFiles(fileInProject);
    }

    @Override
    public String getName() {
        return getDelegateManager().getName();
    }

    @Override
    public void setFileNamesToIgnore(Collection<String> dirNamesToIgnore) {
        getDelegateManager().setFileNamesToIgnore(dirNamesToIgnore);
    }

    @Override
    public Collection<File> getProjectFiles() throws ProjectException {
        return getDelegateManager().getProjectFiles();
    }

    @Override
    public File getProjectRoot() {
        return getDelegateManager().getProjectRoot();
    }

    @Override
    public void setName(String projectName) throws ProjectException {
        getDelegateManager().setName(projectName);
    }

    @Override
    public String getMetadataManagerName() {
        return getDelegateManager().getMetadataManagerName();
    }

    @Override
    public void subscribe(FileChangeRequestListener listenerToAdd) {
        // Subscription, like listener registration, lives in the delegate rather than in this
        // layer.
        getDelegateManager().subscribe(listenerToAdd);
    }

    @Override
    public void unSubscribe(FileChangeRequestListener listenerToRemove) {
        getDelegateManager().unSubscribe(listenerToRemove);
    }

    @Override
    public Collection<File> getAllFilesUnderProjectRoot() throws ProjectException {
        return getDelegateManager().getAllFilesUnderProjectRoot();
    }

    @Override
    public Collection<File> getAllMetadataFiles() throws ProjectException {
        return getDelegateManager().getAllMetadataFiles();
    }

    @Override
    public void setExtensionMetadataMetadata(ExtensionMetadata metadataToSet) throws ProjectException {
        getDelegateManager().setExtensionMetadataMetadata(metadataToSet);
    }

    @Override
    public ExtensionMetadata getExtensionMetadataMetadata(ExtensionCategory category) throws ProjectException {
        return getDelegateManager().getExtensionMetadataMetadata(category);
    }

    @Override
    public boolean isFileContainedWithinProjectRoot(File fileName) {
        return getDelegateManager().isFileContainedWithinProjectRoot(fileName);
    }

    @Override
    public FileStatusCache getFileStatusCache() {
        return getDelegateManager().getFileStatusCache();
    }

    @Override
    public CategoryManager getCategoryManager() {
        return getDelegateManager().getCategoryManager();
    }

    @Override
    public Collection<FileLabel> addLabels(Collection<File> files, Collection<Label> labels) throws ProjectException {
        // Label changes pass straight through here. ProjectManagerLabelCaching overrides this and
        // removeLabels to drop cached entries before forwarding.
        return getDelegateManager().addLabels(files, labels);
    }

    @Override
    public void removeLabels(Collection<File> files, Collection<Label> labels) throws ProjectException {
        getDelegateManager().removeLabels(files, labels);
    }

    @Override
    public void removeCategory(Collection<File> files, Category category) throws ProjectException {
        getDelegateManager().removeCategory(files, category);
    }

    @Override
    public void setFileRenamer(FileMover fileRenamer) {
        getDelegateManager().setFileRenamer(fileRenamer);
    }

    @Override
    public FileMover getFileRenamer() {
        return getDelegateManager().getFileRenamer();
    }

    @Override
    public File getProjectDefinitionDir() {
        return getDelegateManager().getProjectDefinitionDir();
    }

    @Override
    public Collection<FileLabel> getLabels(File fileInProject) throws ProjectException {
        // Uncached read. ProjectManagerLabelCaching overrides this and getLabelIDSets to serve
        // repeated lookups from its maps.
        return getDelegateManager().getLabels(fileInProject);
    }

    @Override
    public Collection<LabelIDSet> getLabelIDSets(File fileInProject) throws ProjectException {
        return getDelegateManager().getLabelIDSets(fileInProject);
    }

    @Override
    public MetadataArchiver createMetadataArchiver() {
        // The archiver is obtained from the delegate, and this layer does not wrap it.
        return getDelegateManager().createMetadataArchiver();
    }

    @Override
    public ProjectConfiguration getProjectConfiguration() throws ProjectException {
        return getDelegateManager().getProjectConfiguration();
    }

    @Override
    public void setProjectConfiguration(ProjectConfiguration configuration) throws ProjectException {
        getDelegateManager().setProjectConfiguration(configuration);
    }

    @Override
    public void ensureProjectBookmarkFileExists() {
        getDelegateManager().ensureProjectBookmarkFileExists();
    }

    @Override
    public boolean isDirectory(File fileInProject) throws ProjectException {
        return getDelegateManager().isDirectory(fileInProject);
    }

    @Override
    public boolean isFileInProject(File file) throws ProjectException {
        return getDelegateManager().isFileInProject(file);
    }

    @Override
    public Collection<File> getChildProjectFiles(File directoryInProject) throws ProjectException {
        return getDelegateManager().getChildProjectFiles(directoryInProject);
    }

    @Override
    public Collection<String> getIgnorableFileNames() {
        return getDelegateManager().getIgnorableFileNames();
    }

    @Override
    public Collection<File> getProjectDirectoriesToIgnore() {
        return getDelegateManager().getProjectDirectoriesToIgnore();
    }

    @Override
    public void touch(Collection<File> filesToTouch) {
        getDelegateManager().touch(filesToTouch);
    }

    @Override
    public FileMetadataManager getFileMetadataManagerFor(String metadataManagerName) {
        return getDelegateManager().getFileMetadataManagerFor(metadataManagerName);
    }

    @Override
    public Collection<File> getIgnoredFiles() throws ProjectException {
        return getDelegateManager().getIgnoredFiles();
    }

    @Override
    public Collection<String> getIgnoredFilePatterns() throws ProjectException {
        return getDelegateManager().getIgnoredFilePatterns();
    }

    @Override
    public void setIgnoredFilePatterns(Collection<String> patterns) throws ProjectException {
        // Last of the pass-through methods. Because the class implements ProjectManager and is
        // concrete, any new abstract interface method needs a forwarding override here so every
        // decorator inherits pass-through.
        getDelegateManager().setIgnoredFilePatterns(patterns);
    }
}
