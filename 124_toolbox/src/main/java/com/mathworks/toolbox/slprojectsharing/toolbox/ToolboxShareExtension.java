/*
 * Adds a share action that writes a toolbox packaging configuration file at the project root and
 * keeps it linked to the project. share checks whether that file exists on disk. If it does not,
 * the file is created, filled and saved. If it does, its identifiers are re-synchronized and its
 * exclude filter is regenerated and saved. Both paths link the configuration to the project
 * through a shared project ID and a toolbox identifier cached in project metadata. Whenever the
 * file is outside the project, the user is first asked on the Swing thread whether to add it. The
 * answer then runs on the project executor, which adds the file if chosen, updates it when it
 * already existed and opens it. Errors go to the form manager's handle method.
 */
package com.mathworks.toolbox.slprojectsharing.toolbox;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.deployment.services.DefaultGuidManagement;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.ProjectClient;
import com.mathworks.resources_folder.ResourcesFolderUtils;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;
import com.mathworks.toolbox.slproject.project.metadata.info.MetadataFileNotRecognizedException;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slprojectsharing.toolbox.resources.ToolboxResources;
import com.mathworks.toolbox_packaging.ToolboxPackagingResourceUtils;
import com.mathworks.toolbox_packaging.services.ToolboxPackagingService;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Handler for publishing MATLAB Projects as Mathworks Toolbox Installers.
 *
 * The Toolbox packaging extension enables a MATLAB Project to easily generate Toolbox installers from the contents of
 * the MATLAB Project. After clicking the Toolbox Packaging extension button a Toolbox Packaging Configuration file is
 * saved at the root of the MATLAB Project and is associated with the MATLAB Project.
 */
public class ToolboxShareExtension implements ShareExtension
{
    /**
     * Lazy holder: the JVM initializes INSTANCE only when this nested class is first used, so the
     * customization is built once, on the first getCustomization call, and class initialization
     * makes that thread-safe.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static class CustomizationHolder
    {
        static final ShareExtension.Customization INSTANCE =
            new CustomizationBuilder().setName(ToolboxResources.getString("extension.name"))
                                      .setDescription(ToolboxResources.getString("extension.description"))
                                      .setIcon(IconEnumerationUtils.getIcon("package_toolbox_24.png"))
                                      .setPriority(30.0).create();
    }

    private static ShareExtension.Customization getCustomizationInstance()
    {
        return CustomizationHolder.INSTANCE;
    }

    /**
     * Attribute on the project root's metadata node that caches the toolbox identifier, so a
     * configuration file that is deleted and recreated gets the same identifier back; read and
     * written only in synchronizeToolboxAndProject.
     */
    private static final String CACHED_TOOLBOX_ID_ATTRIBUTE = "toolbox.packaging.id";
    /**
     * Base name of the configuration file; getDefaultPackagingFile appends .prj and places it at
     * the project root, and share uses its existence to choose between create and update.
     */
    public static final String DEFAULT_PRJ_FILE_NAME = "ToolboxPackagingConfiguration";

    public static final String QUESTION_TITLE = ToolboxResources.getString("add.file.question.title");
    public static final String YES = DialogResources.getString("answer.yes");
    private static final String NO = DialogResources.getString("answer.no");

    /**
     * Key for looking up the packaging metadata manager of the project; if no manager exists for
     * it, synchronization throws MetadataFileNotRecognizedException.
     */
    private static final String TOOLBOX_PACKAGING_PRODUCT_KEY = "Toolbox.Packaging";

    /**
     * List of files that will not be filtered if found within the MATLAB Project
     */
    private static final List<String> ALWAYS_INCLUDE_FOR_PACKAGING =
        Arrays.asList("DesktopToolset.xml", "demos.xml", "info.xml", "helptoc.xml");

    /**
     * Share extension customization
     */
    @Override
    public ShareExtension.Customization getCustomization()
    {
        return getCustomizationInstance();
    }

    /**
     * Condition for whether or not the extension can be activated
     */
    @Override
    public boolean canShare(ProjectManagementSet manSet)
    {
        // Offered for every project whatever its state; problems only surface later in share,
        // through formManager.handle.
        return true;
    }

    /**
     * Share Extension button actions
     */
    @Override
    public void share(final ProjectManagementSet manSet, final ShareExtension.FormManager formManager)
    {
        try
        {
            // The location depends only on the project root, so every share call on the same
            // project targets the same file.
            File prjFile = getDefaultPackagingFile(manSet.getProjectManager());
            // Existence on disk, not membership in the project, picks the branch; a file that
            // exists but sits outside the project still takes the update path.
            if (!prjFile.exists())
            {
                createNewToolboxPackagingProject(manSet, prjFile, formManager);
            }
            else
            {
                updateExistingToolboxPackagingProject(manSet, prjFile, formManager);
            }
        }
        catch (Exception e)
        {
            // Catches failures from the synchronous part only; work deferred to the Swing and
            // executor threads reports its own failures to the same formManager.
            formManager.handle(e);
        }
    }

    private static void createNewToolboxPackagingProject(@NotNull final ProjectManagementSet manSet,
                                                         @NotNull final File prjFile,
                                                         @NotNull final ShareExtension.FormManager formManager)
        throws FileAlreadyExistsException, InvalidProjectException, ProjectException
    {
        ProjectManager manager = manSet.getProjectManager();
        // The configuration is written and saved before the user is asked, so answering No leaves
        // the file on disk but outside the project; the next share call then takes the update path
        // and asks again.
        createPackagingProject(manager, prjFile);

        // Ask user if the file should be added to target MATLAB Project
        askToAddFileToProject(manager, prjFile, formManager, new ParameterRunnable<Boolean>()
        {
            @Override
            public void run(Boolean add)
            {
                try
                {
                    if (add)
                    {
                        addFileToProject(manager, prjFile);
                    }
                    // Opening happens whatever the answer; only project membership depends on it.
                    openToolboxPackagingProject(prjFile, formManager);
                }
                catch (Exception e)
                {
                    formManager.handle(e);
                }
            }
        });
    }

    private static void updateExistingToolboxPackagingProject(@NotNull final ProjectManagementSet manSet,
                                                             @NotNull final File prjFile,
                                                             @NotNull final ShareExtension.FormManager formManager)
        throws ConfigurationManagementException, FileNotFoundException, InvalidFormatException,
               InvalidProjectException, ProjectException, UnavailableTargetException
    {
        final ProjectManager manager = manSet.getProjectManager();
        // Only a file outside the project triggers the question; a file already in the project
        // skips it and goes straight to the source control step.
        if (!manager.isFileInProject(prjFile))
        {
            // Ask user if the file should be added to target MATLAB Project
            askToAddFileToProject(manager, prjFile, formManager, new ParameterRunnable<Boolean>()
            {
                @Override
                public void run(Boolean add)
                {
                    try
                    {
                        if (add)
                        {
                            addFileToProject(manager, prjFile);
                        }
                        // On this branch no checkout happens: the file is added if chosen, then
                        // re-synchronized and saved, then opened, all on the project executor
                        // thread.
                        updatePackagingProject(manager, prjFile);
                        openToolboxPackagingProject(prjFile, formManager);
                    }
                    catch (Exception e)
                    {
                        formManager.handle(e);
                    }
                }
            });
        }
        else
        {
            // Checkout or add under source control runs before the update saves the file; without
            // a source control adapter this step does nothing.
            checkOutPackagingProject(manSet, prjFile);
            updatePackagingProject(manager, prjFile);
            openToolboxPackagingProject(prjFile, formManager);
        }
    }

    /**
     * Asks whether the Toolbox Packaging Configuration file should be added to the MATLAB Project and passes the
     * answer to the given action
     */
    private static void askToAddFileToProject(@NotNull final ProjectManager prjManager,
                                              @NotNull final File prjFile,
                                              @NotNull final ShareExtension.FormManager formManager,
                                              @NotNull final ParameterRunnable<Boolean> postAction)
    {
        // The dialog is built and shown on the Swing event thread, and the follow-up is handed to
        // the project executor, so the file and project work stays off the event thread; callers
        // return before the user answers.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                final String confirmMessage = MessageFormat.format(
                    ToolboxResources.getString("add.file.question.message"), prjFile.getAbsolutePath(),
                    prjManager.getName());

                // LinkedHashMap keeps the options in insertion order, so Yes comes before No; each
                // label maps to the Boolean passed on to postAction.
                final Map<String, Boolean> options = new LinkedHashMap<>();
                options.put(YES, true);
                options.put(NO, false);

                HTMLMessageDialog dialog =
                    new HTMLMessageDialog(QUESTION_TITLE, confirmMessage, HTMLMessageDialog.Type.QUESTION, options,
                                          false, formManager.getComponent());
                dialog.setWrapping(true);
                dialog.show();

                // Read once show returns and passed unchanged to postAction on the executor
                // thread.
                final Boolean shouldAdd = (Boolean) dialog.getResult();
                ProjectExecutor.getInstance().submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        postAction.run(shouldAdd);
                    }
                });
            }
        });
    }

    private static void openToolboxPackagingProject(@NotNull final File prjFile,
                                                    @NotNull final ShareExtension.FormManager formManager)
    {
        try
        {
            // showInfoDialog is queued only after open returns; it looks up the current client
            // when it runs and shows nothing if there is none.
            ProjectGUI.getInstance().open(prjFile);
            showInfoDialog();
        }
        catch (Exception e)
        {
            formManager.handle(e);
        }
    }

    /**
     * Iterates through all files within a project to produce an immobilized filter list that excludes Shared Resources
     * files/folders and any top level folders that are not unique to a MATLAB Project.
     *
     * @return The exclude filter text listing project files/folders that should be excluded from the Toolbox Installer
     */
    @NotNull
    private static String createFilterList(@NotNull ProjectManager manager) throws ProjectException
    {
        final StringBuilder filterList = new StringBuilder();

        // The header lines start with % and explain the pattern syntax; the generated entries
        // follow, one pattern per line.
        filterList
            .append(
                "% List files contained in your toolbox folder that you would like to exclude\n% from packaging.  "
                + "Excludes should be listed relative to the toolbox folder.\n% Some examples of how to specify "
                + "excludes are provided below:\n%\n% A single file in the toolbox folder:\n% .svn\n%\n% A single "
                + "file in a subfolder of the toolbox folder:\n% example/.svn\n%\n% All files in a subfolder of "
                + "the toolbox folder:\n% example/*\n%\n% All files of a certain name in all subfolders of the "
                + "toolbox folder:\n% **/.svn\n%\n% All files matching a pattern in all subfolders of the toolbox "
                + "folder:\n% **/*.bak\n%").append("\n");

        // Append starting immobilized filters that ignore root metadata folders and the MATLAB project.
        for (String rootFolder : MetadataRoots.getSupportedRootFolders())
        {
            filterList.append(rootFolder).append("/*\n");
        }
        // No newline is written after this pattern, so each later entry is written with a leading
        // newline instead, and the text never ends with an empty line.
        filterList.append("**/*").append(ProjectLauncherFile.EXTENSION);
        for (String ignoreFile : manager.getIgnorableFileNames())
        {
            filterList.append("\n**/").append(ignoreFile);
        }

        // Exclude files under the root directory of the MATLAB Project that are not part of the MATLAB Project,
        // not including 'Shared Resources'
        Set<File> uniqueFiles = new HashSet<>(manager.getAllFilesUnderProjectRoot());
        // After metadata files and project files are removed, the set holds the files and folders
        // on disk under the root that the project does not contain.
        uniqueFiles.removeAll(manager.getAllMetadataFiles());
        uniqueFiles.removeAll(manager.getProjectFiles());
        final File sharedResourcesFolder =
            new File(manager.getProjectRoot(), ResourcesFolderUtils.getResourcesFolderName().toString());
        // This drops the resources folder itself; its contents are dropped in the loop below by
        // path prefix.
        uniqueFiles.remove(sharedResourcesFolder);
        for (Iterator<File> it = uniqueFiles.iterator(); it.hasNext();)
        {
            File curFile = it.next();
            // Filter Shared Resources files/folders
            if (curFile.toPath().startsWith(sharedResourcesFolder.toPath()))
            {
                // Path.startsWith compares whole name elements, so only entries inside the
                // resources folder match, not sibling folders whose names share a prefix.
                it.remove();
            }
            // Filter OOTB files from every level that should always be included for packaging
            else if (ALWAYS_INCLUDE_FOR_PACKAGING.contains(curFile.getName()))
            {
                // A file such as info.xml at any depth is kept out of the exclude list, so it is
                // packaged even though it is not a project file.
                it.remove();
            }
        }

        final List<File> uniqueFilesList = new ArrayList<>(uniqueFiles);
        // Sorting by File gives a fixed entry order, so repeated updates write the same list when
        // the disk contents have not changed.
        Collections.sort(uniqueFilesList);
        final File projectRoot = manager.getProjectRoot();
        for (File curFile : uniqueFilesList)
        {
            try
            {
                // Entries are relative to the root and use forward slashes; for example,
                // root/data/raw.mat becomes data/raw.mat on every platform.
                final String relativePath =
                    FilenameUtils.separatorsToUnix(FileUtil.getRelativePath(projectRoot, curFile));
                filterList.append("\n").append(relativePath);
            }
            catch (IOException e)
            {
                // A file whose relative path cannot be computed is logged and left out of the
                // list, so it is not excluded; the rest of the list is still built.
                ProjectExceptionHandler.logException(e);
            }
        }

        return filterList.toString();
    }

    /**
     * Information dialog to provide information about metadata folders and the new Toolbox Packaging Configuration file
     * generated for package
     */
    private static void showInfoDialog()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                String dialogTitle;
                String excludeMessage;
                String fileOrFolders;
                ProjectClient mlClient = ProjectGUI.getInstance().getCurrentClient();

                // Without a current client there is no parent component, and no dialog is shown.
                if (mlClient != null)
                {
                    excludeMessage = ToolboxPackagingResourceUtils.getString("details.exclude.dialog");
                    fileOrFolders = ToolboxPackagingResourceUtils.getString("details.fileandfolders");
                    dialogTitle = MessageFormat.format(ToolboxResources.getString("packaging.ui.opened.info"),
                                                       fileOrFolders, excludeMessage);
                    new InformationDialog(dialogTitle, mlClient.getComponent()).show();
                }
            }
        });
    }

    @NotNull
    private static File getDefaultPackagingFile(@NotNull final ProjectManager manager)
    {
        // Resolves to ToolboxPackagingConfiguration.prj directly under the project root.
        return new File(manager.getProjectRoot(), DEFAULT_PRJ_FILE_NAME + ".prj");
    }

    /**
     * Helper method to take information from MATLAB Project and apply it to toolbox project. ToolboxProject ID and
     * information is associated with MATLAB Project using MetaData
     */
    private static void synchronizeToolboxAndProject(@NotNull final ProjectManager manager,
                                                     @NotNull final ToolboxPackagingService service,
                                                     @NotNull final String prjId)
        throws InvalidProjectException, ProjectException, IllegalStateException
    {
        // Synchronize Toolbox project with the MATLAB Project if not synchronized already
        String matlabProjectId = manager.getUUID();
        String matlabProjectIDRead = service.getAssociatedMATLABProjectID(prjId);
        // A configuration with no associated ID is claimed by this project; one claimed by a
        // different project throws, so the callers never reach save.
        if (null == matlabProjectIDRead)
        {
            service.setAssociatedMATLABProjectID(prjId, matlabProjectId);
        }
        else if (!matlabProjectId.equals(matlabProjectIDRead))
        {
            String matlabProjectNameRead = service.getAssociatedMATLABProjectName(prjId);
            if (null == matlabProjectNameRead)
            {
                // Used only in the exception message, when the configuration stores no project
                // name.
                matlabProjectNameRead = "unnamed";
            }
            throw new IllegalStateException(
                "Unable to open Toolbox packaging configuration, it was created for another MATLAB Project (\""
                + matlabProjectNameRead + "\")!");
        }
        // Reached only when the IDs match or were just set, so the stored name follows project
        // renames on every create or update.
        service.setAssociatedMATLABProjectName(prjId, manager.getName());

        // Synchronize Toolbox Packaging project unique ID with the MATLAB Project
        FileMetadataManager pdMetaDataManager = manager.getFileMetadataManagerFor(TOOLBOX_PACKAGING_PRODUCT_KEY);
        if (pdMetaDataManager == null)
        {
            throw new MetadataFileNotRecognizedException();
        }
        MetadataNode myMetaData;
        File projRoot = manager.getProjectRoot();
        Map<File, MetadataNode> fileMetadata = pdMetaDataManager.getFileMetadata();
        // The root's existing metadata node is reused when present; otherwise a fresh node is
        // filled below and written back.
        if (fileMetadata.containsKey(projRoot))
        {
            myMetaData = fileMetadata.get(projRoot);
        }
        else
        {
            myMetaData = new MetadataNodeSpecification();
        }
        // Project metadata wins: a cached identifier overwrites the configuration's own, so a
        // replaced configuration file keeps the same toolbox identity.
        if (myMetaData.getAttributeKeys().contains(CACHED_TOOLBOX_ID_ATTRIBUTE))
        {
            service.setIdentifier(prjId, myMetaData.get(CACHED_TOOLBOX_ID_ATTRIBUTE));
        }
        else
        {
            // Otherwise the configuration's identifier is kept, or a new GUID is generated when it
            // has none; for a new configuration with no cached value, the generated GUID is stored
            // in both places.
            String prjUuid = service.getIdentifier(prjId);
            if (null == prjUuid)
            {
                prjUuid = new DefaultGuidManagement().generateGuid();
                service.setIdentifier(prjId, prjUuid);
            }
            myMetaData.put(CACHED_TOOLBOX_ID_ATTRIBUTE, prjUuid);
            // Only the root's entry is written, and only when the attribute was missing, so after
            // the first run the cached value is reused instead of being written again.
            pdMetaDataManager.setFileMetadata(Collections.singletonMap(projRoot, myMetaData));
        }
    }

    /**
     * Adds new Toolbox configuration file to target MATLAB Project such that it can be associated with the current
     * target MATLAB Project
     */
    private static void addFileToProject(@NotNull final ProjectManager prjManager, @NotNull final File prjFile)
        throws ProjectException
    {
        // The file is added with an empty attribute array, so it carries no extra attributes.
        prjManager.add(Collections.singleton(prjFile), new ProjectManager.Attribute[0]);
    }

    /**
     * Checks out the designated file if already under source control, otherwise adds it to source control
     */
    private static void checkOutPackagingProject(@NotNull final ProjectManagementSet manSet,
                                                 @NotNull final File myFile)
        throws ConfigurationManagementException
    {
        EventBroadcastingCMAdapter cmAdapter = manSet.getProjectCMStatusCache().getAdapter();
        // Without a source control adapter, there is nothing to check out or add.
        if (null == cmAdapter)
        {
            return;
        }

        final Map<File, InternalFileState> fileState;
        fileState = ((InternalCMAdapter) cmAdapter).getFileState(Collections.singleton(myFile));
        // A file missing from the state map, or with a null state (checked below), is left
        // untouched.
        if (!fileState.containsKey(myFile))
        {
            return;
        }
        InternalFileState fileStatus = fileState.get(myFile);
        if (null == fileStatus)
        {
            return;
        }
        LocalStatus status = fileStatus.getLocalStatus();
        // Untracked or unknown files are added; tracked files are checked out only when not
        // already locked, so repeated share calls do not check out twice.
        if (status == LocalStatus.NOT_UNDER_CM || status == LocalStatus.UNKNOWN)
        {
            ((InternalCMAdapter) cmAdapter).add(Collections.singleton(myFile));
        }
        else if (!fileStatus.hasLock())
        {
            ((InternalCMAdapter) cmAdapter).checkout(Collections.singleton(myFile));
        }
    }

    /**
     * Creates a new Toolbox configuration project with given file name
     *
     * @param prjFile The name and path of the desired project file
     */
    private static void createPackagingProject(@NotNull final ProjectManager manager,
                                               @NotNull final File prjFile)
        throws FileAlreadyExistsException, InvalidProjectException, ProjectException
    {
        // Guards against overwriting; share calls this only when the file was missing, so this
        // fires only if the file appeared in between.
        if (prjFile.exists())
        {
            throw new FileAlreadyExistsException("File [" + prjFile.getAbsolutePath() + "] already exists!");
        }

        final ToolboxPackagingService service = new ToolboxPackagingService();
        // The returned handle identifies this configuration in every later service call and is
        // closed in the finally block.
        final String prjId = service.createNewProject(prjFile.getPath());
        try
        {
            // Synchronization runs first, so a configuration claimed by another project throws
            // before any field is set or saved.
            synchronizeToolboxAndProject(manager, service, prjId);

            service.setApplicationName(prjId, manager.getName());
            service.setDescription(prjId, new ProjectInfoManager(manager).getProjectDescription());
            // The toolbox root is the project root, which is why the generated filter entries are
            // relative to it.
            service.setToolboxRoot(prjId, manager.getProjectRoot().getPath());
            service.setExcludeFilter(prjId, createFilterList(manager));
            service.save(prjId);
        }
        finally
        {
            // Closes the handle on success and failure alike.
            service.closeProject(prjId);
        }
    }

    /**
     * Updates the existing Toolbox configuration project with given file name
     *
     * @param prjFile The name of the desired project file, throws an exception upon no such project or if the file is
     *                the wrong format
     */
    private static void updatePackagingProject(@NotNull final ProjectManager manager,
                                               @NotNull final File prjFile)
        throws FileNotFoundException, InvalidFormatException, InvalidProjectException, ProjectException,
               UnavailableTargetException
    {
        // Fails early with the full path in the message instead of inside openProject.
        if (!prjFile.exists())
        {
            throw new FileNotFoundException("File [" + prjFile.getAbsolutePath() + "] does not exist!");
        }

        final ToolboxPackagingService service = new ToolboxPackagingService();
        final String prjId = service.openProject(prjFile.getAbsolutePath());
        try
        {
            synchronizeToolboxAndProject(manager, service, prjId);

            // On update, only the exclude filter is regenerated; the application name, description
            // and root set at creation stay unchanged, while synchronization refreshes the ID
            // links and project name.
            service.setExcludeFilter(prjId, createFilterList(manager));
            service.save(prjId);
        }
        finally
        {
            service.closeProject(prjId);
        }
    }
}
