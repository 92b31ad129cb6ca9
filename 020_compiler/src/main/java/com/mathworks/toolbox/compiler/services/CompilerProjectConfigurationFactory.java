/*
 * Builds and reopens compiler project configurations keyed by a target string and a subtarget
 * string. Each create method picks one pair and delegates to the four-argument
 * createConfiguration, which makes the project, stamps param.target.type and param.appname, and
 * may install autosave. The open path loads a project through the inherited openProject, then
 * validateProjectTargets checks both keys before running the target's open code.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.ProjectConfigurationFactory;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;

import java.io.File;

public class CompilerProjectConfigurationFactory extends ProjectConfigurationFactory {
    public CompilerProjectConfigurationFactory() {
    }

    /**
     * Most project kinds share target.ezdeploy.library and differ only by subtarget; standalone,
     * Hadoop and web app each use their own target.
     */
    public static Configuration createStandaloneApplicationProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.standalone", "subtarget.standalone");
    }

    public static Configuration createCSharedLibraryProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.library.c");
    }

    public static Configuration createCPPSharedLibraryProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.library.cpp");
    }

    public static Configuration createExcelAddinProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.ex.addin");
    }

    /**
     * Same pair as the one-argument overload, which passes false for installAutoSave through the
     * three-argument createConfiguration.
     */
    public static Configuration createExcelAddinProject(String projectName, boolean installAutoSave) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.ex.addin", installAutoSave);
    }

    public static Configuration createNetAssemblyProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.net.component");
    }

    public static Configuration createGenericCOMComponentProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.com.component");
    }

    public static Configuration createJavaPackageProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.java.package");
    }

    public static Configuration createPythonPackageProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.library", "subtarget.python.module");
    }

    public static Configuration createHadoopProject(String projectName) {
        return createConfiguration(projectName, "target.ezdeploy.map.reduce", "subtarget.hadoop");
    }

    public static Configuration createWebAppProject(String projectName) {
        return createConfiguration(projectName, "target.webdeploy", "subtarget.web.app");
    }

    /**
     * Visible to subclasses; it always passes false, so autosave is never installed on this path.
     */
    protected static Configuration createConfiguration(String projectName, String target, String subtarget) {
        return createConfiguration(projectName, target, subtarget, false);
    }

    private static Configuration createConfiguration(String projectName, String target, String subtarget, boolean installAutoSave) {
        // projectName becomes the project's File as given; the configuration's name, not the raw
        // string, is then copied to param.appname.
        Configuration configuration = ProjectManager.create(new File(projectName), PluginManager.getTarget(target)).getConfiguration();
        configuration.setParamAsString("param.target.type", subtarget);
        configuration.setParamAsString("param.appname", configuration.getName());
        // Autosave is installed only after both parameters are set.
        if (installAutoSave) {
            ProjectManager.installAutoSave(configuration.getProject());
        }

        return configuration;
    }

    public static Configuration openAndValidateExcelAddinProject(String appName, boolean installAutoSave) throws UnavailableTargetException,
            InvalidFormatException, InvalidProjectException {
        // Uses the same Excel add-in pair as createExcelAddinProject.
        return openAndValidateConfiguration(appName, "target.ezdeploy.library", "subtarget.ex.addin", installAutoSave);
    }

    /**
     * Returns false at the first mismatch, checking the target key first and then
     * param.target.type against the subtarget; only when both match does it run the target's
     * project-open code, if there is any, and install autosave if asked.
     */
    public static boolean validateProjectTargets(Configuration configuration, String targetKey, String subtargetKey, boolean installAutoSave) {
        if (!configuration.getTargetKey().equals(targetKey)) {
            return false;
        } else {
            Target target = PluginManager.getTarget(targetKey);
            if (!configuration.getParamAsString("param.target.type").equals(subtargetKey)) {
                return false;
            } else {
                // Open code is optional per target; when present it is evaluated with the project
                // and true.
                if (target.getProjectOpenCode() != null) {
                    target.getProjectOpenCode().evaluate(configuration.getProject(), true);
                }

                if (installAutoSave) {
                    ProjectManager.installAutoSave(configuration.getProject());
                }

                return true;
            }
        }
    }

    public static Configuration openAndValidateConfiguration(String appName, String targetKey, String subtargetKey, boolean installAutoSave)
            throws UnavailableTargetException, InvalidFormatException, InvalidProjectException {
        // The boolean from validateProjectTargets is ignored, so the configuration is returned
        // even when the keys do not match; a mismatch only means the open code and autosave are
        // skipped.
        Configuration configuration = openProject(appName, targetKey);
        validateProjectTargets(configuration, targetKey, subtargetKey, installAutoSave);
        return configuration;
    }
}
