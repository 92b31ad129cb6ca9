/*
 * Keeps a static registry of open app packaging projects and offers static get and set calls that
 * each take the registry key returned when a project is created or opened. createAppsProject and
 * openAppsProject build a Configuration through the factory, install auto-save and register it
 * under a unique key. Every other key-based call resolves the key through getConfiguration and
 * hands the Configuration to one of the shared helpers for authoring details, GUID, icon, main
 * file or resource files. A key stays usable until closeProject drops it. packageProject starts a
 * build only when target validation yields no messages.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.plugin.DeploymentMessageUtils;
import com.mathworks.deployment.services.AppDesignerDeployableProjectService;
import com.mathworks.deployment.services.DefaultGuidManagement;
import com.mathworks.deployment.services.DefaultProjectInformation;
import com.mathworks.deployment.services.GuidManagement;
import com.mathworks.deployment.services.MainFileset;
import com.mathworks.deployment.services.MainFilesetHandler;
import com.mathworks.deployment.services.ProjectFileValidatorService;
import com.mathworks.deployment.services.ResourceAndDependencyFilesetHandler;
import com.mathworks.deployment.services.ResourceFileset;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.ProjectApi;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.model.AppNameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppsPackagingService {
    
    /**
     * Registry of open projects keyed by the string handed back to callers; a key stays valid
     * until closeProject removes it. The map and the helpers below are static, shared by every
     * caller, and nothing here synchronizes access to them.
     */
    private static Map<String, Configuration> sConfigurations = new HashMap();
    /**
     * Each helper below is given the Configuration on every call, so one shared instance serves
     * all open projects.
     */
    private static DefaultProjectInformation sAuthoringInformation = new DefaultProjectInformation();
    private static GuidManagement sGuidManagement = new DefaultGuidManagement();
    private static MainFileset sMainFileset = new MainFilesetHandler();
    private static ResourceFileset sResourceFileset = new ResourceAndDependencyFilesetHandler();
    private static AppsIconUtilities sIconManagement = new AppsIconUtilities();

    public AppsPackagingService() {
    }

    /**
     * The location and name are first turned into a project file path by the validator. The new
     * configuration is registered, and getGUID is then called only for its side effect, so the
     * project has a GUID before the key is returned.
     */
    public static String createAppsProject(String location, String projectName) throws 
        UnavailableTargetException, InvalidFormatException, FileNotFoundException {
        Configuration configuration = AppsProjectConfigurationFactory.createAppsProject(ProjectFileValidatorService.getValidProjectFileLocation(location, projectName));
        String appName = installAutoSaveAndCreateKey(configuration);
        getGUID(appName);
        return appName;
    }

    /**
     * The validator throws before anything is opened if the project is missing. The app name is
     * made to match before registration, and no GUID is generated on this path.
     */
    public static String openAppsProject(String location) throws 
        UnavailableTargetException, InvalidFormatException, FileNotFoundException, InvalidProjectException {
        ProjectFileValidatorService.validateExistenceOfProjectBeforeOpen(location);
        Configuration configuration = AppsProjectConfigurationFactory.openProject(location, "target.mlapps");
        AppNameUtils.renameAppNameToMatch(configuration);
        return installAutoSaveAndCreateKey(configuration);
    }

    /**
     * Auto-save is installed before the key is chosen, so it is already active even when the
     * method then throws for a duplicate open.
     */
    private static String installAutoSaveAndCreateKey(Configuration configuration) {
    	ProjectManager.installAutoSave(configuration.getProject());
        String key = configuration.getName();
        // The key starts as the configuration name, and while that key is taken the suffix grows
        // from 1. Example: name Sim, with Sim and Sim1 already open for other files, yields Sim2.
        for(int i = 1; isConfigurationOpen(key); key = configuration.getName() + i++) {
            // Only keys in the sequence name, name1, name2 up to the first free one are compared.
            // If one of them points at this project's absolute path, IllegalArgumentException is
            // thrown and nothing is registered.
            if (getProjectFileLocation(key).equals(configuration.getProject().getFile().getAbsolutePath())) {// is also the same file - duplicate open
                throw new IllegalArgumentException(MessageFormat.format(DeploymentMessageUtils.getString(
                        "project.services.open.error"), getProjectFileLocation(key), key));
            }
        }

        sConfigurations.put(key, configuration);
        return key;
    }

    private static boolean doesFileExist(String fileLoc) {
        File file = new File(fileLoc);
        return file.exists();
    }

    public static boolean isConfigurationOpen(String appName) {
        return sConfigurations.containsKey(appName);
    }

    /**
     * Unknown keys are ignored. With saveChanges true the project is force-saved before its key is
     * dropped; the configuration is only removed from the registry.
     */
    public static void closeProject(String appName, boolean saveChanges) {
        if (isConfigurationOpen(appName)) {
            if (saveChanges)
                ProjectManager.forceSave(getConfiguration(appName).getProject());
            sConfigurations.remove(appName);
        }
    }

    /**
     * Closes with saving.
     */
    public static void closeProject(String appName) {
        closeProject(appName, true);
    }

    /**
     * Every key-based call goes through this lookup, so each of them throws
     * IllegalArgumentException for a closed or unknown key instead of returning null.
     */
    private static Configuration getConfiguration(String appName) {
        if (!sConfigurations.containsKey(appName)) { // we don't have a project open with that appName
            throw new IllegalArgumentException(MessageFormat.format(AppsResourceUtils.getString(
                    "project.services.key.error"), appName));
        }
        return sConfigurations.get(appName);
    }

    public static String getAppName(String appName) {

        // The argument is the registry key. The result is the app name stored in the project,
        // which can differ from a suffixed key such as Sim2.
        return sAuthoringInformation.getAppName(getConfiguration(appName));
    }

    public static void setSplashScreen(String appName, String splashScreen) {
        sAuthoringInformation.setSplashScreen(getConfiguration(appName), splashScreen);
    }

    public static void removeSplashScreen(String appName) {
        sAuthoringInformation.removeSplashScreen(getConfiguration(appName));
    }

    public static String getSplashScreen(String appName) {
        return sAuthoringInformation.getSplashScreen(getConfiguration(appName));
    }

    /**
     * The path is wrapped in a File without checks here; problems surface as the icon helper's
     * IOException or InvalidProjectException.
     */
    public static void setIconFile(String appName, String iconFile) throws InvalidProjectException, IOException {
        sIconManagement.setIcon(getConfiguration(appName), new File(iconFile));
    }

    public static String getIconFile(String appName) throws InvalidProjectException {
        File icon = sIconManagement.getIcon(getConfiguration(appName));
        // No icon maps to an empty string rather than null.
        return icon == null ? "" : icon.getAbsolutePath();
    }

    public static void setAuthorName(String appName, String authorName) {
        sAuthoringInformation.setAuthorName(getConfiguration(appName), authorName);
    }

    public static String getAuthorName(String appName) {
        return sAuthoringInformation.getAuthorName(getConfiguration(appName));
    }

    public static void setEmail(String appName, String email) {
        sAuthoringInformation.setEmail(getConfiguration(appName), email);
    }

    public static String getEmail(String appName) {
        return sAuthoringInformation.getEmail(getConfiguration(appName));
    }

    public static void setCompany(String appName, String company) {
        sAuthoringInformation.setCompany(getConfiguration(appName), company);
    }

    public static String getCompany(String appName) {
        return sAuthoringInformation.getCompany(getConfiguration(appName));
    }

    public static void setSummary(String appName, String summary) {
        sAuthoringInformation.setSummary(getConfiguration(appName), summary);
    }

    public static String getSummary(String appName) {
        return sAuthoringInformation.getSummary(getConfiguration(appName));
    }

    public static void setDescription(String appName, String description) {
        sAuthoringInformation.setDescription(getConfiguration(appName), description);
    }

    public static String getDescription(String appName) {
        return sAuthoringInformation.getDescription(getConfiguration(appName));
    }

    public static void setVersion(String appName, String version) {
        sAuthoringInformation.setVersion(getConfiguration(appName), version);
    }

    public static String getVersion(String appName) {
        return sAuthoringInformation.getVersion(getConfiguration(appName));
    }

    /**
     * Returns the project's GUID and creates one if none exists yet; createAppsProject relies on
     * this to seed new projects.
     */
    public static String getGUID(String appName) {
        return sGuidManagement.generateOrGetGuid(getConfiguration(appName));
    }

    /**
     * Here the first argument is a project file path, not a registry key. The file is opened
     * directly, its GUID is read or generated, and the result is compared with knownGUID. Any of
     * the three caught open failures yields false instead of an exception.
     */
    public static boolean doesContainGUID(String appName, String knownGUID) {
        File file = new File(appName);
        String currentGUID;
        try {
            Configuration openedProject = AppsProjectConfigurationFactory.openProject(file.getAbsolutePath());
            currentGUID = sGuidManagement.generateOrGetGuid(openedProject);
        } catch (UnavailableTargetException ex) {
            return false;
        } catch (InvalidFormatException ex) {
            return false;
        } catch (InvalidProjectException ex) {
            return false;
        }
        return currentGUID.equals(knownGUID);
    }

    /**
     * Passes the first argument through unchanged, together with the app target key and the shared
     * main-fileset helper.
     */
    public static boolean doesProjectContainMainFile(String appName, String mainFileLoc) {
        return AppDesignerDeployableProjectService.doesProjectContainMainFile(appName, mainFileLoc, "target.mlapps", sMainFileset);
    }

    /**
     * All four output-folder calls share the param.output parameter, read or written either as a
     * string or as a File.
     */
    public static void setOutputFolder(String appName, String output) {
        File file = new File(output);
        setOutputFolderAsFile(appName, file);
    }

    public static void setOutputFolderAsFile(String appName, File file) {
        getConfiguration(appName).setParamAsFile("param.output", file);
    }

    public static String getOutputFolder(String appName) {
        return getConfiguration(appName).getParamAsString("param.output");
    }

    public static File getOutputFolderAsFile(String appName) {
        return getConfiguration(appName).getParamAsFile("param.output");
    }

    /**
     * Throws for unknown keys like the other lookups; installAutoSaveAndCreateKey uses it to
     * compare project paths when keys clash.
     */
    public static String getProjectFileLocation(String key) {
        return getConfiguration(key).getProject().getFile().getAbsolutePath();
    }

    /**
     * Any existing main file is removed first, so the project holds at most one main file. The
     * path is stored in absolute form, so a relative app.mlapp is resolved against the process
     * working directory.
     */
    public static void addMainFile(String appName, String path) {
        File mainFile = new File(path);
        removeMainFile(appName);
        sMainFileset.addMainFile(getConfiguration(appName), mainFile.getAbsolutePath());
    }

    public static void removeMainFile(String appName) {
        sMainFileset.removeMainFile(getConfiguration(appName));
    }

    public static File getMainFile(String appName) {
        return sMainFileset.getMainFile(getConfiguration(appName));
    }

    /**
     * Varargs: calling with no files hands an empty array to the helper.
     */
    public static void addResourceFile(String appName, String... files) {
        sResourceFileset.addResourceFile(getConfiguration(appName), files);
    }

    public static void removeResourceFile(String appName, String... files) {
        sResourceFileset.removeResourceFile(getConfiguration(appName), files);
    }

    public static Set<File> getResourceFiles(String appName) {
        return sResourceFileset.getResourceFiles(getConfiguration(appName));
    }

    /**
     * Validates first. On success it starts a build of the configuration's file; on failure it
     * prints the collected validation text to standard error. A build-creation
     * InvalidProjectException is printed as a stack trace and not rethrown, so the method returns
     * normally in every case.
     */
    public static void packageProject(String appName) {
        Configuration config = getConfiguration(appName);
        AppsPackagingService.AppsValidationResult result = validateProject(appName);
        if (result.isSuccess()) {
            try {
                ProjectApi.getInstance().createBuildProcess(config, config.getFile()).start();
            } catch (InvalidProjectException ipe) {
                ipe.printStackTrace();
            }
        } else {
            System.err.println(result.getMessage());
        }
    }

    /**
     * Runs the configuration's target validation against its project and folds the resulting
     * messages into an AppsValidationResult.
     */
    public static AppsPackagingService.AppsValidationResult validateProject(String appName) {
        Configuration config = getConfiguration(appName);
        return AppsPackagingService.AppsValidationResult.fromValidationMessages(config.getTarget().validate(config.getProject()));
    }

    public static void openProjectInGUIandRunAnalysis(String projectName) {
        AppDesignerDeployableProjectService.openProjectInGUIandRunAnalysis(projectName);
    }

    /**
     * Immutable outcome of one validation: a success flag plus the concatenated message text.
     */
    public static class AppsValidationResult {
        private final boolean fSuccess;
        private final String fMessage;

        private AppsValidationResult(boolean success, String message) {
            this.fSuccess = success;
            this.fMessage = message;
        }

        /**
         * Each message's text is followed by a newline, so messages A and B give "A\nB\n". Success
         * is true exactly when the list is empty, and the message is then an empty string.
         */
        public static AppsPackagingService.AppsValidationResult fromValidationMessages(List<ValidationMessage> messages) {
            StringBuilder builder = new StringBuilder();

            for (ValidationMessage message : messages) {
                builder.append(message.getText()).append("\n");
            }

            return new AppsPackagingService.AppsValidationResult(messages.isEmpty(), builder.toString());
        }

        public boolean isSuccess() {
            return this.fSuccess;
        }

        public String getMessage() {
            return this.fMessage;
        }
    }
}
