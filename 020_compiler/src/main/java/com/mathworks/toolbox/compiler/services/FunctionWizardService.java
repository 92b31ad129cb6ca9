/*
 * Single shared service that holds the currently loaded Excel add-in configuration. It exposes
 * project details, the class and method layout, exported functions, packaged and resource files,
 * runtime installer options and packaging as simple calls. Most calls fetch the configuration
 * through getConfiguration, which throws IllegalStateException when none is loaded, and pass it to
 * a handler built in the private constructor. A configuration must be created, opened or set
 * first. packageProject then starts packaging asynchronously and keeps the returned monitor for
 * isPackageFinished and getBuildMessage, while file-change tracking goes to the static
 * FileSystemMonitor.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.BuildProcessMonitor;
import com.mathworks.deployment.services.DefaultProjectInformation;
import com.mathworks.deployment.services.ResourceAndDependencyFilesetHandler;
import com.mathworks.deployment.services.ResourceFileset;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.EntityInstance;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.compiler.plugin.FileSystemMonitor;

import java.io.File;
import java.util.List;
import java.util.Set;

public class FunctionWizardService {

    //Singleton
    private static final FunctionWizardService INSTANCE = new FunctionWizardService();
    /**
     * Static, so the loaded configuration is shared by every caller of the singleton; null means
     * no project is loaded.
     */
    private static Configuration fConfiguration;

    /**
     * The add-in holds at most this many classes; addClass enforces the limit.
     */
    public static final int MAX_NUMBER_OF_CLASSES = 1;

    // DefaultService Handlers
    private DefaultProjectInformation projectInformationHandler;
    private DefaultClassOrganization classOrganizationHandler;
    private ExportedFunctionsFileset fExportedFunctionsFileset;
    private ResourceFileset fResourceFileset;
    private PackageFileset fPackageFileset;
    private DefaultPackageUtilities packageUtilities;
    /**
     * Set only by a successful packageProject call; isPackageFinished and getBuildMessage need
     * that call to have happened first.
     */
    private BuildProcessMonitor fMonitor;

    public static FunctionWizardService getInstance() {
        return INSTANCE;
    }

    private FunctionWizardService() {
        projectInformationHandler = new DefaultProjectInformation();
        classOrganizationHandler = new DefaultClassOrganization();
        fExportedFunctionsFileset = new ExportedFunctionsFilesetHandler();
        fResourceFileset = new ResourceAndDependencyFilesetHandler();
        fPackageFileset = new PackageFilesetHandler();
        // Packaging goes through the Swing-based package utilities.
        packageUtilities = new SwingBasedPackageUtilities();
    }

    private void setSaveErrorHandler(Project project) {
        ProjectManager.setSaveErrorHandler(project, ProjectGUI.createPopupSaveErrorHandler());
    }

    public boolean createConfiguration(String name) {
        // Creates a new Excel add-in configuration with the given name and makes it current;
        // returns true whenever no exception escapes.
        Configuration configuration = CompilerProjectConfigurationFactory.createExcelAddinProject(name, true);
        setConfiguration(configuration);
        return true;
    }

    public boolean openConfiguration(String filePath) throws UnavailableTargetException, InvalidFormatException, InvalidProjectException {
        // Opening also validates the file as an Excel add-in project; the checked exceptions
        // propagate, otherwise the result is true.
        Configuration configuration = CompilerProjectConfigurationFactory.openAndValidateExcelAddinProject(filePath, true);
        setConfiguration(configuration);
        return true;
    }

    public void setConfiguration(Configuration config) {
        fConfiguration = config;
        // Auto-save is installed and a save is forced before the popup save error handler is set;
        // any earlier configuration is simply replaced.
        ProjectManager.installAutoSave(fConfiguration.getProject());
        ProjectManager.forceSave(fConfiguration.getProject());
        setSaveErrorHandler(fConfiguration.getProject());
    }

    public void closeConfiguration(String projectName) {
        String cfgName = fConfiguration.getName();
        // Clears the configuration only when the name matches the loaded one; afterwards every
        // call through getConfiguration throws until another configuration is set.
        if (!cfgName.equals(projectName)) {
            return;
        }
        fConfiguration = null;
    }

    public static boolean isExcelAddinProject(String projectPath) {
        try {
            // Opens the file with the Excel add-in target and subtarget ids; any exception from
            // opening or validation yields false.
            CompilerProjectConfigurationFactory.openAndValidateConfiguration(projectPath,
                    "target.ezdeploy.library",
                    "subtarget.ex.addin",
                    true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void checkConfiguration() {
        if (fConfiguration == null) {
            throw new IllegalStateException("No Project is loaded into Function Wizard Services. Click 'Start Over' "
                    + "to load a project");
        }
    }

    public boolean checkProject() {
        // Goes through getConfiguration, so with nothing loaded it throws rather than returning
        // false.
        return getConfiguration().getProject()!=null;
    }

    public Configuration getConfiguration() {
        checkConfiguration();
        return fConfiguration;
    }

    public String getExcelAddInName() {
        return getConfiguration().getName();
    }

    //Delegates

    //Project Information Handler
    public void setVersion(String version) {
        projectInformationHandler.setVersion(getConfiguration(),
                version);
    }

    public String getVersion() {
        return projectInformationHandler.getVersion(getConfiguration());
    }

    //Class Organization Handler
    public void setNameSpace(String nameSpace) {
        classOrganizationHandler.setNameSpace(getConfiguration(), nameSpace);
    }

    public String getNameSpace() {
        return classOrganizationHandler.getNameSpace(getConfiguration());
    }

    public List<String> getClasses() {
        return classOrganizationHandler.getClasses(getConfiguration());
    }

    public String getClassName(){
        // Returns the first class name and throws when the configuration has no class.
        if(getNumberOfClasses() > 0){
            return getClasses().get(0);
        }else{
            throw new IllegalStateException("No class exists within this configuration");
        }
    }

    public void addClass(String... className) {
        // For example, addClass("A", "B") fails here with a count of 2, and addClass("A") fails at
        // the next check if one class already exists, since the limit is one.
        if (className.length > 1) {
            throw new IllegalArgumentException("Too many class name entries: "
                    + className.length
                    + ". Excel Addin can only have "
                    + MAX_NUMBER_OF_CLASSES
                    + " classes.");
        }
        if (getClasses().size() == MAX_NUMBER_OF_CLASSES ) {
            throw new IllegalArgumentException("This Excel Addin already has the maximum number of classes: "
                    + MAX_NUMBER_OF_CLASSES);
        }
        classOrganizationHandler.addClass(getConfiguration(), className);
    }

    public void removeClass(String... className) {
        classOrganizationHandler.removeClass(getConfiguration(), className);
    }

    public void renameClass(String oldName, String newName) {
        classOrganizationHandler.renameClass(getConfiguration(), oldName, newName);
    }

    public Set<File> getClassFiles() {
        return classOrganizationHandler.getClassFiles(getConfiguration());
    }

    public int getNumberOfClasses() {
        return classOrganizationHandler.getClassEntities(getConfiguration()).size();
    }

    public void renameExcelClass(String excelClass) {
        FileSetInstance fileSet = getConfiguration()
                .getFileSet("fileset.classes");
        // Takes the children of the first root entity of the class file set, which are the
        // classes; the root entity must exist.
        List<EntityInstance> classesEntities = fileSet.getChildren(fileSet
                .getRootEntities().get(0));
        // With no class yet, a class with this name is added through addClass and its limit
        // checks; otherwise only the first class is renamed.
        if (classesEntities.isEmpty()) {
            addClass(excelClass);
        } else {
            classesEntities.get(0).setName(excelClass);
        }
    }

    public void addMethodToClass(String className, String... methodName) {
        classOrganizationHandler.addMethodToClass(getConfiguration(), className, methodName);
    }

    public void removeMethodFromClass(String className, String... methodName) {
        classOrganizationHandler.removeMethodFromClass(getConfiguration(), className, methodName);
    }

    //Exported Function Fileset Handler
    public void addExportedFunction(String... functionName) {
        fExportedFunctionsFileset.addExportedFunction(getConfiguration(), functionName);
    }

    public Set<File> getExportedFunctions() {
        return fExportedFunctionsFileset.getExportedFunctions(getConfiguration());
    }

    public void removeExportedFunction(String... functionName) {
        fExportedFunctionsFileset.removeExportedFunction(getConfiguration(), functionName);
    }

    //Package Fileset Handler
    public void addPackagedFile(String... filePath) {
        fPackageFileset.addPackagedFile(getConfiguration(), filePath);
    }

    public void removePackagedFile(String... filePath) {
        fPackageFileset.removePackagedFile(getConfiguration(), filePath);

    }

    public Set<File> getPackagedFiles() {
        return fPackageFileset.getPackagedFiles(getConfiguration());
    }

    public long getPackagedFileSize() {
        return fPackageFileset.getPackagedFileSize(getConfiguration());
    }

    //Resource/Dependency File Handler
    public void addResourceFile(String... resourceFile) {
        fResourceFileset.addResourceFile(getConfiguration(), resourceFile);
    }

    public void removeResourceFile(String... resourceFile) {
        fResourceFileset.removeResourceFile(getConfiguration(), resourceFile);
    }

    public Set<File> getResourceFiles(){
        return fResourceFileset.getResourceFiles(getConfiguration());
    }

    //Build Processes
    public boolean buildProject() {
        // Only checks that a configuration is loaded, then reports false.
        checkConfiguration();
        // Building is not supported here; only packaging is.
        return false;
    }

    public boolean packageProject() {
        try {
            // Starts packaging without waiting; an invalid project returns false and leaves any
            // earlier monitor in place.
            fMonitor = packageUtilities.packageProjectAsync(getConfiguration());
            return true;
        } catch (InvalidProjectException e) {
            return false;
        }
    }

    public boolean isPackageFinished() {
        checkConfiguration();
        // Reads the monitor from the last successful packageProject; the configuration check does
        // not cover a missing monitor.
        return fMonitor.isBuildCompleted();
    }

    public String getBuildMessage() {
        checkConfiguration();
        return fMonitor.getBuildMessage();
    }

    public File getSourceDirectory() {
        // Builds a File from the intermediate folder parameter, which is read back as a string.
        String intermediateDirectoryPath = packageUtilities.getIntermediateDirectory(getConfiguration());
        return new File(intermediateDirectoryPath);
    }

    public boolean isBuildOutdated() {
        return packageUtilities.isBuildOutdated(getConfiguration());
    }

    // Package MCR Options
    public void enableWebMCRInstaller(boolean enabled) {
        packageUtilities.enableWebMCRInstaller(getConfiguration(), enabled);
    }

    public boolean webMCRInstallerEnabled() {
        return packageUtilities.webMCRInstallerEnabled(getConfiguration());
    }

    public void enablePackagedMCRInstaller(boolean enabled) {
        packageUtilities.enablePackagedMCRInstaller(getConfiguration(),
                enabled);
    }

    public boolean packagedMCRInstallerEnabled() {
        return packageUtilities.packagedMCRInstallerEnabled(getConfiguration());
    }

    public void startFileSystemMonitor() {
        // Starts watching the class file set of the current project; the flag and change queries
        // below report on that watch.
        FileSystemMonitor.init(getConfiguration().getProject(),"fileset.classes");
    }

    public boolean getFilesAddedOrRemovedFlag() {
        checkConfiguration();
        return FileSystemMonitor.getFilesAddedOrRemovedFlag();
    }

    public Set<File> getChangedFiles() {
        return FileSystemMonitor.testChangeFlag(getConfiguration().getProject());
    }

    public boolean getAndResetFilesAddedOrRemovedFlag() {
        checkConfiguration();
        // The resetting form of the added-or-removed flag query; getFilesAddedOrRemovedFlag reads
        // the same flag without the reset.
        return FileSystemMonitor.getAndResetFilesAddedOrRemovedFlag();
    }

    public Set<File> getAndResetChangedFiles() {
        return FileSystemMonitor.testAndResetChangeFlag(getConfiguration().getProject());
    }

    public String getFileCustomData(String filename) {
        // Returns the XML text of the custom data attached to that file in the class file set; a
        // file without custom data gives an empty string.
        XmlReader data = fConfiguration.getFileSet("fileset.classes")
                .getCustomData(new File(filename));
        String xml = "";
        if (data != null) {
            xml = data.getXML();
        }
        return xml;
    }

    public void setFileCustomData(String filename, String customData) {
        // Stores the given string as the custom data of that file in the class file set.
        fConfiguration.getFileSet("fileset.classes").setCustomData(
                new File(filename), customData);
    }
}
