package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 *<p>Provides APIs to configure and create a library that can be deployed standalone or as a synchronous or asynchronous component of an application.
 *This service also contains methods to programmatically control advanced options supported by the library target type.
 *Application developers can use this service to programmatically control mcc parameter settings that are controlled via the Deploy Tool user interface.
 */
public final class LibraryCompilerService extends AbstractCompilerService {
    
    /**
     * All five collaborators are assigned once in the constructor and never reassigned. Each call
     * hands them the configuration resolved from the project ID.
     */
    private ComAndExcelRuntimeSettings fComAndExcelRuntimeSettings;
    private LogFileRuntimeSettings fLogFileRuntimeSettings;
    private NetAssemblyRuntimeSettings fNetAssemblyRuntimeSettings;
    private ExportedFunctionsFileset fExportedFunctionsFileset;
    private ClassOrganization fClassOrganization;

    /**
     * Each role gets its own object here; none is shared across interfaces.
     */
    public LibraryCompilerService() {
        fComAndExcelRuntimeSettings = new DefaultComAndExcelRuntimeSettings();
        fLogFileRuntimeSettings = new DefaultLogFileRuntimeSettings();
        fNetAssemblyRuntimeSettings = new DefaultNetAssemblyRuntimeSettings();
        fExportedFunctionsFileset = new ExportedFunctionsFilesetHandler();
        fClassOrganization = new DefaultClassOrganization();
    }

    // Target Types supported in a Library project.
    /**
     * Sets compilation target of the current Library project to "C shared library".
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToCSharedLibrary(String prjID) throws InvalidProjectException{
        // The target setters differ only in the subtarget key string they pass to setTarget. That
        // string alone selects the target, so a mistyped key is not caught by the compiler.
        setTarget(prjID, "subtarget.library.c");
    }
    
    /**
     * Sets compilation target of the current Library project to "C++ shared library".
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToCPPSharedLibrary(String prjID) throws InvalidProjectException{
    	setTarget(prjID, "subtarget.library.cpp");
    }
    
    /**
     * Sets compilation target of the current Library project to "COM component".
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToComComponent(String prjID) throws InvalidProjectException{
    	setTarget(prjID, "subtarget.com.component");
    }
    
    /**
     * Sets compilation target of the current Library project to "Excel Add-In". 
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToExcelAddin(String prjID) throws InvalidProjectException{
    	setTarget(prjID, "subtarget.ex.addin");
    }
    
    /**
     * Sets compilation target of the current Library project to "Java Library". 
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToJavaLibrary(String prjID) throws InvalidProjectException{
    	setTarget(prjID, "subtarget.java.package");
    }
    
    /**
     * Sets compilation target of the current Library project to "NET component". 
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToNetComponent(String prjID) throws InvalidProjectException{
    	setTarget(prjID, "subtarget.net.component");
    }
    
    /**
     * Sets compilation target of the current Library project to "Python component". 
     * @param prjID The ID of the project.
     * @throws InvalidProjectException if the project ID is not valid, maybe because the project is not open or it is in an unrecognized format or there is an error in configuring the target.
     */
    public void setTargetToPythonComponent(String prjID) throws InvalidProjectException{
    	setTarget(prjID, "subtarget.python.module");
    }

    // Project Management.

    /**
     * Creates and opens a new C shared library project in Deploy Tool. If the project already exists, it will be opened.
     * <p>Example: If you want to create a C shared library project named "MyLibrary.prj" in the current directory then you would write:
     * <pre>
     * {@code String prjID = myLibraryService.createNewProject("MyLibrary.prj");}
     * </pre>
     * @param prjPath The local path to the project file. This parameter can be null, in which case the project is unsaved and can be saved later using the save method.
     * @return the ID of the opened project that will be used as a parameter in all further method calls to access and programmatically control the project.
     * @throws InvalidProjectException if there is an error in creating the project.
     */
    public String createNewProject(String prjPath) throws InvalidProjectException {
        // New library projects always start as a C shared library. One of the setTargetTo methods
        // must be called afterwards to switch the project to another target.
        return openConfiguration(CompilerProjectConfigurationFactory.createCSharedLibraryProject(prjPath));
    }

    /**
     * Opening existing library projects is not supported by this service; no project is opened.
     * @param prjPath The local path to a project file.
     * @return always null.
     * @throws InvalidFormatException if the project file is in an incompatible format.
     * @throws UnavailableTargetException if the project file requires a Deployment Toolbox that is not installed but is referenced within the file.
     * @throws InvalidProjectException if the project does not exist or has some other issue which prevents the project from being valid.
     */
    public String openProject(String prjPath) throws InvalidFormatException, UnavailableTargetException, InvalidProjectException {
    	return null;
    }
    
    
    // COM and Excel Runtime Settings
    
    /**
     * Sets mcc '-D s' option to register the component only on development machine.
     * @param prjID The ID of the project.
     * @param registerOnlyOnDevMachine The boolean value of the mcc '-D s' option.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void registerOnlyOnDevMachine(String prjID, boolean registerOnlyOnDevMachine) throws InvalidProjectException{
        // The flag is stored through the COM and Excel settings object regardless of the current
        // target; this method does not check which target is set.
        fComAndExcelRuntimeSettings.registerOnlyOnDevMachine(getConfiguration(prjID), registerOnlyOnDevMachine);
    }

    /**
     * Returns boolean value of mcc '-D s' option which determines whether the component is registered only on development machine.
     * @param prjID The ID of the project.
     * @return The boolean value of the mcc '-D s' option, true if the '-D s' option is set, false otherwise. By default the option is false.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public boolean isRegisteredOnlyOnDevMachine(String prjID) throws InvalidProjectException{
        return fComAndExcelRuntimeSettings.isRegisteredOnlyOnDevMachine(getConfiguration(prjID));
    }
    
    // Log file
    
    /**
     * Sets mcc '-L' option to create a log file.
     * @param prjID The ID of the project.
     * @param createLogFile The boolean value of the mcc '-L' option.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void enableCreateLogFile(String prjID, boolean createLogFile) throws InvalidProjectException{
        fLogFileRuntimeSettings.enableCreateLogFile(getConfiguration(prjID), createLogFile);
    }
    
    /**
     * Returns boolean value of mcc '-L' option which determines whether a log file is created.
     * @param prjID The ID of the project.
     * @return The boolean value of the mcc '-L' option, true if the '-L' option is set, false otherwise. By default the option is false.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public boolean isCreateLogFileEnabled(String prjID) throws InvalidProjectException{
        return fLogFileRuntimeSettings.isCreateLogFileEnabled(getConfiguration(prjID));
    }
    
    /**
     * Sets a name to a log file. This method does not access mcc "-L" option. The mcc "-L" option is enabled using enableCreateLogFile method of this class.
     * @param prjID The ID of the project.
     * @param logFileName The log file name.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or the log file name cannot be set.
     */
    public void setLogFileName(String prjID, String logFileName) throws InvalidProjectException{
        // The name is stored through the same log file settings object as the -L flag, but by a
        // separate call; neither setter changes the other value.
        fLogFileRuntimeSettings.setLogFileName(getConfiguration(prjID), logFileName);
    }
    
    /**
     * Returns a log file name.
     * @param prjID The ID of the project.
     * @return The log file name.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getLogFileName(String prjID) throws InvalidProjectException{
        return fLogFileRuntimeSettings.getLogFileName(getConfiguration(prjID));
    }
    
    // .NET Assembly Runtime Settings
    /**
     * Sets mcc '-i' option to create a shared assembly with a strong name in the .NET global assembly cache.
     * @param prjID The ID of the project.
     * @param createSharedAssembly The boolean value of the mcc '-i' option.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void enableCreateSharedAssembly(String prjID, boolean createSharedAssembly) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.enableCreateSharedAssembly(getConfiguration(prjID), createSharedAssembly);
    }
    
    /**
     * Returns boolean value of mcc '-i' option which determines whether the .NET assembly is created with a strong name in the global assembly cache or not. 
     * @param prjID The ID of the project.
     * @return The boolean value of the mcc '-i' option. true if the '-i' option is set, false otherwise. By default the option is false.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public boolean isCreateSharedAssemblyEnabled(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.isCreateSharedAssemblyEnabled(getConfiguration(prjID));
    }
    
    /**
     * Adds mcc '-e' option. This option is enabled using the enableCreateSharedAssembly method in this class. 
     * It restricts access to the .NET assembly to callers with permissions in the .NET global assembly cache. 
     * When '-e' option is provided, callers with the same key file will be granted rights to read and execute the assembly.
     * @param prjID The ID of the project.
     * @param keyFile -The path to key file.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void addEncryptionKeyFile(String prjID, String keyFile) throws InvalidProjectException{
        // The key file path is stored without checking whether -i is enabled; this class does not
        // tie the two settings together.
        fNetAssemblyRuntimeSettings.addEncryptionKeyFile(getConfiguration(prjID), keyFile);
    }
    
    /**
     * Returns the key file path provided with mcc '-e' option. The path to key file is used to encrypt the assembly.
     * @param prjID The ID of the project.
     * @return The path of the key file.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getEncryptionKeyFile(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getEncryptionKeyFile(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-G' option to create metadata that will allow a .NET assembly to be used across application domains.
     * @param prjID The ID of the project.
     * @param enableDotNetRemoting The boolean value of the mcc '-G' option.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void enableDotNetRemoting(String prjID, boolean enableDotNetRemoting) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.enableDotNetRemoting(getConfiguration(prjID), enableDotNetRemoting);
    }
    
    /**
     * Returns boolean value of the mcc '-G' option which determines whether the metadata is created that will allow a .NET assembly to be used across application domains.
     * @param prjID The ID of the project.
     * @return The boolean value of the mcc '-G' option.true if the '-G' option is set, false otherwise. By default the option is false.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public boolean isDotNetRemotingEnabled(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.isDotNetRemotingEnabled(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-T' option ,to create managed code to a compiler .NET assembly and managed metadata to a MATLAB assembly.
     * @param prjID The ID of the project.
     * @param enableTypeSafeAPI The boolean value of the mcc '-T' option.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void enableTypeSafeAPI(String prjID, boolean enableTypeSafeAPI) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.enableTypeSafeAPI(getConfiguration(prjID), enableTypeSafeAPI);
    }
    
    /**
     * Returns boolean value of mcc '-T' option which determines to create managed code to a compiler .NET assembly and managed metadata to a MATLAB assembly.
     * @param prjID The ID of the project.
     * @return The boolean value of the mcc '-T' option, true if the '-T' option is set, false otherwise. By default the option is false.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public boolean isTypeSafeAPIEnabled(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.isTypeSafeAPIEnabled(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-a' option that specifies the assembly used for strong type checking in case of strongly typed compilation and setting either '-G' or '-T' will be ignored.
     * @param prjID The ID of the project.
     * @param typeSafeAssembly The assembly used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void setTypeSafeAssembly(String prjID, String typeSafeAssembly) throws InvalidProjectException{
        // The type-safe setters from here on each store one value independently. None of them
        // turns on enableTypeSafeAPI, and none clears the others.
        fNetAssemblyRuntimeSettings.setTypeSafeAssembly(getConfiguration(prjID), typeSafeAssembly);
    }
    
    /**
     * Returns name of the assembly used for strong type checking.
     * @param prjID The ID of the project.
     * @return The name of the assembly used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getTypeSafeAssembly(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getTypeSafeAssembly(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-I' option that specifies the interface for use in strong type checking.
     * @param prjID The ID of the project.
     * @param typeSafeInterface The interface used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void setTypeSafeInterface(String prjID, String typeSafeInterface) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.setTypeSafeInterface(getConfiguration(prjID), typeSafeInterface);
    }
    
    /**
     * Returns the interface used for strong type checking.
     * @param prjID The ID of the project.
     * @return The name of the interface used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getTypeSafeInterface(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getTypeSafeInterface(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-N' option that specifies the namespace used for strong type checking. 
     * @param prjID The ID of the project.
     * @param typeSafeNamespace The namespace to be used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void setTypeSafeNamespace(String prjID, String typeSafeNamespace) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.setTypeSafeNamespace(getConfiguration(prjID), typeSafeNamespace);
    }
    
    /**
     * Returns the name of the namespace used for strong type checking.
     * @param prjID The ID of the project.
     * @return The namespace name used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getTypeSafeNamespace(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getTypeSafeNamespace(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-R' option that specifies superclass to be used for strong type checking.
     * @param prjID The ID of the project.
     * @param typeSafeSuperclass The superclass be used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void setTypeSafeSuperclass(String prjID, String typeSafeSuperclass) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.setTypeSafeSuperclass(getConfiguration(prjID), typeSafeSuperclass);
    }
    
    /**
     * Returns the superclass used for strong type checking.
     * @param prjID The ID of the project.
     * @return The name of the superclass used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getTypeSafeSuperclass(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getTypeSafeSuperclass(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-d' option that specifies the manifest file to be used for strong type checking.
     * @param prjID The ID of the project.
     * @param typeSafeMetadata The manifest file be used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void setTypeSafeMetadata(String prjID, String typeSafeMetadata) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.setTypeSafeMetadata(getConfiguration(prjID), typeSafeMetadata);
    }
    
    /**
     * Returns the name of the manifest file used for strong type checking.
     * @param prjID The ID of the project.
     * @return The name of the manifest file used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getTypeSafeMetadata(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getTypeSafeMetadata(getConfiguration(prjID));
    }
    
    /**
     * Sets mcc '-A' option that specifies managed MATLAB assemblies referenced by the class implemented by this compiler are used for type checking within the generated assembly.
     * @param prjID The ID of the project.
     * @param typeSafeMetadataAssembly The manifest file be used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring the option.
     */
    public void setTypeSafeMetadataAssembly(String prjID, String typeSafeMetadataAssembly) throws InvalidProjectException{
        fNetAssemblyRuntimeSettings.setTypeSafeMetadataAssembly(getConfiguration(prjID), typeSafeMetadataAssembly);
    }
    
    /**
     * Returns the names of the managed MATLAB assemblies used for type checking within the current generated assembly.
     * @param prjID The ID of the project.
     * @return The name of the manifest file used for strong type checking.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getTypeSafeMetadataAssembly(String prjID) throws InvalidProjectException{
        return fNetAssemblyRuntimeSettings.getTypeSafeMetadataAssembly(getConfiguration(prjID));
    }
    
    // Exported functions
    
    /**
     * Adds functions to be exported from the C shared library. These functions can be MATLAB functions, MEX-functions, and C/C++ functions.
     * @param prjID The ID of the project.
     * @param exportedFunctionList The list of exported functions.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void addExportedFunctions(String prjID, String... exportedFunctionList) throws InvalidProjectException{
        // The whole varargs array goes to the handler in one call; calling with no names passes an
        // empty array.
        fExportedFunctionsFileset.addExportedFunction(getConfiguration(prjID), exportedFunctionList);
    }
    
    /**
     * Removes the set of exported functions from the current project.
     * @param prjID The ID of the project.
     * @param exportedFunctionList The list of functions to be removed from the set of exported functions.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void removeExportedFunctions(String prjID, String... exportedFunctionList) throws InvalidProjectException{
        fExportedFunctionsFileset.removeExportedFunction(getConfiguration(prjID), exportedFunctionList);
    }
    
    /**
     * Returns the main files added to the current library project whose compilation target is C shared library.
     * @param prjID The ID of the project.
     * @return The main file added to the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public Set<File> getMainFile(String prjID) throws InvalidProjectException{
        // The set is read from the same exported functions handler that addExportedFunctions and
        // removeExportedFunctions write to.
        return fExportedFunctionsFileset.getExportedFunctions(getConfiguration(prjID));
    }
    
    // Class Organization
    
    /**
     * Sets mcc '-p' option that specifies a namespace and names for the interfaces if 'NET component' is the target type and package names otherwise
     * @param prjID The ID of the project.
     * @param nameSpace The namespace.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void setNameSpace(String prjID, String nameSpace) throws InvalidProjectException{
        // The same value is stored for every target. Whether it acts as a namespace or a package
        // name is decided by the target, not by this method.
        fClassOrganization.setNameSpace(getConfiguration(prjID), nameSpace);
    }
    
    /**
     * Returns nameSpace set by setNameSpace method.
     * @param prjID The ID of the project.
     * @return The nameSpace added to the project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public String getNameSpace(String prjID) throws InvalidProjectException{
        return fClassOrganization.getNameSpace(getConfiguration(prjID));
    }

    /**
     * Returns the list of classes provided to the compiler.
     * @param prjID The ID of the project.
     * @return The list of classes provided to the compiler.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public List<String> getClasses(String prjID) throws InvalidProjectException{
        // Class names come back as strings here, while getClassFiles returns File objects; both
        // are read from the class organization object.
        return fClassOrganization.getClasses(getConfiguration(prjID));
    }

    /**
     * Provides classes to the compiler, or classes that have been previously added, but will now be regenerated.
     * @param prjID The ID of the project.
     * @param classList The list of classes to be added to the compiler.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void addClass(String prjID, String... classList) throws InvalidProjectException{
        // The whole varargs array goes to the class organization object in one call, so several
        // classes can be added at once.
        fClassOrganization.addClass(getConfiguration(prjID), classList);
    }
    
    /**
     * Removes the set of classes that was provided.
     * @param prjID The ID of the project.
     * @param classList The list of classes to be removed to the compiler.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void removeClass(String prjID, String... classList) throws InvalidProjectException{
        fClassOrganization.removeClass(getConfiguration(prjID), classList);
    }
    
    /**
     * Renames the class.
     * @param prjID The ID of the project.
     * @param oldName The old name of the class.
     * @param newName The new name of the class to be added to the compiler.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void renameClass(String prjID, String oldName, String newName) throws InvalidProjectException{
        // Both names are passed in a single call, so the handler receives the old and new names as
        // one rename rather than as a remove followed by an add.
        fClassOrganization.renameClass(getConfiguration(prjID), oldName, newName);
    }

    /**
     * Returns the class files added to the current project.
     * @param prjID The ID of the project.
     * @return The list of class files added to the current project.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format.
     */
    public Set<File> getClassFiles(String prjID) throws InvalidProjectException{
        return fClassOrganization.getClassFiles(getConfiguration(prjID));
    }
    
    /**
     * Adds methods to the class specified.
     * @param prjID The ID of the project.
     * @param classToAppend The class to be appended.
     * @param functionList The list of functions.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void addMethodToClass(String prjID, String classToAppend, String... functionList) throws InvalidProjectException{
        // All function names go to the handler together with the class they are attached to.
        fClassOrganization.addMethodToClass(getConfiguration(prjID), classToAppend, functionList);
    }
    
    /**
     * Removes methods from the class specified.
     * @param prjID The ID of the project.
     * @param className The name of the class.
     * @param functionList The list of functions.
     * @throws InvalidProjectException if the project ID is not valid i.e. the project is not open or it is in an unrecognized format or there is an error in configuring options.
     */
    public void removeMethodFromClass(String prjID, String className, String... functionList) throws InvalidProjectException{
        fClassOrganization.removeMethodFromClass(getConfiguration(prjID), className, functionList);
    }
}
