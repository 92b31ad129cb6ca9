package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.SandboxMapping;

import java.awt.Window;
import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a repository that hands every call to the repository it wraps. */
public class CMRepositoryDecorator implements InternalCMRepository {

    private final InternalCMRepository fDelegate;

    public CMRepositoryDecorator(InternalCMRepository delegate) {
        fDelegate = delegate;
    }

    public static InternalCMRepository stripDecorators(InternalCMRepository repository) {
        InternalCMRepository current = repository;
        while (current instanceof CMRepositoryDecorator) {
            current = ((CMRepositoryDecorator) current).fDelegate;
        }
        return current;
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fDelegate.connect();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        fDelegate.disconnect();
    }

    @Override
    public boolean isReady() {
        return fDelegate.isReady();
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
        fDelegate.buildCustomActions(widgetFactory);
    }

    @Override
    public String getID() {
        return fDelegate.getID();
    }

    @Override
    public String getShortSystemName() {
        return fDelegate.getShortSystemName();
    }

    @Override
    public String getSystemName() {
        return fDelegate.getSystemName();
    }

    @Override
    public boolean isPrimary() {
        return fDelegate.isPrimary();
    }

    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature feature) {
        return fDelegate.isFeatureSupported(feature);
    }

    @Override
    public boolean isInternalFeatureSupported(InternalRepositorySupportedFeature feature) {
        return fDelegate.isInternalFeatureSupported(feature);
    }

    @Override
    public void retrieveSandboxFromRepository(String repositorySpecifier, File sandboxRoot) throws ConfigurationManagementException {
        fDelegate.retrieveSandboxFromRepository(repositorySpecifier, sandboxRoot);
    }

    @Override
    public void convertFolderToSandbox(File folder) throws ConfigurationManagementException {
        fDelegate.convertFolderToSandbox(folder);
    }

    @Override
    public String browseForRepositoryPath(String currentPath, Window parent) throws ConfigurationManagementException {
        return fDelegate.browseForRepositoryPath(currentPath, parent);
    }

    @Override
    public SandboxMapping browseForSandboxMapping(String currentPath, File sandboxRoot, Window parent) throws ConfigurationManagementException {
        return fDelegate.browseForSandboxMapping(currentPath, sandboxRoot, parent);
    }
}
