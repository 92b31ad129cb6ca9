package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.AppDesignerDeployable;
import com.mathworks.deployment.services.AppDesignerDeployableProjectService;
import com.mathworks.deployment.services.MainFileset;
import com.mathworks.deployment.services.MainFilesetHandler;
import com.mathworks.deployment.services.ProjectFileValidatorService;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * APIs needed to configure standalone applications.
 * 
 * This class contains all APIs that are necessary to configure the project
 * structure for Standalone projects. These settings are used as input for
 * the Compiler to generate a desired build or package.
 * 
 */
public final class ApplicationCompilerService extends AbstractCompilerService implements AppDesignerDeployable {
    /**
     * Standalone-only settings, kept alongside the delegates inherited from the base class.
     */
    private StandaloneRuntimeSettings fStandaloneRuntimeSettings;
    private LogFileRuntimeSettings fLogFileRuntimeSettings;
    private MainFileset fMainFileset;

    //********************************************************************************************
    // *************************** Constructors and Project APIs *******************************
    //********************************************************************************************
    public static ApplicationCompilerService createSwingBasedService() {
        // SwingBasedPackageUtilities replaces the default library in all three roles it fills in
        // the base class.
        return new ApplicationCompilerService(new SwingBasedPackageUtilities());
    }

    /**
     * Create an instance of the Application Compiler API
     */
    public ApplicationCompilerService() {
        this(new DefaultPackageUtilities());
    }

    /**
     * Private, so the utility library can only be chosen through the public constructor or
     * createSwingBasedService.
     */
    private ApplicationCompilerService(DefaultPackageUtilities utilityLibrary) {
        super(utilityLibrary);
        fStandaloneRuntimeSettings = new DefaultStandaloneRuntimeSettings();
        fLogFileRuntimeSettings = new DefaultLogFileRuntimeSettings();
        fMainFileset = new MainFilesetHandler();
    }

    /**
     * Creates an empty standalone application project.
     */
    public String createNewProject(String projectName) throws InvalidProjectException {
        // Creates the configuration with the standalone target and subtarget, then registers it
        // through openConfiguration.
        return this.openConfiguration(CompilerProjectConfigurationFactory.createStandaloneApplicationProject(projectName));
    }

    /**
     * Creates an empty standalone application project.
     */
    public String createStandaloneProject(String projectName) throws InvalidProjectException {
        // Same as createNewProject, under a standalone-specific name.
        return createNewProject(projectName);
    }

    /**
     * Opens an existing project.
     */
    public String openProject(String projectFilePath) throws InvalidFormatException, UnavailableTargetException,
            InvalidProjectException, FileNotFoundException {
        // The existence check runs first, so a missing file raises FileNotFoundException before
        // any parsing or target lookup.
        ProjectFileValidatorService.validateExistenceOfProjectBeforeOpen(projectFilePath);

        // This target key must match the one used in createStandaloneApplicationProject and
        // doesProjectContainMainFile. Otherwise projects created here would not open here.
        return openConfiguration(CompilerProjectConfigurationFactory.openProject(projectFilePath, "target.ezdeploy.standalone"));
    }

    //********************************************************************************************
    // ************************** Standalone Runtime Settings APIs *****************************
    //********************************************************************************************
    /**
     * Use this method to require a console window be displayed upon
     * execution.
     */
    public void requireConsoleForExecution(String variant, boolean requireConsole) throws InvalidProjectException {
        // Stores the setting only. It takes effect in the built application.
        fStandaloneRuntimeSettings.requireConsoleForExecution(this.getConfiguration(variant), requireConsole);
    }

    /**
     * Checks if the console window is required to display upon execution.
     */
    public boolean isConsoleForExecutionRequired(String variant) throws InvalidProjectException {
        return fStandaloneRuntimeSettings.isConsoleForExecutionRequired(this.getConfiguration(variant));
    }

    //********************************************************************************************
    // **************************** Log File Runtime Settings APIs *****************************
    //********************************************************************************************
    /**
     * Enables logging when the standalone application executes.
     */
    public void enableCreateLogFile(String variant, boolean createLogFile) throws InvalidProjectException {
        fLogFileRuntimeSettings.enableCreateLogFile(this.getConfiguration(variant), createLogFile);
    }

    /**
     * Checks if logging is enabled when the standalone application executes.
     */
    public boolean isCreateLogFileEnabled(String variant) throws InvalidProjectException {
        return fLogFileRuntimeSettings.isCreateLogFileEnabled(this.getConfiguration(variant));
    }

    /**
     * Set the name of the log file in which all the console-related output
     * is saved.
     */
    public void setLogFileName(String variant, String logFileName) throws InvalidProjectException {
        fLogFileRuntimeSettings.setLogFileName(this.getConfiguration(variant), logFileName);
    }

    /**
     * Get the name of the log file in which all the console-related output
     * is saved.
     */
    public String getLogFileName(String variant) throws InvalidProjectException {
        return fLogFileRuntimeSettings.getLogFileName(this.getConfiguration(variant));
    }

    //********************************************************************************************
    // ******************************** Main File APIs *****************************************
    //********************************************************************************************
    /**
     * Adds a file as the main file for the application.
     */
    public void addMainFile(String variant, String pathOfFile) throws InvalidProjectException {
        // Takes a single path, unlike the varargs packaged and resource file methods.
        fMainFileset.addMainFile(this.getConfiguration(variant), pathOfFile);
    }

    /**
     * Removes the currently set Main file.
     */
    public void removeMainFile(String variant) throws InvalidProjectException {
        fMainFileset.removeMainFile(this.getConfiguration(variant));
    }

    /**
     * Obtains the current set of Main file for the application.
     */
    public File getMainFile(String variant) throws InvalidProjectException {
        return fMainFileset.getMainFile(this.getConfiguration(variant));
    }

    //********************************************************************************************
    // ****************************** AppDesignerDeployable APIs ********************************
    //********************************************************************************************
    public boolean doesProjectContainMainFile(String projectFilePath, String mainFilePath) {
        // Uses the standalone target key and this service's own main-file handler. A project of
        // another target should not count as containing the file.
        return AppDesignerDeployableProjectService.doesProjectContainMainFile(projectFilePath, mainFilePath,
                "target.ezdeploy.standalone", fMainFileset);
    }

    public void openProjectInGUIandRunAnalysis(String projectFilePath) {
        AppDesignerDeployableProjectService.openProjectInGUIandRunAnalysis(projectFilePath);
    }
}
