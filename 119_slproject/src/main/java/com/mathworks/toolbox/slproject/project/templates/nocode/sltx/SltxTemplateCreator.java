/*
 * Gathers the files, folders, per-project metadata and product dependencies of a project and
 * passes them, with the user's specification, to a MATLAB function that builds the package.
 * TemplateCreationParameters does the gathering. It runs the ProjectArchiver with an anonymous
 * ArchiveSerializer whose write and writeMetadata callbacks fill its lists. createFile checks the
 * destination folder, configures the shared archiver (bookmark and UUID files only when
 * archiving), builds the parameters, then submits a MATLAB feval through the MVM executor and
 * waits via MatlabUtils.getMVMResult. Metadata is exported in monolithic form into a fresh
 * temporary folder.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.sltx;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.archiving.ArchiveSerializer;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateCreator;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

/**
 * This is the Java side implementation of the creation of templates. It extracts the information
 * necessary to create templates and then transmits that information to the MATLAB side of the process
 * via the MVM.
 *
 */
public class SltxTemplateCreator implements TemplateCreator {

    /**
     *  Holds a file destined to go inside the package and where inside the package it should go
     */
    private static class PackageFile
    {
	private final String iLocationInPackage;
	private final String iAbsoluteFilePath;

	public String getLocationInPackage()
	{
	    return iLocationInPackage;
	}

	public String getAbsoluteFilePath()
	{
	    return iAbsoluteFilePath;
	}

	/**
	 * The File is turned into an absolute path string when the object is built, so the recorded
	 * path does not depend on the working directory at a later time.
	 */
	PackageFile(String locationInPackage, File absoluteFilePath)
	{
	    iLocationInPackage = locationInPackage;
	    iAbsoluteFilePath = absoluteFilePath.getAbsolutePath();
	}
    }

    /**
     * References to the actual project metadata files we will extract to the template together with their
     * project name (may be empty if the metadata is for the top level project).
     */
    private static class MetadataFile
    {
	private final String iProjectName;
	private final String iFilePath;
	private final boolean iIsRoot;

	public String getProjectName()
	{
	    return iProjectName;
	}
	public String getFilePath()
	{
	    return iFilePath;
	}
	public boolean isRoot()
	{
	    return iIsRoot;
	}

	/**
	 * Normalises the name used for the package: null becomes "", and one leading File.separator is
	 * removed, so "/sub" becomes "sub" on Unix; an empty name, or one without a leading separator,
	 * is kept as is.
	 */
	private MetadataFile(String projectName, File filePath, boolean isRoot) {
	    if(projectName == null) {
		iProjectName = "";
	    } else if (projectName.isEmpty() || !projectName.startsWith(File.separator)){
		iProjectName = projectName;
	    } else {
		iProjectName = projectName.substring(1);
	    }


	    iFilePath = filePath.getAbsolutePath();
	    iIsRoot = isRoot;
	}
    }

    /**
     * Helper class to hold all the necessary information and allow the transmission through the mvm
     */
    private static class TemplateCreationParameters
    {
	/**
	 * Filled only by the serializer callbacks while the constructor runs; LinkedList keeps entries
	 * in the order the archiver reports them.
	 */
	private final Collection<PackageFile> iFiles = new LinkedList<>();
	private final Collection<String> iFolders = new LinkedList<>();
	private final Collection<MetadataFile> iMetadataFiles = new LinkedList<>();
	private final Collection<String> iProductDependencies;

	public Collection<PackageFile> getFiles()
	{
	    return iFiles;
	}

	public Collection<String> getFolders()
	{
	    return iFolders;
	}

	public Collection<MetadataFile> getMetadataFiles()
	{
	    return iMetadataFiles;
	}

	public Collection<String> getProductDependencies()
	{
	    return iProductDependencies;
	}

	/**
	 * All the work happens during construction: archive(serializer) drives the callbacks below, so
	 * when the constructor returns every collection is complete and the object is ready to send to
	 * MATLAB.
	 */
	private TemplateCreationParameters(ProjectArchiver projectArchiver)  throws IOException, ProjectException
	{
	    iProductDependencies = projectArchiver.getDependencies();
	    final File metadataRoot = FileUtils.createUniqueTempDir(true);
	    final ArchiveSerializer serializer = new ArchiveSerializer()
	    {
		@Override
		public void write(String fileLocationOnDisk, Collection<File> files, File rootFolder)
			throws ProjectException
		{
		    // Files that no longer exist on disk are skipped silently instead of failing the
		    // export.
		    for (File file : files)
		    {
			if (!file.exists())
			{
			    continue;
			}

			String packageFilePath;
					try
					{
					    // The package path is the location (or "" when null), then a separator,
					    // then the path relative to rootFolder; for example location "/proj" with
					    // file rootFolder/a/b.m gives "/proj/a/b.m" on Unix.
					    packageFilePath = fileLocationOnDisk == null? "" : fileLocationOnDisk;
					    packageFilePath += File.separator + FileUtil.getRelativePath(rootFolder, file);
					}
					catch (IOException exception)
					{
					    // write may only throw ProjectException, so the IOException from computing
					    // the relative path is wrapped.
					    throw new CoreProjectException(exception);
					}

			// Directories are recorded by package path only; other files also keep their absolute
			// source path so MATLAB can copy them.
			if (file.isDirectory()) {
			    TemplateCreationParameters.this.iFolders.add(packageFilePath);
			} else {
			    TemplateCreationParameters.this.iFiles.add(new PackageFile(packageFilePath, file));
			}
		    }
		}

		@Override
		public void writeMetadata(String relativeLocation, String newName, File projectRoot, boolean isRoot)
			throws ProjectException
		{
		    // Each project's metadata gets its own folder under the shared temp root at its
		    // relative location; for example root /tmp/x with "/sub" gives /tmp/x/sub.
		    File metadataLocation = new File(metadataRoot.getAbsolutePath() + relativeLocation + "");
		    if (!metadataLocation.exists() && !metadataLocation.mkdirs()) {
		        throw new CoreProjectException("export.exception.pathNotWritable", metadataLocation.getAbsolutePath());
		    }
		    // The project is loaded from its own root and its metadata archived in monolithic
		    // form, so a single core file can be located and recorded for that project.
		    ProjectManager projectManager = ProjectManagerBase.loadProject(projectRoot);
		    MetadataArchiver metadataArchiver = projectManager.createMetadataArchiver();
		    metadataArchiver.setMetadataManagerFactory(new MonolithicManagerFactory());
		    metadataArchiver.archive(metadataLocation);
		    ProjectMetadataLocation mdLocation = new ProjectMetadataLocation(metadataLocation);
		    File coreFile = mdLocation.locateCoreFile();
		    iMetadataFiles.add(new MetadataFile(relativeLocation, coreFile, isRoot));
		}

		@Override
		public String getProjectName(ProjectManager project){
		    return project.getProjectRoot().getName();
		}

		// Root and referenced projects both map to separator plus name, so each sits in a
		// top-level folder named after its project root folder, as returned by getProjectName.
		@Override
		public String getRootLocation(String projectName)
		{
		    return File.separator + projectName;
		}

		@Override
		public String getReferencedLocation(String projectName)
		{
		   return File.separator + projectName;
		}

	    };
	    projectArchiver.archive(serializer);
	}
    }
    /**
     * Shared by every call on this instance; customizeProjectArchiver overwrites its settings each
     * time, so one call's mode does not carry into the next.
     */
    private final ProjectArchiver fProjectArchiver;

    public SltxTemplateCreator(ProjectArchiver newProjectArchiver) {
	fProjectArchiver = newProjectArchiver;
    }

    @Override
    public void create(TemplateSpecification specification) throws ProjectException {
	createFile(specification, false);
    }

    /**
     * Create a package to share.
     *
     * @param specification
     *               The original specification provided by the user
     */
    public void createArchive(TemplateSpecification specification) throws ProjectException {
	createFile(specification, true);
    }

    /**
     * Destination checks run before any archiving, so a bad target fails before temp folders or
     * MATLAB work are created.
     */
    private void createFile(TemplateSpecification specification, boolean isForArchiving) throws ProjectException {
	File destFile = specification.getFile();

	if (destFile == null) {
	    throw new CoreProjectException("export.exception.nullFile");
	}

	File destPath = destFile.getAbsoluteFile().getParentFile();
	if ((destPath == null) || (!destPath.canWrite())) {
	    throw new CoreProjectException("export.exception.fileNotWritable", destFile.getAbsolutePath());
	}
	if ((destPath != null) && (!destPath.exists())) {
	    try {
		FileUtil.makeDirIfItDoesNotExist(destPath);
	    } catch (IOException e) {
		throw new CoreProjectException(e);
	    }
	}

	try
	{
	    // The archiver must be configured before the parameters are built, because the parameters'
	    // constructor runs the archive.
	    customizeProjectArchiver(fProjectArchiver, isForArchiving);
	    TemplateCreationParameters templateCreationParameters = new TemplateCreationParameters(fProjectArchiver);
	    // Zero outputs are requested; the MATLAB function receives the specification and the
	    // parameter object. An InterruptedException while waiting is wrapped as a
	    // ProjectException.
	    MatlabFevalRequest matlabFevalRequest = new MatlabFevalRequest(
		    "matlab.internal.project.packaging.createPackage", Integer.valueOf(0), new Object[] { specification,
			    templateCreationParameters });
	    MatlabUtils.getMVMResult(MvmContext.get().getExecutor().submit((MatlabRequest) matlabFevalRequest));
	} catch (IOException | InterruptedException e)
	{
	    throw new CoreProjectException(e);
	}
    }

    /**
     * @param projectManager
     *             The project manager of the project for which we want to create a TemplateCreationParameters
     * @return A new TemplateCreationParameters object corresponding to the given project.
     */
    public static TemplateCreationParameters createTemplateParametersInHarness(ProjectManager projectManager) throws IOException, ProjectException
    {
	// Builds a fresh archiver over the project hierarchy with template (non-archiving) settings
	// and returns the gathered parameters without calling MATLAB.
	ProjectHierarchy archiveHierarchy = ProjectHierarchy.createHierarchy(projectManager.getProjectRoot());
	ProjectArchiver projectArchiver = new ProjectArchiver(projectManager, archiveHierarchy);
	customizeProjectArchiver(projectArchiver, false);

	return new TemplateCreationParameters(projectArchiver);

    }

    /**
     * @param projectRoot
     *            The project root corresponding to the project for which we want to create a template
     * @param destFile
     *            the object describing the sltx file to be created
     * @throws ProjectException
     */
    public static void createFromMATLAB(File projectRoot, TemplateSpecification destFile) throws ProjectException
    {
	// Loads the project from its root and goes through create, so template settings apply: no
	// bookmark or UUID files.
	ProjectManager projectManager = new ProjectManagerBase(projectRoot);
	ProjectHierarchy archiveHierarchy = ProjectHierarchy.createHierarchy(projectRoot);
	ProjectArchiver projectArchiver = new ProjectArchiver(projectManager, archiveHierarchy);

	new SltxTemplateCreator(projectArchiver).create(destFile);
    }

    /**
     * In archive mode the bookmark file is included and UUID files are kept with the metadata;
     * template mode leaves both out.
     */
    private static void customizeProjectArchiver(ProjectArchiver projectArchiver, boolean isForArchiving)
    {
	projectArchiver.setArchiveBookmarkFile(isForArchiving);
	projectArchiver.setArchiveUUIDFiles(isForArchiving?ProjectArchiver.ArchiveUUID.WITH_METADATA : ProjectArchiver.ArchiveUUID.NO);
    }
 }
