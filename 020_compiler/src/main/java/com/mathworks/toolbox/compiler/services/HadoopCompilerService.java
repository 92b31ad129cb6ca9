package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.AbstractDeploymentService;
import com.mathworks.deployment.services.BuildAndPackageLocations;
import com.mathworks.deployment.services.DefaultProjectInformation;
import com.mathworks.deployment.services.GeneralProjectInformation;
import com.mathworks.deployment.services.PackagingActions;
import com.mathworks.deployment.services.PackagingException;
import com.mathworks.deployment.services.ResourceAndDependencyFilesetHandler;
import com.mathworks.deployment.services.ResourceFileset;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;

import java.io.File;
import java.util.Set;

/**
 * The public interface to program against for the Deploy Tool 'Hadoop Deployment Service' component
 * and corresponding Hadoop project convention.
 * <p>This class contains methods that programmatically control a Hadoop project. 
 * This code is equivalent to manually setting required parameters (Project Inspector),
 * adding files to the filesets (Project Navigator), and customizing advanced options.
 */
public class HadoopCompilerService extends AbstractDeploymentService {
    
    /**
     * All ten collaborators are assigned once in the constructor and never reassigned in this
     * class. Each call passes in the configuration it should act on, so the same collaborator
     * objects serve every project this service opens.
     */
    private GeneralProjectInformation fGeneralProjectInformation;
    private PackageFileset fPackageFileset;
    private ResourceFileset fResourceFileset;
    private ReduceFileset fReduceFileset;
    private MapFileset fMapFileset;
    private DatastoreFileset fDatastoreFileset;
    private BuildAndPackageLocations fBuildAndPackageLocations;
    private PackagingActions fPackagingActions;
    private OutputFileType fOutputFileType;
    private ConfigurationFileContents fConfigurationFileContents;
    
    public HadoopCompilerService() {
        fGeneralProjectInformation = new DefaultProjectInformation();
        fPackageFileset = new PackageFilesetHandler();
        fResourceFileset = new ResourceAndDependencyFilesetHandler();
        // One MapReduceFilesetsHandler object fills the map, reduce and datastore roles because it
        // implements all three interfaces. It has no fields, so sharing it does not couple the
        // three roles; each method picks its own fileset by key.
        MapReduceFilesetsHandler mapReduceFilesetsHandler = new MapReduceFilesetsHandler();
        fMapFileset = mapReduceFilesetsHandler;
        fReduceFileset = mapReduceFilesetsHandler;
        fDatastoreFileset = mapReduceFilesetsHandler;
        // Likewise, one DefaultPackageUtilities object backs both the build and package locations
        // and the build and package actions.
        DefaultPackageUtilities defaultPackageUtilities = new DefaultPackageUtilities();
        fBuildAndPackageLocations = defaultPackageUtilities;
        fPackagingActions = defaultPackageUtilities;
        fConfigurationFileContents = new ConfigurationFileContentsHandler();
        fOutputFileType = new OutputFileTypeHandler();
    }
    
    // Project Management
    /**
     * Creates and opens a new Hadoop project in Deploy Tool. If the project already exists, 
     * it will be silently opened.
     * <p><i>Example</i>:
     * <pre>
     * {@code System.out.println("Opened project ID: "+myHadoopService.createNewProject("myhadoopproject.prj"))};
     * </pre>
     * @param prjPath The local path to a project file. This parameter can be null, in which case the project is unsaved.
     * @return the ID of the opened project, which will be used as a parameter in all further method calls to access and programmatically control the project.
     * @throws InvalidProjectException if Deploy Tool encounters an error in creating the project.
     */
    public String createNewProject(String prjPath) throws InvalidProjectException {
        // The project is created through the Hadoop-specific factory method. openConfiguration
        // then turns the new configuration into the ID string that every other method in this
        // class takes.
        return openConfiguration(CompilerProjectConfigurationFactory.createHadoopProject(prjPath));
    }
    
    /**
     * Opens an existing project into Deploy Tool. If the project is already open, it will be silently recognized instead.
     * @param prjPath The local path to a project file. This parameter can be null, in which case the project is unsaved.
     * @return the ID of the opened project, which will be used as a parameter in all further method calls to access and programmatically control the project.
     * @throws InvalidFormatException if the project file is in an incompatible format.
     * @throws UnavailableTargetException if the project file requires a Deployment Toolbox that is not installed but is referenced within the file. 
     * Please ensure that the correct version of the Deployment Toolbox is installed.
     * @throws InvalidProjectException if the project does not exist or has some other issue which prevents the project from being valid.
     */
    public String openProject(String prjPath) throws InvalidFormatException, UnavailableTargetException, InvalidProjectException {
        // The fixed target key tells the factory which project type to open the file as. The
        // checked exceptions declared here can only come from the factory call or from
        // openConfiguration, since nothing else runs.
        return openConfiguration(CompilerProjectConfigurationFactory.openProject(prjPath, "target.ezdeploy.map.reduce"));
    }

    // General project settings
    /**
     * Sets the application name in the given project.
     * <p><i>Example</i>: Sets the application name in the project:
     * <pre>
     * {@code myHadoopService.setApplicationName(prjID, "My Application");}
     * </pre>
     * @param prjID The ID of the project.
     * @param applicationName The application name.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setApplicationName(String prjID, String applicationName) throws InvalidProjectException {
        // Every accessor below follows the same pattern: resolve prjID to its configuration, then
        // delegate. Java evaluates getConfiguration(prjID) before the delegate is invoked, so if
        // the lookup throws, the collaborator is never called and nothing is changed.
        fGeneralProjectInformation.setAppName(getConfiguration(prjID), applicationName);
    }
    
    /**
     * Returns the application name in the given project.
     * @param prjID The ID of the project.
     * @return The application name if the operation was successful, empty String otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getApplicationName(String prjID) throws InvalidProjectException {
        // The value comes straight from the project information object; no defaulting or trimming
        // happens in this class.
        return fGeneralProjectInformation.getAppName(getConfiguration(prjID));
    }
     
    // Package fileset related operations
    /**
     * Add files to the package fileset of the given project.
     * <p><i>Example</i>: Add files to the package fileset:
     * <pre>
     * {@code myHadoopService.addPackagedFile(prjID, "test.txt", "test.m");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePaths The list of files to be added.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void addPackagedFile(String prjID, String... filePaths) throws InvalidProjectException {
        // The varargs array is forwarded whole; PackageFilesetHandler converts it to a file set
        // before adding. Calling with no paths passes an empty array.
        fPackageFileset.addPackagedFile(getConfiguration(prjID), filePaths);
    }
    
    /**
     * Remove files from the package fileset of the given project.
     * <p><i>Example</i>: Remove files from the package fileset:
     * <pre>
     * {@code myHadoopService.removePackagedFile(prjID, "test.txt");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePaths The list of files to be removed.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void removePackagedFile(String prjID, String... filePaths) throws InvalidProjectException {
        // Removal converts the same paths to a list rather than a set, because that is what the
        // fileset's remove takes.
        fPackageFileset.removePackagedFile(getConfiguration(prjID), filePaths);
    }
    
    /**
     * Returns the packaged files of the given project.
     * @param prjID The ID of the project.
     * @return The set of files if the operation was successful, empty Set otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public Set<File> getPackagedFiles(String prjID) throws InvalidProjectException {
        // The set is whatever the package fileset's getFiles returns, passed through
        // PackageFilesetHandler.
        return fPackageFileset.getPackagedFiles(getConfiguration(prjID));
    }
    
    // Resource fileset related operations
    /**
     * Add files to the resource fileset of the given project.
     * <p><i>Example</i>: Add files to the resource fileset:
     * <pre>
     * {@code myHadoopService.addResourceFile(prjID, "test.exe", "test.css");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePaths The list of files to be added.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void addResourceFile(String prjID, String... filePaths) throws InvalidProjectException {
        fResourceFileset.addResourceFile(getConfiguration(prjID), filePaths);
    }

    /**
     * Remove files from the resource fileset of the given project.
     * <p><i>Example</i>: Remove files from the resource fileset:
     * <pre>
     * {@code myHadoopService.removeResourceFile(prjID, "resource.exe");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePaths The list of files to be removed.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void removeResourceFile(String prjID, String... filePaths) throws InvalidProjectException  {
        fResourceFileset.removeResourceFile(getConfiguration(prjID), filePaths);
    }

    /**
     * Returns the resource files of the given project.
     * @param prjID The ID of the project.
     * @return The set of files if the operation was successful, empty Set otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public Set<File> getResourceFiles(String prjID) throws InvalidProjectException {
        return fResourceFileset.getResourceFiles(getConfiguration(prjID));
    }
    
    // Datastore related operations
    /**
     * Set a datastore file to the given project.
     * <p><i>Example</i>: Set a datastore file to the project:
     * <pre>
     * {@code myMapReduceService.addDatastoreFile(prjID, "reader_main.m");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePath to be added.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void addDatastoreFile(String prjID, String filePath) throws InvalidProjectException {
        fDatastoreFileset.addDatastoreFile(getConfiguration(prjID), filePath);
    }

    /**
     * Remove a datastore file from the given project.
     * <p><i>Example</i>: Remove a datastore file from the project:
     * <pre>
     * {@code myMapReduceService.removeDatastoreFile(prjID);}
     * </pre>
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void removeDatastoreFile(String prjID) throws InvalidProjectException {
        // No path is needed. The handler removes the first file of the datastore fileset and does
        // nothing if the fileset is empty.
        fDatastoreFileset.removeDatastoreFile(getConfiguration(prjID));
    }

    /**
     * Returns the datastore file set in the given project.
     * @param prjID The ID of the project.
     * @return The datastore file if the operation was successful, null otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public File getDatastoreFile(String prjID) throws InvalidProjectException {
        // Null means the datastore fileset is empty. If it holds several files, only the first one
        // its set iterator yields is returned.
        return fDatastoreFileset.getDatastoreFile(getConfiguration(prjID));
    }
    
    // Map file related operations
    /**
     * Set a map file to the given project.
     * <p><i>Example</i>: Set a map file to the project:
     * <pre>
     * {@code myMapReduceService.addMapFile(prjID, "mapper_main.m");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePath to be added.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void addMapFile(String prjID, String filePath) throws InvalidProjectException {
        fMapFileset.addMapFile(getConfiguration(prjID), filePath);
    }

    /**
     * Remove a map file from the given project.
     * <p><i>Example</i>: Remove a map file from the project:
     * <pre>
     * {@code myMapReduceService.removeMapFile(prjID);}
     * </pre>
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void removeMapFile(String prjID) throws InvalidProjectException {
        // Same single-file removal as removeDatastoreFile, applied to the mapper fileset.
        fMapFileset.removeMapFile(getConfiguration(prjID));
    }

    /**
     * Returns the map file set in the given project.
     * @param prjID The ID of the project.
     * @return The map file if the operation was successful, null otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public File getMapFile(String prjID) throws InvalidProjectException {
        // Null when the mapper fileset is empty; otherwise the first file its set iterator yields.
        return fMapFileset.getMapFile(getConfiguration(prjID));
    }
    
    // Reduce file related operations
    /**
     * Set a reduce file to the given project.
     * <p><i>Example</i>: Set a reduce file to the project:
     * <pre>
     * {@code myMapReduceService.addReduceFile(prjID, "reducer_main.m");}
     * </pre>
     * @param prjID The ID of the project.
     * @param filePath to be added.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void addReduceFile(String prjID, String filePath) throws InvalidProjectException {
        fReduceFileset.addReduceFile(getConfiguration(prjID), filePath);
    }

    /**
     * Remove a reduce file from the given project.
     * <p><i>Example</i>: Remove a reduce file from the project:
     * <pre>
     * {@code myMapReduceService.removeReduceFile(prjID);}
     * </pre>
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void removeReduceFile(String prjID) throws InvalidProjectException {
        // Same single-file removal as removeDatastoreFile, applied to the reducer fileset.
        fReduceFileset.removeReduceFile(getConfiguration(prjID));
    }

    /**
     * Returns the reduce file set in the given project.
     * @param prjID The ID of the project.
     * @return The reduce file if the operation was successful, null otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public File getReduceFile(String prjID) throws InvalidProjectException {
        // Null when the reducer fileset is empty; otherwise the first file its set iterator
        // yields.
        return fReduceFileset.getReduceFile(getConfiguration(prjID));
    }

    // Build/package related operations
    /**
     * Compiles the given project code and produces intermediate outputs. 
     * Equivalent to pressing the 'Build' button in the UI.
     * <p><i>Example</i>: Builds the given project:
     * <pre>
     * {@code myHadoopService.buildProject(prjID);}
     * </pre>
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void buildProject(String prjID) throws InvalidProjectException {
        fPackagingActions.buildProject(getConfiguration(prjID));
    }
    
    /**
     * Generates the final artifact of the given project. 
     * Equivalent to pressing the 'Package' button in the UI.
     * <p><i>Example</i>: Packages the given project:
     * <pre>
     * {@code myHadoopService.packageProject(prjID);}
     * </pre>
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     * @throws PackagingException if there is a packaging issue
     */
    public void packageProject(String prjID) throws InvalidProjectException, PackagingException {
        // Of the build and package calls, only this one declares PackagingException; callers of
        // buildProject get no checked packaging error.
        fPackagingActions.packageProject(getConfiguration(prjID));
    }
    
    /**
     * Checks if the intermediate outputs of the given project are outdated and requires rebuild.
     * Outputs may be outdated if any of the project source files (or any other files in the package fileset) 
     * have changed since the last build.
     * <p><i>Example</i>: Checks if build is outdated for the given project:
     * <pre>
     * {@code myHadoopService.isBuildOutdated(prjID);}
     * </pre>
     * @param prjID The ID of the project.
     * @return true if the build is outdated, false otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public boolean isBuildOutdated(String prjID) throws InvalidProjectException {
        return fPackagingActions.isBuildOutdated(getConfiguration(prjID));
    }
    
    /**
     * Checks if packaging has finished successfully or not.
     * @param prjID The ID of the project.
     * @return True if packaging has finished successfully, false otherwise.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public boolean isPackagingFinished(String prjID) throws InvalidProjectException {
        return fPackagingActions.isPackagingFinished(getConfiguration(prjID));
    }
    
    /**
     * Sets the intermediate output directory in the given project.
     * <p><i>Example</i>: Sets the intermediate directory in the project:
     * <pre>
     * {@code myHadoopService.setIntermediateDirectory(prjID, "/integration/matlab/mcc/Hadoop/config/intermediate");}
     * </pre>
     * @param prjID The ID of the project.
     * @param dirPath Path to the directory.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setIntermediateDirectory(String prjID, String dirPath) throws InvalidProjectException {
        // Directory paths are passed through as given; this class neither checks nor normalises
        // them.
        fBuildAndPackageLocations.setIntermediateDirectory(getConfiguration(prjID), dirPath);
    }
    
    /**
     * Gets the intermediate output directory in the given project.
     * @param prjID The ID of the project.
     * @return The path to the directory.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getIntermediateDirectory(String prjID) throws InvalidProjectException {
        return fBuildAndPackageLocations.getIntermediateDirectory(getConfiguration(prjID));
    }
    
    /**
     * Sets the output directory in the given project.
     * <p><i>Example</i>: Sets the output directory in the project:
     * <pre>
     * {@code myHadoopService.setOutputDirectory(prjID, "/integration/matlab/mcc/Hadoop/config/output");}
     * </pre>
     * @param prjID The ID of the project.
     * @param dirPath Path to the directory.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setOutputDirectory(String prjID, String dirPath) throws InvalidProjectException {
        fBuildAndPackageLocations.setOutputDirectory(getConfiguration(prjID), dirPath);
    }
    
    /**
     * Gets the output directory in the given project.
     * @param prjID The ID of the project.
     * @return The path to the directory.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getOutputDirectory(String prjID) throws InvalidProjectException {
        return fBuildAndPackageLocations.getOutputDirectory(getConfiguration(prjID));
    }
    
    /**
     * Sets the 'Files Only' output directory in the given project.
     * <p><i>Example</i>: Sets the 'Files Only' output directory in the project:
     * <pre>
     * {@code myHadoopService.setFilesOnlyDirectory(prjID, "/integration/matlab/mcc/Hadoop/config/filesonly");}
     * </pre>
     * @param prjID The ID of the project.
     * @param dirPath Path to the directory.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setFilesOnlyDirectory(String prjID, String dirPath) throws InvalidProjectException {
        fBuildAndPackageLocations.setFilesOnlyDirectory(getConfiguration(prjID), dirPath);
    }
    
    /**
     * Gets the 'Files Only' directory in the given project.
     * @param prjID The ID of the project.
     * @return The path to the directory.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getFilesOnlyDirectory(String prjID) throws InvalidProjectException {
        return fBuildAndPackageLocations.getFilesOnlyDirectory(getConfiguration(prjID));
    }
    
    // Advanced build and package related options
    /**
     * Sets any additional MCC parameters in the given project.<br>
     * <p><i>Example</i>: Sets any additional MCC parameters in the project:
     * <pre>
     * {@code myHadoopService.setAdditionalMCCParameters(prjID, "-m");}
     * </pre>
     * @param prjID The ID of the project.
     * @param options The MCC parameters to be set.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setAdditionalMCCParameters(String prjID, String options) throws InvalidProjectException {
        // options is a single string holding any extra mcc flags, for example "-m", passed on
        // without being split or parsed here.
        fBuildAndPackageLocations.setAdditionalMCCParameters(getConfiguration(prjID), options);
    }
    
    /**
     * Gets any additional MCC parameters in the given project.
     * @param prjID The ID of the project.
     * @return The MCC parameters.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getAdditionalMCCParameters(String prjID) throws InvalidProjectException {
        return fBuildAndPackageLocations.getAdditionalMCCParameters(getConfiguration(prjID));
    }
    
    /**
     * Sets the log location in the given project<br>.
     * <p><i>Example</i>: Sets the log location in the project:
     * <pre>
     * {@code myHadoopService.setLogLocation(prjID, "C:\\temp\\MCC_LOG.txt");}
     * </pre>
     * @param prjID The ID of the project.
     * @param location The log location to be set.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setLogLocation(String prjID, String location) throws InvalidProjectException {
        fBuildAndPackageLocations.setLogLocation(getConfiguration(prjID), location);
    }
    
    /**
     * Gets the log location in the given project
     * @param prjID The ID of the project.
     * @return The log location.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getLogLocation(String prjID) throws InvalidProjectException {
        return fBuildAndPackageLocations.getLogLocation(getConfiguration(prjID));
    }

    /**
     * Gets the configuration file contents in the given project.
     * @param prjID The ID of the project.
     * @return The configuration file contents.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getConfigurationFileContents(String prjID) throws InvalidProjectException {
        // Only the additional contents have a setter here; the main configuration file contents
        // are read-only through this service.
        return fConfigurationFileContents.getConfigurationFileContents(getConfiguration(prjID));
    }

    /**
     * Gets the additional configuration file contents in the given project.
     * @param prjID The ID of the project.
     * @return The additional configuration file contents.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getAdditionalConfigurationFileContents(String prjID) throws InvalidProjectException {
        return fConfigurationFileContents.getAdditionalConfigurationFileContents(getConfiguration(prjID));
    }

    /**
     * Sets the additional configuration file contents in the given project.
     * @param prjID The ID of the project.
     * @param contents The additional configuration file contents.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setAdditionalConfigurationFileContents(String prjID, String contents) throws InvalidProjectException {
        fConfigurationFileContents.setAdditionalConfigurationFileContents(getConfiguration(prjID), contents);
    }

    /**
     * Gets the output file type in the given project.
     * @param prjID The ID of the project.
     * @return The output file type.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public String getOutputFileType(String prjID) throws InvalidProjectException {
        // Returns the stored value of the output type parameter as a string, as written by
        // setOutputFileType.
        return fOutputFileType.getOutputFileType(getConfiguration(prjID));
    }

    /**
     * Sets the output file type in the given project.
     * @param prjID The ID of the project.
     * @param outputFileType The output file type. Must be a valid option in the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it's in an unrecognized format
     */
    public void setOutputFileType(String prjID, String outputFileType) throws InvalidProjectException {
        // A value that is not one of the current target's output type options makes
        // OutputFileTypeHandler throw IllegalArgumentException. That exception is unchecked, so it
        // is not in this throws clause, and the check runs before anything is stored, so the
        // project keeps its previous value.
        fOutputFileType.setOutputFileType(getConfiguration(prjID), outputFileType);
    }
}
