/*
 * Installs and uninstalls toolboxes by calling a toolbox-manager object and add-on package objects
 * through reflection, with classes and methods looked up by name at run time. The manager is
 * created once in the constructor and shared by getInstalledIDs, install and uninstall. readIdFor
 * reads a package file's GUID, and ToolboxRegistry compares that GUID with the identifiers from
 * getInstalledIDs. Every reflective failure in these four methods is wrapped in
 * CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;

public class StandardProjectToolboxInstaller implements ProjectToolboxInstaller {
    private final Object fCustomToolboxManager;

    StandardProjectToolboxInstaller() {
        // If the manager cannot be created, the failure is only logged and the field stays null;
        // later calls then fail inside their try blocks and surface as CoreProjectException.
        Object customToolboxManager = null;
        try {
            customToolboxManager = ProjectReflectionUtil.createInstance("com.mathworks.toolboxmanagement.CustomToolboxManager");
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }
        fCustomToolboxManager = customToolboxManager;
    }

    @Override
    public Collection<String> getInstalledIDs() throws ProjectException {
        try {
            // getInstalled returns an array of toolbox objects, and the getIdentifier result of
            // each one becomes one string in the returned list.
            return ListTransformer.transform(Arrays.asList((Object[]) fCustomToolboxManager.getClass().getMethod("getInstalled").invoke(fCustomToolboxManager)), new Transformer<Object, String, Exception>() {
                @Override
                public String transform(Object toolbox) throws Exception {
                    return (String) toolbox.getClass().getMethod("getIdentifier").invoke(toolbox);
                }
            });
        } catch (Exception e) {
            throw new CoreProjectException(e);
        }
    }

    @Override
    public void install(File file) throws ProjectException {
        try {
            Path path = file.toPath();
            // The manager's install-type enum supplies its SILENT constant, and install is looked
            // up by its Path and enum parameter types.
            Object installType = ProjectReflectionUtil.getEnumConstant("com.mathworks.toolboxmanagement.InstallType", "SILENT");
            fCustomToolboxManager.getClass().getMethod("install", Path.class, installType.getClass()).invoke(fCustomToolboxManager, path, installType);
        } catch (Exception e) {
            throw translate(e);
        }
    }

    private static ProjectException translate(Exception e) {
        return new CoreProjectException(e);
    }

    @Override
    public void uninstall(String id) throws ProjectException {
        try {
            fCustomToolboxManager.getClass().getMethod("uninstall", String.class).invoke(fCustomToolboxManager, id);
        } catch (Exception e) {
            throw translate(e);
        }
    }

    @Override
    public String readIdFor(File file) throws ProjectException {
        try {
            // Uses the same reflective path as AddonPackageInfoExtractor, but failures are thrown
            // here rather than logged.
            Object addonPackage = ProjectReflectionUtil.createInstance("com.mathworks.mladdonpackaging.AddonPackage", file);
            Object propertiesInstance = addonPackage.getClass().getMethod("getProperties").invoke(addonPackage);
            return (String) propertiesInstance.getClass().getMethod("getGuid").invoke(propertiesInstance);
        } catch (Exception e) {
            throw new CoreProjectException(e);
        }
    }
}
