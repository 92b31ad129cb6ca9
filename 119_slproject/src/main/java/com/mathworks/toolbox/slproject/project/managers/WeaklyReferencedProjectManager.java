/*
 * Wraps another ProjectManager behind a WeakReference, so this object can be handed around without
 * keeping the real manager reachable. Nearly every method follows one pattern: read the reference
 * once into a local, return a fallback if the referent has been cleared, and otherwise forward the
 * call with the same arguments. Fallbacks are null for sub-managers and other objects, an empty
 * string for text, a new empty list for collections, false for most queries, and a silent no-op
 * for commands. The project root is captured eagerly at construction, so getProjectRoot keeps
 * answering after the delegate is gone. dispose never forwards.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class WeaklyReferencedProjectManager implements ProjectManager
{
    /**
     * The only link to the real manager. Once the garbage collector clears a WeakReference it
     * never becomes non-null again, so after the first null read every method here stays on its
     * fallback path for good.
     */
    private final WeakReference<ProjectManager> fProjectManagerRef;
    /**
     * Copied out of the delegate while it is still strongly reachable, because it could not be
     * recovered after collection; final and never reassigned.
     */
    private final File fProjectRoot;

    /**
     * projectManager must be non-null, because getProjectRoot is called on it right away and would
     * throw a NullPointerException otherwise. Some other code has to hold a strong reference to
     * it; if none exists, the referent may be cleared as soon as the collector runs, even before
     * the first forwarded call.
     */
    public WeaklyReferencedProjectManager(final ProjectManager projectManager)
    {
        fProjectManagerRef = new WeakReference<ProjectManager>(projectManager);
        fProjectRoot = projectManager.getProjectRoot();
    }

    @Override
    public EnvironmentCustomizationManager getEnvironmentCustomizationManager()
    {
        // get() is read once into a local. That local is a strong reference for the rest of the
        // call, so the delegate cannot be collected between the null check and the forwarded call;
        // calling get() twice could yield non-null and then null.
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // A null here means the delegate was collected, so callers of this getter must handle
            // null; the same holds for the other sub-manager getters below.
            return null;
        }
        return projectManager.getEnvironmentCustomizationManager();
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getProjectReferenceManager();
    }

    @Override
    public WorkingFolderReferenceManager getWorkingFolderReferenceManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getWorkingFolderReferenceManager();
    }

    @Override
    public Collection<File> add(final Collection<File> files,
                                final Attribute... attributes) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // With no delegate, the input collection itself is handed back unchanged and no file
            // is added to anything.
            return files;
        }
        return projectManager.add(files, attributes);
    }

    @Override
    public String getName()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // An empty string rather than null, so callers that format or compare the name keep
            // working after collection.
            return "";
        }
        return projectManager.getName();
    }

    @Override
    public FolderReferenceManager<FolderReference> getProjectPathManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getProjectPathManager();
    }

    @Override
    public ToolboxReferenceManager getToolboxReferenceManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getToolboxReferenceManager();
    }

    @Override
    public ExportProfileManager getExportProfileManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getExportProfileManager();
    }

    @Override
    public void dispose()
    {
        //You shouldn't dispose a project manager that you only have a weak reference to.
    }

    /**
     * Reports the project as disposed when the delegate has been collected, even though dispose on
     * this wrapper never does anything.
     */
    @Override
    public boolean isDisposed()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Collection is treated the same as disposal, so code that polls isDisposed stops
            // using this wrapper once the referent is cleared.
            return true;
        }
        return projectManager.isDisposed();
    }

    @Override
    public String getUUID()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Empty string fallback, matching getName and getMetadataManagerName.
            return "";
        }
        return projectManager.getUUID();
    }

    @Override
    public GenericFileDescriber getFileDescriber()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Rather than null, a fresh describer is built on each call: canDescribe accepts any
            // file, and getDescriptionFor returns an empty string. Callers therefore get a usable
            // object with blank descriptions instead of a NullPointerException.
            return new GenericFileDescriber()
            {
                @Override
                public String getDescriptionFor(final File file)
                {
                    return "";
                }

                @Override
                public boolean canDescribe(final File file)
                {
                    return true;
                }
            };
        }
        return projectManager.getFileDescriber();
    }

    @Override
    public void setName(final String projectName) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // The rename is dropped silently; no ProjectException is thrown, so callers cannot
            // tell the name was not stored.
            return;
        }
        projectManager.setName(projectName);
    }

    @Override
    public void create(final String nameFromUI) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Neither create nor load (below) signals that the delegate is gone; both simply
            // return.
            return;
        }
        projectManager.create(nameFromUI);
    }

    @Override
    public void load() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        projectManager.load();
    }

    @Override
    public Collection<File> getProjectFiles() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // A new mutable ArrayList on every call, so a caller that modifies the result affects
            // nothing shared.
            return new ArrayList<File>();
        }
        return projectManager.getProjectFiles();
    }

    @Override
    public File getProjectRoot()
    {
        // The only method that never reads the reference. It answers from the value captured in
        // the constructor and stays valid after the delegate is collected.
        return fProjectRoot;
    }

    @Override
    public EntryPointManager getEntryPointManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getEntryPointManager();
    }

    @Override
    public Collection<File> remove(final Collection<File> files,
                                   Attribute... attributes) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // As with add, the given files are returned untouched and nothing is removed.
            return files;
        }
        return projectManager.remove(files, attributes);
    }

    @Override
    public void subscribe(FileChangeRequestListener requestListener)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // The listener is never registered when the delegate is gone, so a later unSubscribe
            // with the same listener is a harmless no-op too.
            return;
        }
        projectManager.subscribe(requestListener);
    }

    @Override
    public void unSubscribe(FileChangeRequestListener requestListener)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        projectManager.unSubscribe(requestListener);
    }

    @Override
    public Collection<File> getAssociatedMetadataFiles(File file) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Empty list instead of null, so iteration by callers needs no null check.
            return new ArrayList<File>();
        }
        return projectManager.getAssociatedMetadataFiles(file);
    }


    @Override
    public void setFileNamesToIgnore(final Collection<String> namesOfFilesToIgnore)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // The ignore list is dropped and not kept locally, so it is not applied even if other code
        // later reaches the real manager through another path.
        projectManager.setFileNamesToIgnore(namesOfFilesToIgnore);
    }


    @Override
    public String getMetadataManagerName()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return "";
        }
        return projectManager.getMetadataManagerName();
    }

    @Override
    public ProjectConfiguration getProjectConfiguration() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // May return null despite the checked exception in the signature; the fallback path
            // never throws.
            return null;
        }
        return projectManager.getProjectConfiguration();
    }

    @Override
    public void setProjectConfiguration(final ProjectConfiguration projectConfiguration) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // The configuration is discarded when the delegate is gone.
        projectManager.setProjectConfiguration(projectConfiguration);
    }

    @Override
    public Collection<File> getAllFilesUnderProjectRoot() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Unlike the other collection fallbacks, this returns an immutable one-element set
            // holding just the captured root. For a root of /work/proj, the result is
            // [/work/proj], and calling add on it throws UnsupportedOperationException.
            return Collections.singleton(fProjectRoot);
        }
        return projectManager.getAllFilesUnderProjectRoot();
    }

    @Override
    public Collection<File> getAllMetadataFiles() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return new ArrayList<File>();
        }

        // Forwarded unchanged; the empty-list fallback above mirrors getAssociatedMetadataFiles.
        return projectManager.getAllMetadataFiles();
    }

    @Override
    public void addListener(final ProjectEventsListener projectEventsListener)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // Listener registration is dropped, so a listener added after collection receives no
        // project events from this wrapper.
        projectManager.addListener(projectEventsListener);
    }

    @Override
    public void removeListener(final ProjectEventsListener projectEventsListener)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // Removal is a no-op for the same reason; there is no local listener list to clean up.
        projectManager.removeListener(projectEventsListener);
    }

    @Override
    public void refresh() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // Nothing is refreshed; the call returns normally.
        projectManager.refresh();
    }

    @Override
    public void setExtensionMetadataMetadata(final ExtensionMetadata extensionMetadata) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // The extension metadata is discarded when the delegate is gone.
        projectManager.setExtensionMetadataMetadata(extensionMetadata);
    }

    @Override
    public ExtensionMetadata getExtensionMetadataMetadata(final ExtensionCategory extensionCategory) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Null for any category once the delegate is collected.
            return null;
        }
        return projectManager.getExtensionMetadataMetadata(extensionCategory);
    }

    @Override
    public boolean isFileContainedWithinProjectRoot(final File file)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        // The && short-circuits, so the delegate is only consulted when the reference is still
        // set; otherwise the answer is false for every file, including the captured root itself.
        return projectManager != null && projectManager.isFileContainedWithinProjectRoot(file);
    }

    @Override
    public FileStatusCache getFileStatusCache()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        // Null fallback: callers caching the status cache must recheck after collection.
        return projectManager.getFileStatusCache();
    }

    @Override
    public CategoryManager getCategoryManager()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getCategoryManager();
    }

    @Override
    public Collection<FileLabel> addLabels(final Collection<File> files,
                                           final Collection<Label> labels) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // No labels are applied, and the empty result reports none added.
            return new ArrayList<FileLabel>();
        }
        return projectManager.addLabels(files, labels);
    }

    @Override
    public void removeLabels(final Collection<File> files,
                             final Collection<Label> labels) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Label removal is silently skipped.
            return;
        }
        projectManager.removeLabels(files, labels);
    }

    @Override
    public Collection<FileLabel> getLabels(final File file) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // A collected delegate reports no labels for any file.
            return new ArrayList<FileLabel>();
        }
        return projectManager.getLabels(file);
    }

    @Override
    public void removeCategory(final Collection<File> files,
                               final Category category) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Category removal is skipped without error.
            return;
        }
        projectManager.removeCategory(files, category);
    }

    @Override
    public void setFileRenamer(final FileMover fileRenamer)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // The renamer is dropped, so getFileRenamer will return null afterwards.
        projectManager.setFileRenamer(fileRenamer);
    }

    @Override
    public FileMover getFileRenamer()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        return projectManager.getFileRenamer();
    }

    @Override
    public void move(final File sourcePath,
                     final File destinationPath,
                     final Attribute... attributes) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // No file is moved and no exception is raised, so the source stays where it was.
            return;
        }
        projectManager.move(sourcePath, destinationPath, attributes);
    }

    @Override
    public File getProjectDefinitionDir()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Null, unlike getProjectRoot, because this directory was not captured at
            // construction.
            return null;
        }
        return projectManager.getProjectDefinitionDir();
    }

    @Override
    public Collection<LabelIDSet> getLabelIDSets(final File file) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return new ArrayList<LabelIDSet>();
        }
        return projectManager.getLabelIDSets(file);
    }

    @Override
    public MetadataArchiver createMetadataArchiver()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Null archiver once collected; callers must check before using it.
            return null;
        }
        return projectManager.createMetadataArchiver();
    }

    @Override
    public void ensureProjectBookmarkFileExists()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // Nothing is created on disk when the delegate is gone.
        projectManager.ensureProjectBookmarkFileExists();
    }

    @Override
    public boolean isFileInProject(final File file) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Every file is reported as outside the project after collection.
            return false;
        }
        return projectManager.isFileInProject(file);
    }

    @Override
    public boolean isDirectory(final File fileInProject) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // False even for a real directory, because the file system is never consulted on this
            // path.
            return false;
        }
        return projectManager.isDirectory(fileInProject);
    }

    @Override
    public Collection<File> getChildProjectFiles(final File fileInProject) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // No children are reported for any file.
            return new ArrayList<File>();
        }
        return projectManager.getChildProjectFiles(fileInProject);
    }

    @Override
    public Collection<String> getIgnorableFileNames()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Empty list of names; this does not reflect names passed to setFileNamesToIgnore
            // earlier, since those were only held by the delegate.
            return new ArrayList<String>();
        }
        return projectManager.getIgnorableFileNames();
    }

    @Override
    public Collection<File> getProjectDirectoriesToIgnore()
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return new ArrayList<File>();
        }
        // Empty list of directories to ignore once collected.
        return projectManager.getProjectDirectoriesToIgnore();
    }

    @Override
    public FileMetadataManager getFileMetadataManagerFor(final String fileMetadataManagerName)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return null;
        }
        // Null for any manager name.
        return projectManager.getFileMetadataManagerFor(fileMetadataManagerName);
    }

    @Override
    public void touch(final Collection<File> filesNeedingUpdate)
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // Files needing update are silently ignored.
        projectManager.touch(filesNeedingUpdate);
    }

    @Override
    public Collection<File> getIgnoredFiles() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return new ArrayList<File>();
        }
        // An empty result, so nothing counts as ignored once the delegate is collected.
        return projectManager.getIgnoredFiles();
    }

    @Override
    public Collection<String> getIgnoredFilePatterns() throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            // Empty pattern list, a new instance on each call.
            return new ArrayList<String>();
        }
        return projectManager.getIgnoredFilePatterns();
    }

    @Override
    public void setIgnoredFilePatterns(final Collection<String> patterns) throws ProjectException
    {
        final ProjectManager projectManager = fProjectManagerRef.get();
        if (projectManager == null)
        {
            return;
        }
        // The patterns are discarded when the delegate is gone; they are not buffered for later.
        projectManager.setIgnoredFilePatterns(patterns);
    }
}
