/*
 * Exposes project operations to MATLAB callers, turning MATLAB char arrays into Java strings and
 * files and turning results back into char arrays through MatlabAPIUtils.getMatlabString. Every
 * public call looks up a control set facade again from the stored root, using
 * getMatchingControlSetFacade for top-level projects and getReferencedControlSet for references,
 * and most calls then delegate to the project manager facade obtained from it. Nothing is cached
 * between calls, so each call performs its own lookup. Export profile queries build an in-memory
 * copy of the project manager, apply the profile's export filters to that copy and report the
 * files that remain, so the filters never modify the loaded project's manager. Java calls that can
 * throw project exceptions run inside MatlabAPIUtils.processMatlabAPIJavaCall.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory.ExportFilterSetGenerator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiWorkingFolderDefinitionProvider;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata.FileMetadataManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.entrypoint.EntryPointManagerFacade;
import com.mathworks.toolbox.slproject.project.metadata.MetadataFactoryFinder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.stream.Collectors;

public class MatlabAPIMatlabProjectManager {
    /**
     * Root folder used to find the control set on every call; it is also passed directly to the
     * status cache for the repository specifier and to the factory in isTopLevel.
     */
    private final File fTargetProjectRoot;
    /**
     * Selects top-level lookup or reference lookup in getProjectControlSetFacade.
     */
    private final boolean fTopLevel;
    /**
     * Matters for lookup only when the project is a reference, where its inverse is passed as the
     * writable flag; it also makes getWorkingFolderNames return an empty array.
     */
    private final boolean fReadOnly;

    /**
     * Creates an API project manager for the top level project found at the given folder location
     */
    public MatlabAPIMatlabProjectManager(File projectRoot) {
        // A top-level, writable manager.
        this(projectRoot, true, false);
    }

    public MatlabAPIMatlabProjectManager(File projectRoot, boolean topLevel, boolean readOnly) {
        fTopLevel = topLevel;
        fReadOnly = readOnly;
        fTargetProjectRoot = projectRoot;
    }

    public static MatlabAPIMatlabProjectManager newInstance(char[] projectRoot) {
        return newInstance(projectRoot, true);
    }

    public static MatlabAPIMatlabProjectManager newInstance(char[] projectRoot, boolean isTopLevel) {
        // The read-only flag is the inverse of the top-level flag, so a reference made through
        // this overload is always read-only and a top-level project never is; for example,
        // isTopLevel=false gives readOnly=true.
        return newInstance(projectRoot, isTopLevel, !isTopLevel);
    }

    /**
     * Creates an API project manager for a project found at the given location. If the topLevel argument is true, the
     * manager is created for a top level project, and if it is false, the manager is for a project reference inside a
     * top level project. If this is a project reference, readOnly determines whether it is a read-only reference or not.
     */
    public static MatlabAPIMatlabProjectManager newInstance(char[] projectRoot, boolean topLevel, boolean readOnly) {
        // The char array is copied into a String unchanged, so the File path is exactly the MATLAB
        // characters with no trimming or normalisation.
        return new MatlabAPIMatlabProjectManager(new File(new String(projectRoot)), topLevel, readOnly);
    }

    public char[] getMetadataManagerName() throws MatlabAPIException {
        return getProjectManagerFacade().getMetadataManagerName();
    }

    public char[][] addFile(char[] projectRoot, char[] files) throws MatlabAPIException {
        return getProjectManagerFacade().addFile(projectRoot, files);
    }

    public char[][] addFolderIncludingChildFiles(char[] projectRoot, char[] projectFolder) throws MatlabAPIException {
        return getProjectManagerFacade().addFolderIncludingChildFiles(projectRoot, projectFolder);
    }

    public FolderReference[] addFolderToProjectPath(char[] projectRoot, char[] projectFolder) throws MatlabAPIException {
        return getProjectManagerFacade().addFolderToProjectPath(projectRoot, projectFolder);
    }

    public void removeFile(char[] projectRoot, char[] files) throws MatlabAPIException {
        getProjectManagerFacade().removeFile(projectRoot, files);
    }

    public void removeFolderFromProjectPath(char[] projectRoot, char[] projectFolder) throws MatlabAPIException {
        getProjectManagerFacade().removeFolderFromProjectPath(projectRoot, projectFolder);
    }

    public FolderReference[] addProjectReference(char[] projectRoot, char[] referencePath, boolean createWriteable) throws MatlabAPIException {
        return getProjectManagerFacade().addProjectReference(projectRoot, referencePath, createWriteable);
    }

    public void removeProjectReference(char[] projectRoot, char[] referencePath) throws MatlabAPIException {
        getProjectManagerFacade().removeProjectReference(projectRoot, referencePath);
    }

    public char[][] getIgnoredFiles() throws MatlabAPIException {
        // The facade returns File objects, so each one is converted to its toString path before
        // becoming a MATLAB string.
        return MatlabAPIUtils.getMatlabString(
                getProjectManagerFacade()
                        .getIgnoredFiles()
                        .stream()
                        .map(File::toString)
                        .collect(Collectors.toList())
        );
    }

    public char[][] getIgnoredFilePatterns() throws MatlabAPIException {
        return MatlabAPIUtils.getMatlabString(getProjectManagerFacade().getIgnoredFilePatterns());
    }

    /**
     * A null or empty array clears the patterns by passing an empty list. Leading and trailing
     * whitespace is trimmed from each pattern, so " *.asv " becomes "*.asv" and "a b" stays "a b".
     */
    public void setIgnoredFilePatterns(char[][] ignoredFilePatterns) throws MatlabAPIException {
        Collection<String> patterns = new ArrayList<>();

        if (ignoredFilePatterns != null && ignoredFilePatterns.length > 0) {
            patterns = Arrays
                    .stream(ignoredFilePatterns)
                    .map(String::valueOf)
                    .map(String::trim)
                    .collect(Collectors.toList());
        }

        getProjectManagerFacade().setIgnoredFilePatterns(patterns);
    }

    /**
     * The facade is looked up afresh on every call, and any failure to find it surfaces as the
     * declared MatlabAPIMatlabException.
     */
    private ProjectControlSetFacade getProjectControlSetFacade() throws MatlabAPIMatlabException {
        if (fTopLevel) {
            return MatlabAPIFacadeFactory.getMatchingControlSetFacade(fTargetProjectRoot);
        } else {
            // Writability is the inverse of the read-only flag, so fReadOnly=false requests a
            // writable reference.
            return MatlabAPIFacadeFactory.getReferencedControlSet(fTargetProjectRoot, ! fReadOnly);
        }
    }

    private ProjectManagerFacade getProjectManagerFacade() throws MatlabAPIMatlabException {
        return getProjectControlSetFacade().getProjectManager();
    }

    public char[][] getName() throws MatlabAPIException {
        return MatlabAPIUtils.getMatlabString(getProjectManagerFacade().getName());
    }

    public void setName(String name) throws MatlabAPIException {
        getProjectManagerFacade().setName(name);
    }

    public char[][] getProjectDescription() throws MatlabAPIException {
        return MatlabAPIUtils.getMatlabString(getProjectManagerFacade().getProjectDescription());
    }

    public char[][] getMetadataType() throws MatlabAPIException {
        // The root comes from the facade rather than from fTargetProjectRoot, so the detection
        // runs on the root of the manager that was actually resolved.
        File projectRoot = getProjectManagerFacade().getProjectRoot();
        // Returns the fully qualified class name of the metadata manager factory detected for the
        // root, not a display label; the detection runs inside processMatlabAPIJavaCall so that
        // its checked exceptions are handled by that wrapper.
        return MatlabAPIUtils.getMatlabString(MatlabAPIUtils
                .<MetadataManagerFactory>processMatlabAPIJavaCall(() -> MetadataFactoryFinder.getManagerForDirectory(projectRoot))
                .getClass()
                .getName());
    }

    public void setProjectDescription(String description) throws MatlabAPIException {
        getProjectManagerFacade().setProjectDescription(description);
    }

    public void refreshSourceControlCache() throws MatlabAPIException {
        getProjectControlSetFacade().getCMStatusCache().refresh();
    }

    public char[][] getLocalStatus(char[] projectRoot, char[] filePath) throws MatlabAPIException {
        // The path may be relative, so it is resolved against the given project root first, and
        // the status cache is then queried with the resolved file.
        File relativeFilePath = new File(new String(filePath));
        File absoluteFilePath = getProjectManagerFacade().resolveProjectFile(new String(projectRoot), relativeFilePath);

        return MatlabAPIUtils.getMatlabString(getProjectControlSetFacade()
                        .getCMStatusCache()
                        .getFileState(absoluteFilePath)
                        .getLocalStatus()
                        .toString());
    }

    /**
     * Queries the stored root, not a root passed in by the caller.
     */
    public char[][] getRepositorySpecifier() throws MatlabAPIException {
        return MatlabAPIUtils.getMatlabString(getProjectControlSetFacade()
                .getCMStatusCache()
                .getRepositorySpecifier(fTargetProjectRoot));
    }

    public char[][] getSystemName() throws MatlabAPIException {
        return MatlabAPIUtils.getMatlabString(getProjectControlSetFacade()
                                             .getCMStatusCache()
                                             .getSystemName());
    }

    public Collection<char[][]> getGenericLabels() throws MatlabAPIException {
        // Each label's text is converted separately, so the result holds one char[][] for each
        // label, in the order of the source collection.
        return ListTransformer.transform(getProjectControlSetFacade().getGenericLabels(), new SafeTransformer<CMReadableLabel,char[][]>() {
            @Override
            public char[][] transform(CMReadableLabel label) {
                return MatlabAPIUtils.getMatlabString(label.getText());
            }
        });
    }

    public EntryPointManagerFacade getEntryPointManager() throws MatlabAPIException {
        return getProjectManagerFacade().getEntryPointManager();
    }

    public FileMetadataManagerFacade getFileMetadataNodeManagerFor(char[] senderPath) throws MatlabAPIMatlabException {
        return getProjectManagerFacade().getFileMetadataNodeManagerFor(senderPath);
    }

    public char[][] createCategory(String categoryName, String categoryDescription, boolean exclusionRights) throws MatlabAPIException {
        return getProjectManagerFacade().createCategory(categoryName, categoryDescription, exclusionRights);
    }

    public char[][] findFile(char[] projectRoot, char[] filePath) throws MatlabAPIException {
        // A null root returns null before any facade lookup takes place.
        if (projectRoot == null) {
            return null;
        }

        // The facade is fetched outside the try block, so lookup failures still propagate; only
        // failures during resolution or the membership check are turned into null.
        ProjectManagerFacade projectManagerFacade = getProjectManagerFacade();

        try {
            File resolvedFilePath = projectManagerFacade.resolveProjectFile(new String(projectRoot), new File(new String(filePath)));

            // A file that resolves but is not part of the project gives the same null result as a
            // resolution failure, so callers cannot tell the two cases apart.
            if (projectManagerFacade.isFileInProject(resolvedFilePath)) {
                return MatlabAPIUtils.getMatlabString(resolvedFilePath.getPath());
            } else {
                return null;
            }
        }
        catch (MatlabAPIMatlabException e) {
            return null;
        }
    }

    public void export(String location, MetadataManagerFactory metadataManagerFactory, String label, boolean includeMetadata, String password, boolean includeSubfolders, Object[] files, boolean overwriteExistingFiles, String filterId) throws MatlabAPIException {
        // Every element of files must be a String, because the cast throws ClassCastException for
        // any other type.
        Collection<String> stringFiles = ListTransformer.transform(new SafeTransformer<Object,String>() {
            @Override
            public String transform(Object object) {
                return (String) object;
            }}, files);

        getProjectManagerFacade().export(location, metadataManagerFactory, label, includeMetadata, password, includeSubfolders, stringFiles, overwriteExistingFiles, filterId);
    }

    public MLArrayRef getNativeContainer() throws MatlabAPIException {
        return getProjectControlSetFacade().getProjectControlSet().getExtension(DependencyExtension.class).getNativeContainer();
    }

    public MatlabAPIDependencyGraph getDependencyGraph() throws MatlabAPIException {
        // The control set is fetched outside the wrapped call, while the extension lookup and
        // graph retrieval run inside it.
        final ProjectControlSet controlSet = getProjectControlSetFacade().getProjectControlSet();

        return MatlabAPIUtils.processMatlabAPIJavaCall(new MatlabAPIUtils.MatlabAPIJavaCall<MatlabAPIDependencyGraph>() {
            @Override
            public MatlabAPIDependencyGraph call() {
                DependencyExtension dependencyExtension = controlSet.getExtension(DependencyExtension.class);

                DependencyGraph dependencyGraph;

                // When no dependency extension is present, the method returns a graph from a
                // builder with nothing added instead of failing.
                if (dependencyExtension == null) {
                    dependencyGraph = new DependencyGraphBuilder().build();
                } else {
                    dependencyGraph = dependencyExtension.getDependencyManager().getDependencyGraph();
                }

                return new MatlabAPIDependencyGraph(dependencyGraph);
            }
        });
    }

    /**
     * Returns the constructor flag as it stands.
     */
    public boolean isReadOnlyReference() {
        return fReadOnly;
    }

    public boolean isTopLevel() {
        // Asks the factory about the stored root instead of returning fTopLevel, so the result can
        // differ from the flag used to choose the lookup path.
        return MatlabAPIFacadeFactory.isTopLevel(fTargetProjectRoot);
    }

    public char[][] getWorkingFolderNames() throws MatlabAPIException {
        // Read-only references report no working folders.
        if (isReadOnlyReference()) {
            return new char[0][0];
        }

        // Collects folder keys from every registered working-folder factory, each created with a
        // null argument, and flattens them into a single list; duplicate keys from different
        // factories are kept.
        return MatlabAPIUtils.getMatlabString(OsgiWorkingFolderDefinitionProvider.getInstance().getFactories().stream()
                .map(factory -> factory.create(null))
                .map(WorkingFolderExtension::getFolders)
                .flatMap(Collection::stream)
                .map(WorkingFolder::getKey)
                .collect(Collectors.toList()));
    }

    public char[][] getWorkingFolderValue(char[] folderName, boolean local) throws MatlabAPIException {
        // The name is resolved to a WorkingFolder through the control set's working-folder runner,
        // and local selects which definition is looked up.
        WorkingFolder workingFolder = getWorkingFolder(new String(folderName), local);

        return getProjectManagerFacade().getWorkingFolderValue(workingFolder);
    }

    public void setWorkingFolderValue(char[] workingFolderName, char[] senderPath, char[] folderPath) throws MatlabAPIException {
        // Setting always looks up the non-local definition, whatever the getter was asked for.
        WorkingFolder workingFolder = getWorkingFolder(new String(workingFolderName), false);

        getProjectManagerFacade().setWorkingFolderValue(senderPath, folderPath, workingFolder);
    }

    private WorkingFolder getWorkingFolder(String folderName, boolean local) throws MatlabAPIException {
        return getProjectControlSetFacade().getWorkingFolderRunner().getWorkingFolder(folderName, local);
    }

    public char[][] getAvailableExportProfiles() throws MatlabAPIException {
        // The profile manager is fetched outside the wrapped call, and only the iteration over
        // profiles runs inside it.
        ExportProfileManager exportProfileManager = getProjectControlSetFacade().getProjectControlSet().getProjectManager().getExportProfileManager();

        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            // A HashSet is used, so duplicate profile names collapse into one entry and the order
            // of the result is undefined.
            Collection<String> exportProfileLabels = new HashSet<>();

            for (ExportProfile exportProfile : exportProfileManager.getProfiles()) {
                exportProfileLabels.add(exportProfile.getName());
            }

            return MatlabAPIUtils.getMatlabString(exportProfileLabels);
        });
    }

    /**
     * The label is matched against profile names by getProfile.
     */
    public char[][] getExportedFiles(String exportProfileLabel) throws MatlabAPIException {
        ProjectControlSet controlSet = getProjectControlSetFacade().getProjectControlSet();

        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            // Filters run on an in-memory copy, so their modify calls change only the copy; an
            // unmatched label makes getProfile throw CoreProjectException inside the wrapper.
            ProjectManager inMemoryManager = createInMemoryCopy(controlSet.getProjectManager());

            for (ExportFilter filter : ExportFilterSetGenerator.generateFiltersFrom(getProfile(controlSet, exportProfileLabel))) {
                filter.modify(inMemoryManager);
            }

            // Absolute paths are gathered in a HashSet, so duplicates collapse and the order is
            // undefined.
            Collection<String> filePaths = new HashSet<>();

            for (File file : inMemoryManager.getProjectFiles()) {
                filePaths.add(file.getAbsolutePath());
            }

            return MatlabAPIUtils.getMatlabString(filePaths);
        });
    }

    /**
     * Scans the profiles and returns the first one whose name equals the argument; because
     * Objects.equals is used, a null argument matches a profile with a null name.
     */
    private static ExportProfile getProfile(ProjectManagementSet projectManagementSet, String exportProfileUuid) throws ProjectException {
        for (ExportProfile exportProfile : projectManagementSet.getProjectManager().getExportProfileManager().getProfiles()) {
            if (Objects.equals(exportProfile.getName(), exportProfileUuid)) {
                return exportProfile;
            }
        }

        // Reached only when no profile name matches.
        throw new CoreProjectException("export.profile.invalidUuid");
    }

    /**
     * Copies the manager's metadata into a fresh in-memory metadata manager through its archiver,
     * then builds a ProjectManagerBase on the same root and file status cache, backed by that
     * in-memory metadata.
     */
    private static ProjectManager createInMemoryCopy(ProjectManager manager) throws ProjectException {
        InMemoryMetadataManager memoryMetadataManager = new InMemoryMetadataManager();

        manager.createMetadataArchiver().copy(memoryMetadataManager);

        ProjectMetadataManagerSet metadataManagerSet = new ProjectMetadataManagerSet(manager.getProjectRoot(),
                                                                                     manager.getFileStatusCache(),
                                                                                     new InMemoryMetadataManagerFactory(),
                                                                                     memoryMetadataManager);

        ProjectManager inMemoryManager = new ProjectManagerBase(manager.getProjectRoot(), metadataManagerSet);
        // The copy is loaded before it is returned, so callers can apply filters and call
        // getProjectFiles on it straight away.
        inMemoryManager.load();
        return inMemoryManager;
    }
}
