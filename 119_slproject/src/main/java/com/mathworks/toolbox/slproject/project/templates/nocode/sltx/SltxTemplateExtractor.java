/*
 * Unpacks a package file through MATLAB functions and then rebuilds each contained project's
 * metadata in the extraction folder, in the format the caller's factory expects. extract has
 * MATLAB unpack into extractionRoot and write each project's projectProperties.xml under a temp
 * folder. It then checks every reported project path stays within both folders, puts the file
 * where a monolithic project keeps its core file, converts it with TemplateUtils.copyMetadata and
 * restores saved UUIDs. Temp folders are removed in finally blocks. The other methods read the
 * specification and package paths through MATLAB, and calls are confined by ThreadCheck.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.sltx;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.managers.BackupAndRestoreUUIDManager;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateExtractor;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * This is the Java side implementation of the extraction of templates. It extracts the relevant
 * data to perform minimal work in the Matlab side.
 *
 */
@ThreadCheck(access=ThreadConfined.class)
public class SltxTemplateExtractor implements TemplateExtractor {

    /**
     * Name of the per-project metadata file that the extraction function leaves under the temp
     * metadata root.
     */
    private static final String PROJ_METADATA_NAME = "projectProperties.xml";
    private final File fTemplate;

    public SltxTemplateExtractor(File templateFile)
    {
	fTemplate = templateFile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File extract( File extractionRoot, File extractionFolderPath,
	     MetadataManagerFactory managerFactory, FileStatusCache cache) throws ProjectException
    {
	/** Extract the package through MATLAB **/
	 try
	{
	    final File tempMetadataRoot = FileUtils.createUniqueTempDir(true);
	    try
	    {
	    // Two outputs are requested: results[0] is the path of the extracted project root and
	    // results[1] is the array of project paths inside the package.
	    Object[] results = CurrentMatlab.invokeAndWait(
		    new Callable<Object[]>()
		    {
			@Override
			public Object[] call() throws Exception
			{
			    return (Object[]) Matlab.mtFeval("matlab.internal.project.packaging.extractPackage",
			    					new Object[] {fTemplate, extractionRoot, tempMetadataRoot}, 2);
			}
		    });
	    File extractedProjectRoot = new File((String)results[0]);

	    for(String projectPathInPackage : (String[])results[1])
	    {
		// Create the project folder to copy the metadata into
		File projectFolder = new File(extractionFolderPath, projectPathInPackage);
		// Canonical paths are compared, so a package path such as "../x" that resolves outside the
		// extraction folder or the temp root is rejected; the IOException becomes a
		// CoreProjectException.
		checkWithinFolder(extractionFolderPath, projectFolder);
		checkWithinFolder(tempMetadataRoot, new File(tempMetadataRoot, projectPathInPackage));
		File tempProjectFolder = FileUtils.createUniqueTempDir(true);
		try
		{
		// For example, a package path "sub" reads tempMetadataRoot/sub/projectProperties.xml.
		File metadataFile = new File(tempMetadataRoot.getAbsolutePath() + File.separator +
			projectPathInPackage + File.separator + PROJ_METADATA_NAME);
		// A throwaway project folder lets the copied file sit exactly where a monolithic project
		// expects its core file, so copyMetadata can read it as a monolithic source.
		ProjectMetadataLocation projectRootMetadatalocation = new ProjectMetadataLocation(tempProjectFolder);
		File coreFile = projectRootMetadatalocation.getCoreFile();
		checkedMkdirs(coreFile.getParentFile());
		org.apache.commons.io.FileUtils.copyFile(metadataFile, coreFile);

		// Copy the metadata from the temp folder location to the destination
		TemplateUtils.copyMetadata(tempProjectFolder, new MonolithicManagerFactory(), projectFolder, managerFactory, cache);
		// The project is loaded only after its metadata has been written to the destination, then
		// any backed-up UUID is restored.
		BackupAndRestoreUUIDManager projectManager = BackupAndRestoreUUIDManager.loadProject(projectFolder);
		projectManager.restoreUUIDIfAvailable();
		}
		finally
		{
		// The per-project temp folder is removed even if copying fails; the temp metadata root is
		// removed by the outer finally after the loop.
		FileDeleter.deleteDirectoryIfItExists(tempProjectFolder);
		}
	    }
	    return extractedProjectRoot;
	    }
	    finally
	    {
	    FileDeleter.deleteDirectoryIfItExists(tempMetadataRoot);
	    }
	}  catch (IOException e)
	{
	    throw new CoreProjectException(e);
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TemplateSpecification getSpecification() throws ProjectException
    {
	// Delegates with false, so the thumbnail is not extracted into a temporary folder.
	return getSpecification(false);
    }

    /**
     * @param extractThumbnailInATemporaryFolder
     * 	    indicates whether the template thumbnail is extracted into a temporary folder
     * @return A TemplateSpecification that holds all the specification information read from the template
     * @throws ProjectException
     */
    public TemplateSpecification getSpecification(final boolean extractThumbnailInATemporaryFolder) throws ProjectException
    {
	try
	{
	    // If MATLAB returns something that is not a TemplateSpecification, the ClassCastException
	    // is rethrown as a ProjectException.
	    TemplateSpecification result = (TemplateSpecification) CurrentMatlab.invokeAndWait(
		    new Callable<Object>()
		    {
			@Override
			public Object call() throws Exception
			{
			    return Matlab.mtFeval("matlab.internal.project.packaging.readSpecification",
						  new Object[] { fTemplate, extractThumbnailInATemporaryFolder }, 1);
			}
		    });
	    return result;
	} catch (ClassCastException exception)
	{
	    throw new CoreProjectException(exception);
	}
    }

    @Override
    public Collection<File> getExtractedProjectRoots(final File extractionFolderPath) throws ProjectException
    {
	final String[] results;
	try
	{
	    // Asks for one output, the list of project paths for the given extraction folder; the cast
	    // to String[] fails with ClassCastException unless MATLAB's array really is a String
	    // array.
	    results = (String[]) CurrentMatlab.invokeAndWait(
	    		new Callable<Object[]>()
	    		{
	    		    @Override
	    		    public Object[] call() throws Exception
	    		    {
	    			return (Object[]) Matlab.mtFeval("matlab.internal.project.packaging.getPackagePaths",
								new Object[] {fTemplate, extractionFolderPath}, 1);
	    		    }
	    		});

	} catch (ClassCastException exception)
	{
	    throw new CoreProjectException(exception);
	}
	// Each path string is wrapped as a File, keeping MATLAB's order.
	return ListTransformer.transform(Arrays.asList(results), new SafeTransformer<String, File>()
	{
	    @Override
	    public File transform(String filePath)
	    {
		return new File(filePath);
	    }
	});
    }

    /**
     * Path.startsWith compares whole name elements, so /a/bc is not treated as inside /a/b.
     */
    private static void checkWithinFolder(File baseFolder, File target) throws IOException
    {
	File canonicalBase = baseFolder.getCanonicalFile();
	File canonicalTarget = target.getCanonicalFile();
	if (!canonicalTarget.toPath().startsWith(canonicalBase.toPath())) {
	    throw new IOException("Path " + target.getPath() + " is outside of " + baseFolder.getPath());
	}
    }

    /**
     * A folder that already exists passes; if creation fails the pathNotWritable message carries
     * the folder's absolute path.
     */
    private static void checkedMkdirs(File folder) throws ProjectException
    {
	if (!folder.exists() && !folder.mkdirs()) {
	    throw new CoreProjectException("export.exception.pathNotWritable", folder.getAbsolutePath());
	}
    }
}
