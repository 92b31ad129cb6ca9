/*
 * Exposes a project's working folders to the MATLAB API under the property names that activators
 * assign. Each call gathers the folders from every extension of the runner. It then lets each
 * activator, the project-startup one first and then those supplied through OSGi, claim folders and
 * map its property name to the folder its decorator returns. The work runs inside
 * processMatlabAPIJavaCall, so a ProjectException or RuntimeException reaches MATLAB as a
 * MatlabAPIException. Nothing is cached: the table is rebuilt on every call, so it reflects the
 * runner's extensions at that moment.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiMatlabAPIWorkingFolderActivatorProvider;
import com.mathworks.toolbox.slproject.project.matlab.api.workingfolder.MatlabAPIProjectStartupActivator;
import com.mathworks.toolbox.slproject.project.matlab.api.workingfolder.MatlabAPIWorkingFolderActivator;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MatlabAPIWorkingFolderRunnerFacade implements WorkingFolderRunnerFacade {
    public MatlabAPIWorkingFolderRunnerFacade(final WorkingFolderRunner workingFolderRunner) {
        fWorkingFolderRunner = workingFolderRunner;
    }

    /**
     * May be null, in which case the facade reports no working folders rather than failing.
     */
    private final WorkingFolderRunner fWorkingFolderRunner;
    
    public Collection<String> getWorkingFolderNames() throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(new MatlabAPIUtils.MatlabAPIJavaCall<Collection<String>>() {
            public Collection<String> call() throws ProjectException {
                // resolveDefault is false here because only the keys are used, and keySet keeps
                // the LinkedHashMap insertion order, folder by folder.
                final Collection<WorkingFolder> workingFolderSet = getWorkingFolderSet(fWorkingFolderRunner);
                // returns preferred property names
                return getWorkingFolderLookupTable(workingFolderSet, false).keySet();
            }
        });
    }

    public WorkingFolder getWorkingFolder(final String propertyName, final boolean resolveDefault) throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(new MatlabAPIUtils.MatlabAPIJavaCall<WorkingFolder>() {
            public WorkingFolder call() throws ProjectException {
                final Collection<WorkingFolder> workingFolderSet = getWorkingFolderSet(fWorkingFolderRunner);
                // Map.get gives null when no activator claimed propertyName, including when the
                // runner is null; that null is returned as is, not turned into an exception.
                return getWorkingFolderLookupTable(workingFolderSet, resolveDefault).get(propertyName);
            }
        });
    }

	private Map<String, WorkingFolder> getWorkingFolderLookupTable(final Collection<WorkingFolder> workingFolderSet, final boolean resolveDefault) {
        final Collection<MatlabAPIWorkingFolderActivator> matlabAPIWorkingFolderActivators = new ArrayList<MatlabAPIWorkingFolderActivator>();
        
        // Activators are created anew on every lookup, and the startup activator is tried first
        // for each folder, so an OSGi activator with the same property name overwrites its entry.
        matlabAPIWorkingFolderActivators.add(new MatlabAPIProjectStartupActivator());
        // all activators provided through OSGi
        matlabAPIWorkingFolderActivators.addAll(OsgiMatlabAPIWorkingFolderActivatorProvider.getInstance().getActivators());
        
        final Map<String, WorkingFolder> workingFolderLookupTable =
            new LinkedHashMap<String, WorkingFolder>();
        for (final WorkingFolder workingFolder : workingFolderSet) {
            for (final MatlabAPIWorkingFolderActivator matlabAPIWorkingFolderActivator : matlabAPIWorkingFolderActivators) {
                if (matlabAPIWorkingFolderActivator.handle(workingFolder)) {
                    final String matlabAPIPropertyName = matlabAPIWorkingFolderActivator.getMatlabAPIPropertyName();
                    final WorkingFolder workingFolderWithDecorator = matlabAPIWorkingFolderActivator.applyNotSpecifiedValueDecorator(workingFolder, resolveDefault);
                    // put replaces any earlier entry with this name but keeps that entry's
                    // original position; for example, folders A then B both claimed under "x" give
                    // one entry, x mapped to decorated B.
                    workingFolderLookupTable.put(matlabAPIPropertyName, workingFolderWithDecorator);
                }
            }
        }
        return workingFolderLookupTable;
    }

    private Collection<WorkingFolder> getWorkingFolderSet(final WorkingFolderRunner workingFolderRunner) {
        if (workingFolderRunner == null) {
            return Collections.emptyList();
        }
        final Collection<WorkingFolderExtension> workingFolderSets = workingFolderRunner.getWorkingFolderSets();
        // Combines, through ListTransformer.accumulate, the folders that each extension's
        // getFolders returns into a single collection.
        final Collection<WorkingFolder> workingFolderSet = ListTransformer.accumulate(new SafeTransformer<WorkingFolderExtension, Collection<WorkingFolder>>() {
            public Collection<WorkingFolder> transform(final WorkingFolderExtension workingFolderSetInput) {
                return workingFolderSetInput.getFolders();
            }
        }, workingFolderSets);
        return workingFolderSet;
    }
}
