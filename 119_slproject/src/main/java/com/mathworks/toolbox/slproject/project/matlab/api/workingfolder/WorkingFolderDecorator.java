package com.mathworks.toolbox.slproject.project.matlab.api.workingfolder;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.io.File;
import java.util.Map;

/**
 * This class decorates a working folder by delegating all {@link WorkingFolder} methods
 * to a wrapped instance, so that subclasses can override selected methods.
 */
public class WorkingFolderDecorator implements WorkingFolder {

    /**
     * This is never reassigned. Every WorkingFolder method below forwards to it unchanged, so a
     * subclass overrides only the behaviour it alters.
     */
    private final WorkingFolder fDelegate;

    /**
     * The constructor for the {@link WorkingFolderDecorator} class.
     *
     * @param delegate The {@link WorkingFolder} to delegate to for all {@link WorkingFolder} API methods.
     */
    public WorkingFolderDecorator(final WorkingFolder delegate) {
        // There is no null check here, so a null delegate fails on the first forwarded call rather
        // than at construction.
        fDelegate = delegate;
    }

    @Override
    public String getKey() {
        return fDelegate.getKey();
    }

    @Override
    public String getDescription() {
        return fDelegate.getDescription();
    }

    @Override
    public String getNotSpecifiedName() {
        return fDelegate.getNotSpecifiedName();
    }

    @Override
    public void runStartUpAction(final File file) throws ProjectException {
        fDelegate.runStartUpAction(file);
    }

    @Override
    public void runUpdateAction(final File file) throws ProjectException {
        fDelegate.runUpdateAction(file);
    }

    @Override
    public void runClearAction() throws ProjectException {
        fDelegate.runClearAction();
    }

    @Override
    public void runShutdownAction() throws ProjectException {
        fDelegate.runShutdownAction();
    }

    @Override
    public File validateFolder(final File proposedFolder) throws ProjectException {
        // The delegate's result is returned as is, along with any ProjectException it throws.
        return fDelegate.validateFolder(proposedFolder);
    }

    @Override
    public Type getType() {
        return fDelegate.getType();
    }

    @Override
    public Map<String, String> getAllowedExtensions() {
        return fDelegate.getAllowedExtensions();
    }

    @Override
    public File getDefaultPath() {
        return fDelegate.getDefaultPath();
    }
}
