/*
 * Records, for each project root, the identifiers of the toolboxes that project references, and
 * installs or uninstalls toolboxes to follow those references. install re-reads a project's
 * toolbox references, records their ids, installs those not yet installed and drops ids the
 * project no longer references. uninstall drops all of a project's recorded ids. An id is
 * uninstalled only when no recorded project still lists it, so a toolbox shared by several
 * projects stays installed. Both public methods synchronize on the registry, and the private
 * methods run only from them.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.logging.ProjectLoggerContainer;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ToolboxRegistry {
    private final ProjectToolboxInstaller fInstaller;

    /**
     * Maps a project key to the ids recorded at its last install; an entry stays in the map,
     * emptied, after uninstall.
     */
    private Map<ProjectKey, Collection<String>> fInstalledToolboxes = new HashMap<ProjectKey, Collection<String>>();

    public ToolboxRegistry(ProjectToolboxInstaller installer) {
        fInstaller = installer;
    }

    public ToolboxRegistry() {
        this(new StandardProjectToolboxInstaller());
    }

    public synchronized void install(ProjectManager projectManager) throws ProjectException {
        Collection<File> installableToolboxes = getReferencedToolboxes(projectManager);
        Collection<String> installedToolboxes = fInstaller.getInstalledIDs();
        ProjectKey currentProject = new ProjectKey(projectManager);
        Collection<String> registeredToolboxes = getRegisteredToolboxesFor(currentProject);
        // The new ids are recorded before any install or uninstall runs. A readIdFor failure here
        // leaves the map unchanged, while a failure during installation leaves the new ids
        // recorded and skips the deletions.
        fInstalledToolboxes.put(currentProject, ListTransformer.transform(installableToolboxes, new Transformer<File, String, ProjectException>() {
            @Override
            public String transform(File file) throws ProjectException {
                return fInstaller.readIdFor(file);
            }
        }));
        // Example: recorded ids {A, B}, referenced files with ids A and C, installed {A}. The
        // entry becomes [A, C] and the leftover set is {B}. C's file is installed, and B is
        // uninstalled unless another project lists it.
        Collection<File> toolboxesToInstall = new ArrayList<File>();
        for (File file : installableToolboxes) {
            String id = fInstaller.readIdFor(file);
            // Removing each id that is still referenced leaves in registeredToolboxes only the ids
            // the project has dropped.
            registeredToolboxes.remove(id);
            if (!installedToolboxes.contains(id)) {
                toolboxesToInstall.add(file);
            }
        }
        processAdditions(toolboxesToInstall);
        processDeletions(currentProject, registeredToolboxes);
    }

    /**
     * Returns a copy so install can strip ids from it without altering the recorded entry; an
     * unknown project gives an empty set.
     */
    private Collection<String> getRegisteredToolboxesFor(ProjectKey key) {
        Collection<String> registeredToolboxes = fInstalledToolboxes.get(key);
        if (registeredToolboxes == null) {
            return new HashSet<String>();
        }
        return (new HashSet<String>(registeredToolboxes));
    }

    private void processAdditions(Collection<File> files) throws ProjectException {
        for (File file : files) {
            ProjectLoggerContainer.getLogger().log("installing " + file.toPath());
            fInstaller.install(file);
        }
    }

    private void processDeletions(ProjectKey key, Collection<String> registeredToolboxes) throws ProjectException {
        for (String id : registeredToolboxes) {
            // The id is removed from this project's entry before the check, so
            // inInstalledToolboxes counts only the other projects.
            fInstalledToolboxes.get(key).remove(id);
            if (!inInstalledToolboxes(id)) {
                ProjectLoggerContainer.getLogger().log("uninstalling toolbox with id " + id);
                fInstaller.uninstall(id);
            }
        }
    }

    private boolean inInstalledToolboxes(String id) {
        for (Map.Entry<ProjectKey, Collection<String>> entry : fInstalledToolboxes.entrySet()) {
            if (entry.getValue().contains(id)) {
                return true;
            }
        }
        return false;
    }

    private Collection<File> getReferencedToolboxes(ProjectManager projectManager) throws ProjectException {
        return ListTransformer.transform(projectManager.getToolboxReferenceManager().getReferences(), new SafeTransformer<ToolboxReference, File>() {
            @Override
            public File transform(ToolboxReference toolboxReference) {
                return toolboxReference.getLocation();
            }
        });
    }

    public synchronized void uninstall(ProjectManager projectManager) throws ProjectException {
        ProjectKey projectKey = new ProjectKey(projectManager);
        Collection<String> registeredToolboxes = fInstalledToolboxes.get(projectKey);
        if (registeredToolboxes == null) {
            return;
        }
        // Iterates over a copy because processDeletions removes each id from the very collection
        // stored in the map.
        processDeletions(projectKey, new ArrayList<String>(registeredToolboxes));
    }

    /**
     * Identifies a project by its root File alone, so two managers with equal roots share one
     * entry; two null roots count as equal.
     */
    private class ProjectKey {
        private final File fRoot;

        private ProjectKey(ProjectManager projectManager) {
            fRoot = projectManager.getProjectRoot();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ProjectKey that = (ProjectKey) o;

            return fRoot != null ? fRoot.equals(that.fRoot) : that.fRoot == null;

        }

        @Override
        public int hashCode() {
            return fRoot != null ? fRoot.hashCode() : 0;
        }
    }
}
