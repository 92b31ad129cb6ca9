/*
 * Implements BatchJobManager by forwarding every call unchanged to the manager given at
 * construction, returning its results and letting its exceptions pass through. Subclasses override
 * only the calls they need to change and call super for the rest.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManagerListener;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobOption;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;

import java.io.File;
import java.util.Collection;

/**
 * A decorator class to implement {@link BatchJobManager}. All method calls are
 * delegated to the decorated BatchJobManager. Subclasses may extend this class
 * to implement custom functionality on selected methods.
 *
 */
public class BatchJobManagerDecorator implements BatchJobManager {

    /** This instance's delegate object */
    private final BatchJobManager fDelegate;


    /**
     * The delegate is stored without a check, so a null delegate only fails when a method is first
     * called.
     */
    public BatchJobManagerDecorator(BatchJobManager delegate) {
        fDelegate = delegate;
    }


    @Override
    public void run() throws ProjectException {
        // A ProjectException from the delegate's run reaches the caller unchanged.
        fDelegate.run();
    }


    @Override
    public BatchJobResults getResults() {
        return fDelegate.getResults();
    }


    @Override
    public TriggerablePollTerminator getTerminator() {
        return fDelegate.getTerminator();
    }


    @Override
    public String getCommand() {
        return fDelegate.getCommand();
    }


    @Override
    public void setCommand(String command) {
        fDelegate.setCommand(command);
    }


    @Override
    public Collection<File> getFiles() {
        // Whatever the delegate returns is passed on as is; any copying is left to the delegate.
        return fDelegate.getFiles();
    }


    @Override
    public boolean isFileIncluded(File file) {
        return fDelegate.isFileIncluded(file);
    }


    @Override
    public void addFiles(Collection<File> fList) {
        fDelegate.addFiles(fList);
    }


    @Override
    public void removeFiles(Collection<File> fList) {
        fDelegate.removeFiles(fList);
    }


    @Override
    public void setFiles(Collection<File> fList) {
        // setFiles goes to the delegate's own setFiles, not to removeFiles and addFiles, so a
        // subclass that overrides only those two does not see it.
        fDelegate.setFiles(fList);
    }


    @Override
    public String getOption(BatchJobOption key) {
        return fDelegate.getOption(key);
    }


    @Override
    public void setOption(BatchJobOption key, String value) {
        fDelegate.setOption(key, value);
    }


    @Override
    public void addListener(BatchJobManagerListener listener) {
        // Listeners are registered only on the delegate, so the events they receive come from it.
        fDelegate.addListener(listener);
    }


    @Override
    public void removeListener(BatchJobManagerListener listener) {
        fDelegate.removeListener(listener);
    }

}
